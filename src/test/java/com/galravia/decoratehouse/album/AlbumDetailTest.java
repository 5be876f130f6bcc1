/*
 * Robolectric tests of the album detail screen against the shared test server. They check the
 * summary and region rows, then the links to the gallery, the store home, the share chooser and
 * the booking dialog; a store whose booking shows no dialog; the mark toggle; and the error view
 * with its retry. open waits for the bottom toolbar, which the failed-load test shows hidden while
 * the error view is up, so a shown toolbar means the album has loaded. Marks go to AlbumMarkDB
 * when logged out and to the server after register; serverMark and detail read the server's JSON
 * directly, so the server-side state can be checked apart from the screen.
 */
package com.galravia.decoratehouse.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.decoratehouse.AlbumGalleryActivity;
import com.galravia.decoratehouse.AppTestBase;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.db.AlbumMarkDB;
import com.galravia.decoratehouse.dialog.ValidateMobileDialog;
import com.galravia.decoratehouse.store.StoreHomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AlbumDetailTest extends AppTestBase {

	@Test
	public void showsAlbumAndOpensGalleryStoreShareAndBooking() {
		AlbumDetailActivity a = open("1", 101);
		RecyclerView list = a.findViewById(R.id.album_detail);
		// Row 0 is the summary, and rows 1 and 4 each start a region, as the region names read
		// from them show.
		assertEquals(6, list.getAdapter().getItemCount());
		View summary = row(list, 0);
		assertEquals("江景三居", text(summary, R.id.album_name));
		assertEquals("筑梦家装饰", text(summary, R.id.store_name));
		assertEquals("李明", text(summary, R.id.designer));
		assertEquals("01_客厅", text(row(list, 1), R.id.region_name));
		assertEquals("02_卧室", text(row(list, 4), R.id.region_name));
		assertFalse(shown(row(list, 3).findViewById(R.id.region_picture_description)));

		// The picture in row 5 is the last of the album's four images, so the gallery gets all
		// four, with current set to images[3].
		row(list, 5).findViewById(R.id.region_picture).performClick();
		Intent gallery = nextStarted(a);
		assertEquals(AlbumGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		String[] images = gallery.getStringArrayExtra("images");
		assertEquals(4, images.length);
		assertEquals(images[3], gallery.getStringExtra("current"));
		assertTrue(images[3].endsWith("/img/a101-3.png"));

		a.findViewById(R.id.store_home).performClick();
		Intent store = nextStarted(a);
		assertEquals(StoreHomeActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(1L, store.getLongExtra("storeId", 0));

		// A fake activity is registered for ACTION_SEND with text/plain so the share click has a
		// target. The started intent carries the actual send intent in EXTRA_INTENT, as a chooser
		// intent does.
		ResolveInfo taker = new ResolveInfo();
		taker.activityInfo = new ActivityInfo();
		taker.activityInfo.packageName = "share.app";
		taker.activityInfo.name = "share.app.Send";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), taker);
		a.findViewById(R.id.share).performClick();
		Intent send = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("筑梦家装饰-江景三居", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String sent = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text lists style, room type, area and cost on separate lines, and ends with
		// the share path for album 101.
		assertTrue(sent, sent.startsWith("风格：现代简约\n房型：三房\n面积：120平\n工程造价：全包25万")
				&& sent.endsWith("/share/101"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.booking).performClick();
		ValidateMobileDialog dialog = (ValidateMobileDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("筑梦家装饰", ((TextView) dialog.findViewById(R.id.store_name)).getText().toString());
	}

	@Test
	public void closedStoreRefusesBooking() {
		// For store "4", album 401, the booking click must open no dialog at all.
		AlbumDetailActivity a = open("4", 401);
		a.findViewById(R.id.booking).performClick();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void markIsKeptLocallyWhenLoggedOut() {
		AlbumDetailActivity a = open("1", 102);
		assertEquals(R.drawable.icon_album_mark, icon(a));
		a.findViewById(R.id.album_mark).performClick();
		assertEquals(R.drawable.icon_album_marked, icon(a));
		assertTrue(new AlbumMarkDB(a).isMarked(102L));
		// A second screen for the same album must show it as marked, so the mark is read back from
		// the local store rather than kept only in the first activity.
		assertEquals(R.drawable.icon_album_marked, icon(open("1", 102)));
		a.findViewById(R.id.album_mark).performClick();
		assertFalse(new AlbumMarkDB(a).isMarked(102L));
		assertEquals(R.drawable.icon_album_mark, icon(a));
	}

	@Test
	public void markIsKeptOnServerWhenLoggedIn() throws Exception {
		// Registering a mobile logs in, so mark clicks go to the server. The icon changes only
		// after the answer arrives, hence the waits.
		DecorateApplication.getInstance().register("13900000000");
		AlbumDetailActivity a = open("1", 102);
		assertEquals(R.drawable.icon_album_mark, icon(a));
		a.findViewById(R.id.album_mark).performClick();
		waitFor("marked", () -> icon(a) == R.drawable.icon_album_marked);
		assertTrue(serverMark(102));
		a.findViewById(R.id.album_mark).performClick();
		waitFor("unmarked", () -> icon(a) == R.drawable.icon_album_mark);
		assertFalse(serverMark(102));
		// Album 101 opens already marked without any click here, so the icon reflects the server's
		// isMark for the logged-in user.
		assertEquals(R.drawable.icon_album_marked, icon(open("1", 101)));
	}

	@Test // no answer, or an album with a region lacking its description, shows the error view
	public void failedLoadShowsErrorWhoseTapRetries() throws Exception {
		// A real server answer for album 101 is fetched, and the first region's description is
		// removed. The screen must treat this partial album like a failed load and show the error
		// view.
		JSONObject partial = detail(101, "");
		partial.getJSONObject("delicacyAlbum").getJSONArray("regions").getJSONObject(0).remove("description");
		String served = DecorateApplication.SERVER;
		serveOnly(partial.toString());
		AlbumDetailActivity p = start(AlbumDetailActivity.class, intent("1", 101));
		waitFor("error view for a partial album", () -> shown(p.findViewById(R.id.layout_error)));
		// With requests failing, the second screen shows the error view and keeps the toolbar
		// hidden.
		DecorateApplication.SERVER = "http://127.0.0.1:1";
		AlbumDetailActivity a = start(AlbumDetailActivity.class, intent("1", 101));
		View error = a.findViewById(R.id.layout_error);
		waitFor("error view", () -> shown(error));
		assertFalse(shown(a.findViewById(R.id.bottom_toolbar)));
		DecorateApplication.SERVER = served;
		// Once SERVER is set back, tapping the error view loads again. Success hides both the
		// error and the loading layouts and shows the toolbar.
		error.performClick();
		waitFor("album", () -> shown(a.findViewById(R.id.bottom_toolbar)));
		assertFalse(shown(error));
		assertFalse(shown(a.findViewById(R.id.layout_loading)));
	}

	private AlbumDetailActivity open(String storeId, long albumId) {
		AlbumDetailActivity a = start(AlbumDetailActivity.class, intent(storeId, albumId));
		waitFor("album " + albumId, () -> shown(a.findViewById(R.id.bottom_toolbar)));
		return a;
	}

	private static Intent intent(String storeId, long albumId) {
		return new Intent().putExtra("storeId", storeId).putExtra("albumId", albumId);
	}

	private static View row(RecyclerView list, int position) {
		RecyclerView.Adapter adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the drawable resource id the mark icon was created from, through the Robolectric
	 * shadow. This lets the tests tell the marked icon from the unmarked one.
	 */
	private static int icon(AlbumDetailActivity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.album_mark)).getDrawable()).getCreatedFromResId();
	}

	private boolean serverMark(long albumId) throws Exception {
		return detail(albumId, "13900000000").getJSONObject("delicacyAlbum").getBoolean("isMark");
	}

	/**
	 * Calls the detail endpoint directly for an album and a mobile, and returns the whole JSON
	 * answer. serverMark reads isMark under delicacyAlbum from it.
	 */
	private JSONObject detail(long albumId, String mobile) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + "/resource/decoratehouse/delicacy/detail?delicacyAlbumId="
				+ albumId + "&mobile=" + mobile).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
