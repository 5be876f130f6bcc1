/*
 * Tests of the logged-in user's own lists, run against the shared test server. They cover booking
 * orders with the warranty, store and comment links, my comments, album marks grouped by day with
 * load-more, and the empty and error views of each list. Activities are started one at a time with
 * start, and each result is handed back by hand with receiveResult. This rebuilds the chain
 * settings → orders → comment → comment success → my comments that a device would run. row and
 * bind build a row straight from an adapter, whether or not it has been laid out; StoreCommentTest
 * also uses bind and text.
 */
package com.galravia.decoratehouse.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.galravia.decoratehouse.*;
import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.widget.LoadMoreRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.function.ToIntFunction;

public class MyListsTest extends AppTestBase {

	@Test
	public void bookingsWarrantyStoreAndCommentLeadToMyComments() {
		// This registered mobile has two bookings on the test server: an open one, booking 1002,
		// and a finished one.
		DecorateApplication.getInstance().register("13900000000");
		SettingActivity settings = start(SettingActivity.class, new Intent());
		settings.findViewById(R.id.my_order).performClick();
		IntentForResult toOrders = shadowOf(settings).getNextStartedActivityForResult();
		MyBookingOrderActivity orders = start(MyBookingOrderActivity.class, toOrders.intent);
		ListView list = orders.findViewById(R.id.orders);
		waitFor("the bookings", () -> list.getCount() > 0);
		assertEquals(2, list.getCount());
		// The open booking shows no warranty link, while the finished one offers the link to its
		// comment.
		View fresh = row(list, 0), done = row(list, 1);
		assertEquals("1002", text(fresh, R.id.booking_order_id));
		assertFalse(shown(fresh.findViewById(R.id.to_store_warranty)));
		assertTrue(shown(done.findViewById(R.id.to_comment)));
		done.findViewById(R.id.to_store_warranty).performClick();
		StoreWarrantyActivity warranty = start(StoreWarrantyActivity.class, nextStarted(orders));
		// The warranty screen opened from the finished row names order 1001, so that row is
		// booking 1001.
		assertTrue(text(warranty.findViewById(android.R.id.content), R.id.store_warranty_order).contains("1001"));
		done.findViewById(R.id.store_name).performClick();
		// The store name on the finished row opens store 1, while tapping the open row itself
		// opens store 2.
		assertStore(nextStarted(orders), 1);
		list.performItemClick(fresh, 0, 0);
		assertStore(nextStarted(orders), 2);

		// Comment is started for a result, so the orders list can update once the comment is
		// uploaded.
		fresh.findViewById(R.id.comment_button).performClick();
		IntentForResult toComment = shadowOf(orders).getNextStartedActivityForResult();
		StoreCommentActivity comment = start(StoreCommentActivity.class, toComment.intent);
		((EditText) comment.findViewById(R.id.comment_content)).append("很满意");
		comment.findViewById(R.id.comment_commit).performClick();
		waitFor("upload", comment::isFinishing);
		// Once the comment's result is handed back, row 0 shows the link to its comment. Orders
		// also starts the success screen for a result.
		shadowOf(orders).receiveResult(toComment.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		assertTrue(shown(row(list, 0).findViewById(R.id.to_comment)));
		IntentForResult toSuccess = shadowOf(orders).getNextStartedActivityForResult();
		StoreCommentSuccessActivity success = start(StoreCommentSuccessActivity.class, toSuccess.intent);
		// From the success screen, the link to my comments finishes orders with a result. Settings
		// turns that result into a start of MyCommentActivity.
		success.findViewById(R.id.to_my_comment).performClick();
		shadowOf(orders).receiveResult(toSuccess.intent, shadowOf(success).getResultCode(), shadowOf(success).getResultIntent());
		assertTrue(orders.isFinishing());
		shadowOf(settings).receiveResult(toOrders.intent, shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());
		assertEquals(MyCommentActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
	}

	@Test
	public void commentedBookingGoesToMyComments() {
		DecorateApplication.getInstance().register("13900000000");
		MyBookingOrderActivity orders = start(MyBookingOrderActivity.class, new Intent());
		ListView list = orders.findViewById(R.id.orders);
		waitFor("the bookings", () -> list.getCount() > 0);
		// Tapping the comment link on the already commented row finishes orders at once, with
		// result code 1011.
		row(list, 1).findViewById(R.id.to_comment).performClick();
		assertTrue(orders.isFinishing());
		assertEquals(1011, shadowOf(orders).getResultCode());
	}

	@Test
	public void myCommentsOpenTheStoreAndTheGallery() {
		DecorateApplication.getInstance().register("13900000000");
		MyCommentActivity activity = start(MyCommentActivity.class, new Intent());
		RecyclerView list = activity.findViewById(R.id.mRecyclerView);
		waitFor("my comments", () -> list.getAdapter().getItemCount() > 0);
		View row = bind(list, 0);
		assertEquals("筑梦家装饰", text(row, R.id.store_name));
		assertEquals("好评", text(row, R.id.comment_title_name));
		row.findViewById(R.id.store_name).performClick();
		assertStore(nextStarted(activity), 1);
		// The row holds two picture views. Tapping the second passes both picture URLs and marks
		// the second as current.
		ViewGroup pictures = row.findViewById(R.id.comment_pictures);
		assertEquals(2, pictures.getChildCount());
		pictures.getChildAt(1).performClick();
		Intent gallery = nextStarted(activity);
		assertEquals(AlbumGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getStringArrayExtra("images").length);
		assertEquals(gallery.getStringArrayExtra("images")[1], gallery.getStringExtra("current"));
	}

	@Test
	public void myAlbumMarksByDayOpenAlbumAndStoreThenAnEmptyNextPageAndARetry() {
		DecorateApplication.getInstance().register("13900000000");
		MyAlbumMarkActivity activity = start(MyAlbumMarkActivity.class, new Intent());
		LoadMoreRecyclerView days = activity.findViewById(R.id.recycler_view);
		waitFor("my album marks", () -> days.getAdapter().getItemCount() > 0);
		// Two day groups come first-page, newest first. Each group holds a nested RecyclerView of
		// albums, and the older group has two.
		assertEquals(2, days.getAdapter().getItemCount());
		View day = bind(days, 0), older = bind(days, 1);
		assertEquals("2024-04-10", text(day, R.id.mark_time));
		assertEquals("2024-04-03", text(older, R.id.mark_time));
		// Each day row's nested list holds that day's albums, which are bound the same way as the
		// outer rows.
		assertEquals(2, ((RecyclerView) older.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
		RecyclerView albums = day.findViewById(R.id.recycler_view);
		View album = bind(albums, 0);
		assertEquals("原木三居", text(album, R.id.album_title));
		album.performClick();
		Intent detail = nextStarted(activity);
		assertEquals(AlbumDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(201L, detail.getLongExtra("albumId", 0));
		assertEquals("2", detail.getStringExtra("storeId"));
		album.findViewById(R.id.store_logo).performClick();
		assertStore(nextStarted(activity), 2);

		// as after a full page: the footer shows; scrolled to, it asks for page 2, which is empty
		days.notifyMoreFinish(true);
		// After a page is marked as full, the footer shows, and scrolling to it requests the next
		// page. An empty answer only shows a toast, and the two days stay as they were.
		settle();
		days.scrollBy(0, 5000);
		waitFor("page 2", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, days.getAdapter().getItemCount());

		// page 3 fails; the retry loads page 1 again in place of the days shown
		DecorateApplication.SERVER = "http://127.0.0.1:1";
		// The same footer path runs again, now with failing requests, so the error view replaces
		// the list.
		days.notifyMoreFinish(true);
		settle();
		days.scrollBy(0, 5000);
		View error = activity.findViewById(R.id.layout_error);
		waitFor("page 3 fails", () -> shown(error));
		DecorateApplication.SERVER = server.baseUrl();
		error.performClick();
		waitFor("the retry", () -> !shown(activity.findViewById(R.id.layout_loading)));
		// The retry after the failure leaves 2 days, not 4, so the reloaded first page replaces
		// the days shown rather than adding to them.
		assertEquals(2, days.getAdapter().getItemCount());
	}

	@Test
	public void myCommentsSkipACommentLackingItsPictures() throws Exception {
		DecorateApplication.getInstance().register("13900000000");
		String comment = "{\"storeLogoImageUrl\":\"\",\"storeName\":\"筑梦家装饰\",\"storeId\":\"1\",\"commentTitleName\":\"好评\","
				+ "\"commentContent\":\"很满意\",\"commentTime\":\"2024-04-10\"";
		// The string concatenation closes the first comment with an empty commentPictureList and
		// the second with no such key at all. Only the first of the two is listed.
		serveOnly("{\"myCommentList\":[" + comment + ",\"commentPictureList\":[]}," + comment + "}]}");
		MyCommentActivity activity = start(MyCommentActivity.class, new Intent());
		RecyclerView list = activity.findViewById(R.id.mRecyclerView);
		waitFor("my comments", () -> !shown(activity.findViewById(R.id.layout_loading)));
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("筑梦家装饰", text(bind(list, 0), R.id.store_name));
	}

	@Test
	public void myAlbumMarksPutTheNewestDayFirstOnALongPage() throws Exception {
		// 40 days: every other day rising, then the days between, rising too
		StringBuilder days = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			// For i below 20 the offsets from the first day are 0, 2, …, 38; from i = 20 on they
			// are 1, 3, …, 39. The newest day, offset 39, is last in the answer but must be shown
			// first, and the oldest day, offset 0, must be shown at position 39.
			LocalDate day = LocalDate.of(2024, 3, 1).plusDays(i < 20 ? 2 * i : 2 * (i - 20) + 1);
			days.append(i == 0 ? "" : ",").append("{\"markTime\":\"").append(day).append("\",\"delicacyAlbumMarkItemVOList\":[{\"coverImageUrl\":\"\","
					+ "\"title\":\"原木三居\",\"storeLogoImageUrl\":\"\",\"storeName\":\"筑梦家装饰\",\"storeId\":\"1\",\"delicacyAlbumId\":\"201\"}]}");
		}
		serveOnly("{\"delicacyAlbumMarkList\":[" + days + "]}");
		DecorateApplication.getInstance().register("13900000000");
		MyAlbumMarkActivity activity = start(MyAlbumMarkActivity.class, new Intent());
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		waitFor("my album marks", () -> list.getAdapter().getItemCount() > 0);
		assertEquals("2024-04-09", text(bind(list, 0), R.id.mark_time));
		assertEquals("2024-03-01", text(bind(list, 39), R.id.mark_time));
	}

	@Test
	public void myAlbumMarksRowBoundAgainKeepsOneDivider() {
		DecorateApplication.getInstance().register("13900000000");
		MyAlbumMarkActivity activity = start(MyAlbumMarkActivity.class, new Intent());
		RecyclerView days = activity.findViewById(R.id.recycler_view);
		waitFor("my album marks", () -> days.getAdapter().getItemCount() > 1);
		// Binding one holder twice, as a recycled row is, must leave a single divider on the
		// nested list. The count check catches a divider added on every bind.
		RecyclerView.ViewHolder row = days.getAdapter().createViewHolder(days, days.getAdapter().getItemViewType(0));
		days.getAdapter().bindViewHolder(row, 0);
		days.getAdapter().bindViewHolder(row, 1);
		assertEquals(1, ((RecyclerView) row.itemView.findViewById(R.id.recycler_view)).getItemDecorationCount());
	}

	@Test
	public void emptyAndErrorViewsWithRetry() {
		emptyAndError(MyBookingOrderActivity.class, a -> ((ListView) a.findViewById(R.id.orders)).getCount());
		emptyAndError(MyCommentActivity.class, a -> ((RecyclerView) a.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
		emptyAndError(MyAlbumMarkActivity.class, a -> ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
	}

	/**
	 * The first mobile has no data, so a fresh screen shows the empty view. The known mobile with
	 * failing requests then shows the error view, and once SERVER is set back, a tap on it must
	 * load rows. The rows function reads the row count in whatever way each screen type stores it.
	 */
	private void emptyAndError(Class<? extends Activity> type, ToIntFunction<Activity> rows) {
		DecorateApplication.getInstance().register("13911112222");
		Activity empty = start(type, new Intent());
		waitFor("empty view", () -> shown(empty.findViewById(R.id.layout_empty)));
		DecorateApplication.getInstance().register("13900000000");
		DecorateApplication.SERVER = "http://127.0.0.1:1";
		Activity failed = start(type, new Intent());
		View error = failed.findViewById(R.id.layout_error);
		waitFor("error view", () -> shown(error));
		DecorateApplication.SERVER = server.baseUrl();
		error.performClick();
		waitFor("retry", () -> rows.applyAsInt(failed) > 0);
	}

	private static void assertStore(Intent intent, long storeId) {
		assertEquals(StoreHomeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(storeId, intent.getLongExtra("storeId", 0));
	}

	private static View row(ListView list, int position) {
		// Passing null as the convert view makes the adapter build a new row, so earlier rows are
		// not reused.
		return list.getAdapter().getView(position, null, list);
	}

	@SuppressWarnings("unchecked")
	static View bind(RecyclerView list, int position) {
		RecyclerView.Adapter adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
