/*
 * Exercises the settings screen and the screens it leads to against the test server: the login
 * gate on each personal entry, sending feedback, the merged store-mark list, the update check on
 * the home screen and the warranty texts. Login state is set with DecorateApplication.register.
 * Login results are fed back with Robolectric's receiveResult, so each test can follow which
 * activity the screen starts next.
 */
package com.galravia.decoratehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.settings.FeedbackActivity;
import com.galravia.decoratehouse.settings.MyAlbumMarkActivity;
import com.galravia.decoratehouse.settings.MyBookingOrderActivity;
import com.galravia.decoratehouse.settings.MyCommentActivity;
import com.galravia.decoratehouse.settings.MyMarkActivity;
import com.galravia.decoratehouse.settings.ValidateMobileActivity;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.vo.StoreMark;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SettingsTest extends AppTestBase {

	/**
	 * Parallel with SCREENS: the entry at index i must open the screen at the same index, so a new
	 * entry needs its screen added at the same position.
	 */
	private static final int[] ENTRIES = { R.id.my_mark, R.id.my_order, R.id.my_comment, R.id.my_album_mark };
	private static final Class<?>[] SCREENS = { MyMarkActivity.class, MyBookingOrderActivity.class, MyCommentActivity.class, MyAlbumMarkActivity.class };

	@Test // logged out each entry asks for login and opens after it (not when cancelled); logged in they open at once
	public void settingsAskLoginFirstThenOpen() {
		SettingActivity settings = start(SettingActivity.class, new Intent());
		assertFalse(shown(settings.findViewById(R.id.mobile)));
		for (int i = 0; i < ENTRIES.length; i++) {
			settings.findViewById(ENTRIES[i]).performClick();
			// While logged out, the click starts the login screen instead of the entry's own
			// screen.
			Intent login = nextStarted(settings);
			assertEquals(ValidateMobileActivity.class.getName(), login.getComponent().getClassName());
			// The same login Intent is answered twice: first cancelled, which must start nothing,
			// then OK, which must open the screen this entry stands for.
			shadowOf(settings).receiveResult(login, Activity.RESULT_CANCELED, null);
			assertNull(nextStarted(settings));
			shadowOf(settings).receiveResult(login, Activity.RESULT_OK, null);
			assertEquals(SCREENS[i].getName(), nextStarted(settings).getComponent().getClassName());
		}
		// The plain login entry has no target screen. Registering before the OK result lets the
		// screen show the number, and nothing further may start.
		settings.findViewById(R.id.validate).performClick();
		Intent login = nextStarted(settings);
		DecorateApplication.getInstance().register("13900000000");
		shadowOf(settings).receiveResult(login, Activity.RESULT_OK, null);
		assertNull(nextStarted(settings));
		assertTrue(shown(settings.findViewById(R.id.mobile)));
		assertFalse(shown(settings.findViewById(R.id.validate)));
		assertEquals("13900000000", text(settings, R.id.mobile));
		// Now logged in, each entry opens its screen directly with no login step.
		for (int i = 0; i < ENTRIES.length; i++) {
			settings.findViewById(ENTRIES[i]).performClick();
			assertEquals(SCREENS[i].getName(), nextStarted(settings).getComponent().getClassName());
		}
		settings.findViewById(R.id.my_suggest).performClick();
		assertEquals(FeedbackActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		settings.findViewById(R.id.home).performClick();
		Intent home = nextStarted(settings);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// The whole flag set is compared, so any extra flag on the home Intent fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
	}

	@Test // empty feedback is refused; sent feedback reaches the server and the screen closes
	public void feedbackRefusesEmptyAndSends() {
		FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
		View send = feedback.findViewById(R.id.feedback_button);
		send.performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		settle();
		assertTrue(server.feedback().isEmpty());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("预约后商家没有回电");
		send.performClick();
		waitFor("the feedback sent", feedback::isFinishing);
		assertEquals(Collections.singletonList("预约后商家没有回电"), server.feedback());
		assertEquals("提交反馈成功", ShadowToast.getTextOfLatestToast());
	}

	@Test // the server's marks join the local ones in MarkDB, shown by day newest first, every store of a day laid out; a tap opens that store
	public void myMarksMergedByDayAndOpenStore() {
		// Registering makes the screen also fetch this user's marks from the server; stores 5 and
		// 4 are added locally, with today's time.
		DecorateApplication.getInstance().register("13900000000");
		MarkDB markDB = new MarkDB(DecorateApplication.getInstance());
		markDB.add(5L, "绿野园艺景观", "http://127.0.0.1:1/logo.png");
		markDB.add(4L, "匠心装饰工程", "http://127.0.0.1:1/logo.png");
		MyMarkActivity marks = start(MyMarkActivity.class, new Intent());
		ListView days = marks.findViewById(R.id.marks);
		waitFor("my marks", () -> days.getAdapter() != null);
		List<Long> ids = new ArrayList<>();
		for (StoreMark mark : markDB.findAll()) {
			ids.add(mark.getStoreId());
		}
		// Stores 1 and 3 come only from the server, so finding them in MarkDB shows the server's
		// marks were written into the local database next to local store 5.
		assertTrue(ids.containsAll(Arrays.asList(1L, 3L, 5L)));
		// The local marks were added today, so today's group must come first, ahead of the older
		// days that come from the server.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(Arrays.asList(today, "2024-04-03", "2024-04-01"),
				Arrays.asList(days.getAdapter().getItem(0), days.getAdapter().getItem(1), days.getAdapter().getItem(2)));
		settle();
		// Today's group lays out one row for each of the two stores added locally.
		assertEquals(2, ((ListView) days.getChildAt(0).findViewById(R.id.mark_store)).getChildCount());
		// Builds the second day's view straight from the adapter rather than from the laid-out
		// children, so the check does not depend on how many days are on screen.
		View day = days.getAdapter().getView(1, null, days);
		assertEquals("2024-04-03", text(day, R.id.mark_date));
		ListView stores = day.findViewById(R.id.mark_store);
		View row = stores.getAdapter().getView(0, null, stores);
		assertEquals("安居二手房翻新", text(row, R.id.store_name));
		assertEquals("08:45:00", text(row, R.id.time));
		// The tap must start the store home screen with that row's store id, 3, as storeId.
		stores.performItemClick(row, 0, 0);
		Intent store = nextStarted(marks);
		assertEquals(StoreHomeActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(3L, store.getLongExtra("storeId", 0));
	}

	@Test // a user without marks, here or on the server, sees the empty view
	public void myMarksEmptyShowsEmptyView() {
		// This number has no marks on the server, and the loop clears any local marks, so both
		// sources are empty.
		DecorateApplication.getInstance().register("13711112222");
		MarkDB markDB = new MarkDB(DecorateApplication.getInstance());
		for (StoreMark mark : markDB.findAll()) {
			markDB.delete(mark.getStoreId());
		}
		MyMarkActivity marks = start(MyMarkActivity.class, new Intent());
		waitFor("the empty view", () -> shown(marks.findViewById(R.id.layout_empty)));
		// Once the empty view is shown, the loading view must already be hidden.
		assertFalse(shown(marks.findViewById(R.id.layout_loading)));
	}

	@Test // the home screen's update check: the same version shows nothing, a newer one a dialog opening the download
	public void updateCheckShowsDialogOnlyForNewerVersion() {
		start(HomeActivity.class, new Intent());
		settle();
		// With the server's version unchanged, the first home screen must show no alert dialog at
		// all.
		assertEquals(0, alertDialogs());
		// Raising the server's version and starting a fresh home screen triggers a new check that
		// now finds a newer version.
		server.setVersion(2);
		HomeActivity home = start(HomeActivity.class, new Intent());
		waitFor("the update dialog", () -> alertDialogs() > 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("修复了一些问题，体验更流畅。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(home).getNextStartedActivity();
		// The home screen may start other activities too, so Intents are skipped until the first
		// ACTION_VIEW one, which carries the download link.
		while (download != null && !Intent.ACTION_VIEW.equals(download.getAction())) {
			download = shadowOf(home).getNextStartedActivity();
		}
		assertEquals(Uri.parse(server.baseUrl() + "/download/decoratehouse.apk"), download.getData());
		// Exactly one alert dialog across both home screens, since the first one showed none.
		assertEquals(1, alertDialogs());
	}

	@Test // the warranty pages show the programme's text, the booking's one with its order number
	public void warrantyPagesShowText() {
		WarrantyActivity warranty = start(WarrantyActivity.class, new Intent());
		String programme = warranty.getString(R.string.screens_warranty_text);
		assertEquals(programme, text(warranty, R.id.warranty_content));
		StoreWarrantyActivity store = start(StoreWarrantyActivity.class, new Intent().putExtra("bookingOrderId", "1001"));
		assertTrue(text(store, R.id.store_warranty_order).contains("1001"));
		assertEquals(programme, text(store, R.id.store_warranty_content));
	}

	/**
	 * Counts only AlertDialog instances among every dialog shown so far; other dialog types are
	 * ignored.
	 */
	private static int alertDialogs() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			count += dialog instanceof AlertDialog ? 1 : 0;
		}
		return count;
	}

	/**
	 * Reads the text of a view in the activity. The cast fails if the id points at a view that is
	 * not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Same as the activity version, but searches below a row or a day view built from an adapter.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
