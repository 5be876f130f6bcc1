/*
 * Tests the store home screen and its four ViewPager tabs against the test server: the header
 * badges, booking and mark toggle, then the introduction, works, comments and promotions tabs.
 * open waits for the toolbar to show. tab switches the pager and returns the view of the first
 * attached fragment of the given type. row scrolls a RecyclerView until a holder exists for a
 * position. marks reads a store's markCount straight from the server, so a test can wait for the
 * change the app sent.
 */
package com.galravia.decoratehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.dialog.ValidateMobileDialog;
import com.galravia.decoratehouse.store.StoreCommentsFragment;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.store.StoreHomeFragment;
import com.galravia.decoratehouse.store.StorePromotionsFragment;
import com.galravia.decoratehouse.store.StoreWorksFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

public class StoreHomeTest extends AppTestBase {

	// Header badges; booking only for a RUNNING store; the mark toggles MarkDB and, logged in, the server.
	@Test
	public void headerBookingAndMark() throws Exception {
		StoreHomeActivity a = open(1);
		assertEquals("筑梦家装饰", text(a.findViewById(R.id.store_name)));
		assertEquals("1", text(a.findViewById(R.id.store_rank)));
		for (int id : new int[] { R.id.store_warranty, R.id.store_honor, R.id.match_prize, R.id.warranty_service }) {
			assertTrue(shown(a.findViewById(id)));
		}
		// For a store that takes bookings, the booking button opens a ValidateMobileDialog, which
		// must be showing.
		a.findViewById(R.id.booking).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ValidateMobileDialog && ShadowDialog.getLatestDialog().isShowing());
		// Store 4 is not running: it hides the warranty badges, keeps the prize badge and sets no
		// click listener on booking.
		StoreHomeActivity closed = open(4);
		assertFalse(shown(closed.findViewById(R.id.store_warranty)) || shown(closed.findViewById(R.id.warranty_service)));
		assertTrue(shown(closed.findViewById(R.id.match_prize)));
		assertFalse(closed.findViewById(R.id.booking).hasOnClickListeners());

