/*
 * Tests of ValidateMobileDialog, opened from the booking button of album 201 in store "2". The
 * dialog moves through three layouts, validate, booking and complete, and shows only one at a
 * time. A user who is not logged in enters a mobile, asks the test server for a code, and types it
 * in. A right code logs the user in and moves to the booking step, and confirm records a booking
 * on the server. The tests also cover the refusal order for missing input, the resend countdown,
 * and a logged-in user who skips validation.
 */
package com.galravia.decoratehouse.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galravia.decoratehouse.AppTestBase;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.album.AlbumDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class BookingDialogTest extends AppTestBase {

	private static final String MOBILE = "13700000001";

	@Test
	public void rightCodeLogsInThenBooksTheStore() throws Exception {
		ValidateMobileDialog d = open();
		assertTrue(shown(d.findViewById(R.id.layout_validate)));
		type(d, R.id.mobile, MOBILE);
		d.findViewById(R.id.checkcode_button).performClick();
		// The test server keeps the last code it sent to each mobile. The dialog sends the request
		// asynchronously, so the test waits for the code to appear.
		waitFor("the code", () -> server.lastCode(MOBILE) != null);
		String code = server.lastCode(MOBILE);
		// Picks six zeros or six ones, whichever is not the real code, so the first try is always
		// wrong.
		type(d, R.id.checkcode, code.equals("000000") ? "111111" : "000000");
		d.findViewById(R.id.booking).performClick();
		waitFor("wrong code message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the user logged out and the dialog on the validate step.
		assertFalse(DecorateApplication.isLogin());

		type(d, R.id.checkcode, code);
		d.findViewById(R.id.booking).performClick();
		waitFor("booking step", () -> shown(d.findViewById(R.id.layout_booking)));
		assertEquals(MOBILE, DecorateApplication.getMobile());
		assertEquals(MOBILE, text(d, R.id.dialog_mobile));
		assertFalse(shown(d.findViewById(R.id.layout_validate)));

		d.findViewById(R.id.confirm).performClick();
		waitFor("done step", () -> shown(d.findViewById(R.id.layout_complete)));
		assertFalse(shown(d.findViewById(R.id.layout_booking)));
		JSONArray bookings = bookings(MOBILE);
		assertEquals(1, bookings.length());
		// The server now holds one booking for this mobile, made for store 2, the store of the
		// album that open showed.
		assertEquals(2L, bookings.getJSONObject(0).getLong("storeId"));
	}

	@Test
	public void refusesMissingInputAndCountsDownNinetySeconds() {
		ValidateMobileDialog d = open();
		TextView getCode = d.findViewById(R.id.checkcode_button);
		// Input is checked in order: first the mobile, then the code, then whether a code was
		// asked for at all. That is why typing a code without requesting one still gets the last
		// refusal.
		getCode.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.booking).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(d, R.id.mobile, MOBILE);
		d.findViewById(R.id.booking).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(d, R.id.checkcode, "123456");
		d.findViewById(R.id.booking).performClick();
		assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());

		type(d, R.id.mobile, "123");
		getCode.performClick();
		// The malformed-mobile message arrives later, so the test waits for it. The button stays
		// enabled, so no countdown has started.
		waitFor("malformed mobile", () -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(getCode.isEnabled());

		type(d, R.id.mobile, MOBILE);
		getCode.performClick();
		waitFor("the code", () -> server.lastCode(MOBILE) != null);
		// Thirty seconds of main-looper time into the countdown, the button is disabled and its
		// label shows 50 to 60 seconds left; the regex allows a few seconds of slack around the
		// expected 60. Another 61 seconds, 91 in all, ends the countdown and restores the label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(getCode.isEnabled());
		assertTrue(text(d, R.id.checkcode_button), text(d, R.id.checkcode_button).matches("(5\\d|60)秒后重发"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(getCode.isEnabled());
		assertEquals("获取验证码", text(d, R.id.checkcode_button));
	}

	@Test
	public void loggedInUserStartsAtBookingStep() {
		// Registering before the dialog opens makes it start on the booking step, showing the
		// registered mobile.
		DecorateApplication.getInstance().register("13900000000");
		ValidateMobileDialog d = open();
		assertTrue(shown(d.findViewById(R.id.layout_booking)));
		assertFalse(shown(d.findViewById(R.id.layout_validate)));
		assertEquals("13900000000", text(d, R.id.dialog_mobile));
	}

	private ValidateMobileDialog open() {
		// Waits until the album has loaded, since the booking button is used only after the
		// toolbar is shown.
		AlbumDetailActivity a = start(AlbumDetailActivity.class, new Intent().putExtra("storeId", "2").putExtra("albumId", 201L));
		waitFor("album", () -> shown(a.findViewById(R.id.bottom_toolbar)));
		a.findViewById(R.id.booking).performClick();
		return (ValidateMobileDialog) ShadowDialog.getLatestDialog();
	}

	private static void type(ValidateMobileDialog d, int id, String value) {
		((EditText) d.findViewById(id)).setText(value);
	}

	private static String text(ValidateMobileDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the server's bookings for a mobile from the "result" array of the mybooking answer.
	 */
	private JSONArray bookings(String mobile) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + "/resource/decoratehouse/mybooking?mobile=" + mobile).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("result");
		}
	}
}
