/*
 * Drives the mobile-login screen through its test base. The first test checks the prompt for each
 * missing input, and that a code request the server refuses gives the button back. The second gets
 * a code from the test server, tries a wrong one and then the right one, and checks the login
 * result and the album mark uploaded from the local database. Both tests read the latest toast
 * after each click, so each assertion must follow the click it checks.
 */
package com.galravia.decoratehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galravia.decoratehouse.db.AlbumMarkDB;
import com.galravia.decoratehouse.settings.ValidateMobileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class LoginTest extends AppTestBase {

	/**
	 * The same number is typed into the screen, looked up among the server's issued codes and sent
	 * as the mobile parameter of the mark-list query, so all three must agree.
	 */
	private static final String MOBILE = "13712345678";

	@Test // a missing mobile, code or verifiId is refused; a code request the server refuses frees the button
	public void loginRefusesMissingParts() {
		ValidateMobileActivity login = start(ValidateMobileActivity.class, new Intent());
		TextView codeButton = login.findViewById(R.id.checkcode_button);
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		codeButton.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.mobile)).setText("123");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.checkcode)).setText("123456");
		login.findViewById(R.id.login).performClick();
		assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
		// The button is disabled right after the click and comes back only once the refused
		// request returns, so waiting on isEnabled marks the end of that request.
		codeButton.performClick();
		assertFalse(codeButton.isEnabled());
		waitFor("the refused code request", codeButton::isEnabled);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", codeButton.getText().toString());
		assertFalse(DecorateApplication.isLogin());
	}

	@Test // getting a code; a wrong code shows the server's message; the right one logs in, uploads local album marks, returns OK
	public void rightCodeLogsInAndUploadsAlbumMarks() throws Exception {
		new AlbumMarkDB(DecorateApplication.getInstance()).add(102L);
		ValidateMobileActivity login = start(ValidateMobileActivity.class, new Intent());
		TextView codeButton = login.findViewById(R.id.checkcode_button);
		EditText code = login.findViewById(R.id.checkcode);
		((EditText) login.findViewById(R.id.mobile)).setText(MOBILE);
		codeButton.performClick();
		waitFor("the check code", () -> server.lastCode(MOBILE) != null);
		settle();
		assertFalse(codeButton.isEnabled());
		assertTrue(codeButton.getText().toString().endsWith("秒后重发"));
		// Picks a code that differs from the issued one: if the issued code is 000000 the test
		// types 111111, otherwise it types 000000.
		code.setText(server.lastCode(MOBILE).equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.login).performClick();
		waitFor("the wrong code's message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(DecorateApplication.isLogin());
		code.setText(server.lastCode(MOBILE));
		login.findViewById(R.id.login).performClick();
		waitFor("the login", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(MOBILE, DecorateApplication.getMobile());
		// The server's stored marks for this number must include album 102, which was added to
		// AlbumMarkDB before the screen started, so the login sent it.
		assertTrue(get("/resource/decoratehouse/delicacyalbum/mark/list?mobile=" + MOBILE).toString().contains("\"delicacyAlbumId\":102"));
	}

	/**
	 * Fetches a path from the test server and parses the UTF-8 body as one JSON object. The stream
	 * is closed by try-with-resources, and a body that is not a JSON object throws.
	 */
	private JSONObject get(String path) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