		// Registering first makes a mark also reach the server. Store 2 has 2 marks there, so the
		// server's count must go from 2 to 3 and back to 2.
		DecorateApplication.getInstance().register("13900000000");
		StoreHomeActivity b = open(2);
		ImageView icon = b.findViewById(R.id.store_mark_icon);
		// Icons are compared by the resource id the drawable was created from, which Robolectric
		// records.
		assertEquals(R.drawable.icon_mark_store, shadowOf(icon.getDrawable()).getCreatedFromResId());
		b.findViewById(R.id.store_mark).performClick();
		assertNotNull(new MarkDB(b).find(2L));
		assertEquals(R.drawable.icon_mark_on_store, shadowOf(icon.getDrawable()).getCreatedFromResId());
		waitFor("the server's mark", () -> marks(2) == 3);
		b.findViewById(R.id.store_mark).performClick();
		assertNull(new MarkDB(b).find(2L));
		assertEquals(R.drawable.icon_mark_store, shadowOf(icon.getDrawable()).getCreatedFromResId());
		waitFor("the server's unmark", () -> marks(2) == 2);
	}

	// Introduction tab: counts, surprises and the warranty row that opens WarrantyActivity; lines hide when missing.
	@Test
	public void introductionTab() {
		StoreHomeActivity a = open(1);
		View v = tab(a, 0, StoreHomeFragment.class);
		// The tab fills in only after its request returns, so the test waits on the mark-count
		// text before reading the other fields.
		waitFor("the introduction", () -> text(v.findViewById(R.id.store_mark_count)).equals("3人关注"));
		assertEquals("入驻丰屋3年", text(v.findViewById(R.id.store_join_year)));
		assertEquals("签约即送全屋除醛", text(v.findViewById(R.id.store_surprise_content)));
		assertEquals("预约即送设计方案一份", text(v.findViewById(R.id.booking_surprise_content)));
		assertTrue(shown(v.findViewById(R.id.surprise)) && shown(v.findViewById(R.id.store_introduce_image)));
		v.findViewById(R.id.store_warranty_content).performClick();
		Intent warranty = nextStarted(a);
		assertEquals(WarrantyActivity.class.getName(), warranty.getComponent().getClassName());
		// The warranty Intent is started to check the title it gives the warranty screen.
		assertEquals("品住全城", text(start(WarrantyActivity.class, warranty).findViewById(R.id.title)));

		// Store 3 shows the surprise block and the booking surprise but not the store surprise, so
		// each line hides on its own.
		View three = tab(open(3), 0, StoreHomeFragment.class);
		waitFor("store 3", () -> shown(three.findViewById(R.id.surprise)));
		assertTrue(shown(three.findViewById(R.id.booking_surprise)) && shown(three.findViewById(R.id.store_warranty_content)));
		assertFalse(shown(three.findViewById(R.id.store_surprise)));
		View six = tab(open(6), 0, StoreHomeFragment.class);
		// Store 6 has no introduction image, and the test checks for exactly INVISIBLE, not just
		// for a view that is not shown.
		waitFor("store 6", () -> six.findViewById(R.id.store_introduce_image).getVisibility() == View.INVISIBLE);
		assertFalse(shown(six.findViewById(R.id.surprise)) || shown(six.findViewById(R.id.store_warranty_content)));
	}

	// Works tab: 10 albums and the footer, the footer loads the 11th and goes; a tap opens the album.
	@Test
	public void worksTabPagesAndOpensAlbum() {
		StoreHomeActivity a = open(1);
		RecyclerView list = tab(a, 1, StoreWorksFragment.class).findViewById(R.id.store_album);
		waitFor("page 1", () -> list.getAdapter().getItemCount() == 11);
		// Page 1 has 11 items: ten albums plus the footer at position 10, whose view type is 2.
		assertEquals(2, list.getAdapter().getItemViewType(10));
		// Scrolling to the footer loads page 2. The count stays 11 once the footer gives way to
		// the 11th album, so the wait also needs position 10's view type to change.
		list.scrollToPosition(10);
		waitFor("page 2", () -> list.getAdapter().getItemCount() == 11 && list.getAdapter().getItemViewType(10) != 2);
		row(list, 10).performClick();
		Intent album = nextStarted(a);
		assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
		// The album Intent carries albumId as a long but storeId as a String.
		assertEquals(111L, album.getLongExtra("albumId", 0));
		assertEquals("1", album.getStringExtra("storeId"));
	}

	// Comments tab: masked nicknames, the gallery on a picture, a reply expanding on tap, paging to page 2.
	@Test
	public void commentsTab() {
		StoreHomeActivity a = open(1);
		RecyclerView list = tab(a, 2, StoreCommentsFragment.class).findViewById(R.id.store_comments);
		waitFor("page 1", () -> list.getAdapter().getItemCount() == 11);
		View first = row(list, 0);
		assertEquals("1***0", text(first.findViewById(R.id.comment_nick)));
		ViewGroup pictures = first.findViewById(R.id.comment_pictures);
		assertEquals(2, pictures.getChildCount());
		// Tapping the second picture passes all of this comment's pictures as images and that
		// picture as current.
		pictures.getChildAt(1).performClick();
		Intent gallery = nextStarted(a);
		assertEquals(AlbumGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		String[] images = gallery.getStringArrayExtra("images");
		assertEquals(2, images.length);
		assertTrue(images[1].endsWith("/img/c2.png"));
		assertEquals(images[1], gallery.getStringExtra("current"));

		View button = first.findViewById(R.id.comment_store_reply), reply = first.findViewById(R.id.layout_reply);
		assertTrue(shown(button) && !shown(reply));
		button.performClick();
		// idleFor advances the main looper's clock by 500 ms so delayed work posted by the click
		// runs before the views are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(!shown(button) && shown(reply));
		assertEquals("感谢您的信任！", text(first.findViewById(R.id.comment_reply)));
		// After the reply expands, its bottom margin must be 0.
		assertEquals(0, ((ViewGroup.MarginLayoutParams) reply.getLayoutParams()).bottomMargin);
		assertEquals("1***1", text(row(list, 1).findViewById(R.id.comment_nick)));
		View unreplied = row(list, 2);
		// A comment without a reply shows neither the reply button nor the reply layout.
		assertFalse(shown(unreplied.findViewById(R.id.comment_store_reply)) || shown(unreplied.findViewById(R.id.layout_reply)));

		// Paging works as in the works tab: the footer at position 10 gives way to the next page's
		// first item.
		list.scrollToPosition(10);
		waitFor("page 2", () -> list.getAdapter().getItemCount() == 11 && list.getAdapter().getItemViewType(10) != 2);
	}

	// Promotions tab: text of a store's promotion, the empty view for a store without one.
	@Test
	public void promotionsTab() {
		View v = tab(open(1), 3, StorePromotionsFragment.class);
		waitFor("the promotion", () -> shown(v.findViewById(R.id.layout_promotion)));
		assertEquals("活动期间签约全包套餐立减5000元，另送智能门锁一把。", text(v.findViewById(R.id.promotion_content)));
		assertEquals("2024-05-01 至 2024-05-31", text(v.findViewById(R.id.promotion_time)));
		assertFalse(shown(v.findViewById(R.id.layout_empty)));
		View none = tab(open(3), 3, StorePromotionsFragment.class);
		waitFor("the empty view", () -> shown(none.findViewById(R.id.layout_empty)));
		assertFalse(shown(none.findViewById(R.id.layout_promotion)));
	}

	private StoreHomeActivity open(long storeId) {
		StoreHomeActivity a = start(StoreHomeActivity.class, new Intent().putExtra("storeId", storeId));
		waitFor("the store header", () -> shown(a.findViewById(R.id.store_toolbar)));
		return a;
	}

	/**
	 * idle runs pending main-thread work so the fragment for the new page exists before the
	 * manager is searched. Throws AssertionError if no attached fragment has the given type.
	 */
	private static View tab(StoreHomeActivity a, int index, Class<? extends Fragment> type) {
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(index);
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static View row(RecyclerView list, int position) {
		// Scrolls only when no holder exists, so a row that is already laid out is returned
		// without moving the list.
		if (list.findViewHolderForAdapterPosition(position) == null) {
			list.scrollToPosition(position);
		}
		waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Reads the whole body as one token through the \A delimiter. Any failure is wrapped in a
	 * RuntimeException so this can be called inside a waitFor lambda.
	 */
	private int marks(long storeId) {
		try (Scanner in = new Scanner(new URL(server.baseUrl() + "/resource/decoratehouse/store/" + storeId).openStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next()).getInt("markCount");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
