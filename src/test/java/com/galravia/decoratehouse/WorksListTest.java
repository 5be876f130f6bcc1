/*
 * Robolectric tests drive the works list screen against the shared test server, through its
 * drop-down filter menu and its paged album list. open waits until the menu has three tabs and the
 * first page is shown, and each test starts from that state. choose then picks an entry in one tab
 * and compares the reloaded rows as a single string. The paging test changes
 * DecorateApplication.SERVER so that one page request fails, and sets it back before asking again.
 * Rows are read by creating and binding a fresh view holder for each position, so positions
 * outside the laid-out window can still be checked.
 */
package com.galravia.decoratehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.dropdownmenu.DropDownMenu;

import org.junit.Test;

public class WorksListTest extends AppTestBase {

	/**
	 * Waits for three things before returning: the menu's tab strip, its child 0, has three tabs;
	 * the adapter holds items; and the loading layout is hidden. Without this wait, tests would
	 * race the filter and album requests.
	 */
	private static WorksListActivity open() {
		WorksListActivity activity = start(WorksListActivity.class, new Intent());
		DropDownMenu menu = activity.findViewById(R.id.filterDropDownView);
		waitFor("menu and albums", () -> ((ViewGroup) menu.getChildAt(0)).getChildCount() == 3
				&& activity.mRecyclerView.getAdapter().getItemCount() > 0 && !shown(activity.mLoadingLayout));
		return activity;
	}

	private static ViewGroup tabs(WorksListActivity activity) {
		return (ViewGroup) ((DropDownMenu) activity.findViewById(R.id.filterDropDownView)).getChildAt(0);
	}

	/**
	 * Clicking tab i and idling the main looper lets the menu open. In the DropDownMenu, child 2
	 * holds the popup, and its last child holds one list per tab in tab order, so the list for tab
	 * i is at index i.
	 */
	private static ListView openMenu(WorksListActivity activity, int i) {
		tabs(activity).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup body = (ViewGroup) ((DropDownMenu) activity.findViewById(R.id.filterDropDownView)).getChildAt(2);
		ViewGroup container = (ViewGroup) body.getChildAt(body.getChildCount() - 1);
		assertTrue(shown(container.getChildAt(i)));
		return (ListView) container.getChildAt(i);
	}

	/**
	 * The loading layout must show right after the click, so a filter pick starts a reload at
	 * once. The helper then waits for the reload to end, compares the rows, and checks that the
	 * picked list has closed.
	 */
	private static void choose(WorksListActivity activity, int menu, int item, String rows) {
		ListView list = openMenu(activity, menu);
		list.performItemClick(list.getChildAt(item), item, item);
		assertTrue(shown(activity.mLoadingLayout));
		waitFor("the filtered albums", () -> !shown(activity.mLoadingLayout));
		assertEquals(rows, rows(activity));
		assertFalse(shown(list));
	}

	/**
	 * Each row is written as style, room type and cost followed by ';'. The shown(rv) check ends
	 * the loop at once when the list is hidden, so a filter with no albums gives "".
	 */
	private static String rows(WorksListActivity activity) {
		StringBuilder s = new StringBuilder();
		RecyclerView rv = activity.mRecyclerView;
		for (int i = 0; i < rv.getAdapter().getItemCount() && shown(rv); i++) {
			View row = holder(rv, i).itemView;
			s.append(text(row, R.id.album_decoration_style)).append(text(row, R.id.album_room_type))
					.append(text(row, R.id.album_decoration_cost)).append(';');
		}
		return s.toString();
	}

	/**
	 * A new holder is created on each call, so a row bound here never disturbs the views on
	 * screen.
	 */
	private static RecyclerView.ViewHolder holder(RecyclerView rv, int i) {
		RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
		rv.getAdapter().bindViewHolder(h, i);
		return h;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void filtersReloadWithServerValuesAndEmptyShowsEmptyView() {
		WorksListActivity activity = open();
		assertEquals("精选作品", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("风格", ((TextView) tabs(activity).getChildAt(0)).getText().toString());
		ListView styles = openMenu(activity, 0);
		assertEquals("全部风格", text(styles.getChildAt(0), R.id.filter_item));
		// The "all" entry's count of 17 matches the 17 albums reached after two pages in the
		// paging test. The count at row 4 is 0, which the last choose step relies on.
		assertEquals("17套", text(styles.getChildAt(0), R.id.filter_statistics));
		assertEquals("5套", text(styles.getChildAt(1), R.id.filter_statistics));
		assertEquals("法式", text(styles.getChildAt(4), R.id.filter_item));
		assertEquals("0套", text(styles.getChildAt(4), R.id.filter_statistics));
		// Tapping the tab that is already open closes its list.
		tabs(activity).getChildAt(0).performClick();
		assertFalse(shown(styles));

		// Each pick narrows the previous result: style index 1 gives five rows, room index 2 keeps
		// two of them, and region index 6 keeps one.
		choose(activity, 0, 1, "现代简约三房全包25;现代简约两房半包12;现代简约平层公寓全包18;现代简约一房半包7;现代简约两房半包9;");
		assertEquals("现代简约", ((TextView) tabs(activity).getChildAt(0)).getText().toString());
		choose(activity, 1, 2, "现代简约两房半包12;现代简约两房半包9;");
		assertEquals("两房", ((TextView) tabs(activity).getChildAt(1)).getText().toString());
		choose(activity, 2, 6, "现代简约两房半包9;");
		assertEquals("卫生间", ((TextView) tabs(activity).getChildAt(2)).getText().toString());
		assertFalse(shown(activity.mEmptyLayout));
		// Style index 4 had a count of 0, so no rows come back and the empty view is shown instead
		// of the list.
		choose(activity, 0, 4, "");
		assertTrue(shown(activity.mEmptyLayout));
	}

	@Test
	public void pagesOnceByLoadMoreAfterAFailedTryScrollsToTopAndOpensAlbum() {
		WorksListActivity activity = open();
		RecyclerView rv = activity.mRecyclerView;
		// The first page holds ten albums at positions 0 to 9, with the load-more footer, view
		// type 2, at position 10.
		assertEquals(11, rv.getAdapter().getItemCount());
		assertEquals(2, rv.getAdapter().getItemViewType(10));
		rv.scrollBy(0, 100000);
		settle();
		// Page is still 1 after scrolling to the footer and settling, so reaching the footer by
		// scrolling does not load page 2 in this state.
		assertEquals(1, activity.page.intValue());
		// A next page that fails is given back, and the footer can ask for it again.
		String served = DecorateApplication.SERVER;
		DecorateApplication.SERVER = "http://127.0.0.1:1";
		// The click sets page to 2 at once, before the request is answered; when the request
		// fails, page goes back to 1.
		rv.getLayoutManager().findViewByPosition(10).performClick();
		assertEquals(2, activity.page.intValue());
		waitFor("the failed page given back", () -> activity.page.intValue() == 1);
		settle();
		DecorateApplication.SERVER = served;
		View footer = rv.getLayoutManager().findViewByPosition(10);
		// Two quick clicks must fetch only one page: 10 + 7 gives 17 rows with page 2, not a third
		// page.
		footer.performClick();
		footer.performClick();
		waitFor("the second page", () -> rv.getAdapter().getItemCount() == 17);
		settle();
		assertEquals(2, activity.page.intValue());
		assertEquals(17, rv.getAdapter().getItemCount());
		// After the last page, position 16 is an album rather than a footer.
		assertTrue(rv.getAdapter().getItemViewType(16) != 2);

		LinearLayoutManager layout = (LinearLayoutManager) rv.getLayoutManager();
		assertTrue(layout.findFirstVisibleItemPosition() > 0);
		// The float button scrolls the list back so that position 0 is the first visible item.
		activity.findViewById(R.id.float_button).performClick();
		waitFor("the top", () -> layout.findFirstVisibleItemPosition() == 0);

		// The first row is album 101 of store "1", and its id and store id are passed on as
		// extras.
		rv.getChildAt(0).performClick();
		Intent toAlbum = nextStarted(activity);
		assertEquals(AlbumDetailActivity.class.getName(), toAlbum.getComponent().getClassName());
		assertEquals(101L, toAlbum.getLongExtra("albumId", 0));
		assertEquals("1", toAlbum.getStringExtra("storeId"));
	}
}
