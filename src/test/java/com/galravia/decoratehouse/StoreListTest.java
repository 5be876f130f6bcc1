/*
 * Tests the store list for a category: rows for stores with and without covers, promotions and
 * services, the failure path for an answer with no store list, the title and side category menus,
 * and back while loading. open starts the list and waits until the adapter exists and the loading
 * layout is hidden. row builds a row straight from the adapter, so no layout pass is needed. Two
 * tests point DecorateApplication.SERVER elsewhere: one at a server that gives a fixed body, one
 * at a socket that never answers.
 */
package com.galravia.decoratehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.decoratehouse.cache.CacheKey;
import com.galravia.decoratehouse.store.StoreHomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

public class StoreListTest extends AppTestBase {

	private static StoreListActivity open(long categoryId, String name) {
		Intent intent = new Intent().putExtra("categoryId", categoryId).putExtra("categoryName", name);
		StoreListActivity activity = start(StoreListActivity.class, intent);
		// Reads the activity's adapter and loading-layout fields directly, so both must stay
		// reachable from this package.
		waitFor("the stores", () -> activity.adapter != null && !shown(activity.mLoadingLayout));
		return activity;
	}

	private static View row(StoreListActivity activity, int position) {
		ListView list = activity.findViewById(R.id.stores);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsStoresByCategoryAndOpensStore() {
		StoreListActivity activity = open(1, "装修设计");
		assertEquals("装修设计", text(activity.getWindow().getDecorView(), R.id.title));
		// The side category menu exists only when the menu is in the JSON cache, which this test
		// leaves empty.
		assertNull("no cached menu, no category menu", activity.findViewById(R.id.category_menu_list));
		assertEquals(2, activity.adapter.getCount());
		View first = row(activity, 0);
		assertEquals("筑梦家装饰", text(first, R.id.store_name));
		assertEquals("127", text(first, R.id.store_bc));
		for (int id : new int[] { R.id.is_warranty_store, R.id.prize_honor, R.id.prize_match, R.id.store_surprise,
				R.id.store_promotion, R.id.store_service_layout, R.id.store_cover }) {
			assertTrue(shown(first.findViewById(id)));
		}
		assertEquals("五一装修季 全包立减5000", text(first, R.id.promotion_introduce));
		// Store 1's services are laid out as three child views.
		assertEquals(3, ((LinearLayout) first.findViewById(R.id.store_service)).getChildCount());
		assertFalse(shown(first.findViewById(R.id.store_no_cover)));
		View second = row(activity, 1);
		assertFalse(shown(second.findViewById(R.id.is_warranty_store)));
		assertTrue(shown(second.findViewById(R.id.prize_honor)));

		ListView list = activity.findViewById(R.id.stores);
		list.performItemClick(first, 0, 0);
		Intent toStore = nextStarted(activity);
		assertEquals(StoreHomeActivity.class.getName(), toStore.getComponent().getClassName());
		assertEquals(1L, toStore.getLongExtra("storeId", 0));

		// category 161 shows descriptions, no cover; store 3 has no promotion and no services
		View plain = row(open(161, "局部装修"), 0);
		assertEquals("安居二手房翻新", text(plain, R.id.store_name));
		assertFalse(shown(plain.findViewById(R.id.store_cover)));
		assertFalse(shown(plain.findViewById(R.id.store_promotion)));
		assertFalse(shown(plain.findViewById(R.id.store_service_layout)));
		assertTrue(shown(plain.findViewById(R.id.store_no_cover)));
		assertEquals("公司介绍：专做二手房翻新与局部改造，七天开工。", text(plain, R.id.store_desc));
	}

	@Test // an answer without the store list shows the failure and isn't kept: the next visit asks again
	public void unreadableAnswerShowsFailureAndIsNotCached() throws Exception {
		String served = DecorateApplication.SERVER;
		// The answer holds only a message and no store list.
		serveOnly("{\"message\":\"系统繁忙\"}");
		start(StoreListActivity.class, new Intent().putExtra("categoryId", 1L).putExtra("categoryName", "装修设计"));
		waitFor("the failure", () -> "暂时无法链接服务器，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// The server is restored before the second visit. Getting 2 stores then shows the failed
		// answer was not cached.
		DecorateApplication.SERVER = served;
		assertEquals(2, open(1, "装修设计").adapter.getCount());
	}

	@Test
	public void titleMenuOpensOtherCategoryOrWorks() {
		StoreListActivity activity = open(1, "装修设计");
		activity.findViewById(R.id.option_menu).performClick();
		assertTrue(activity.popupWindow.isShowing());
		// Choosing a category must close the popup and then start a list for category 161, with
		// its name.
		activity.popupWindow.getContentView().findViewById(R.id.title_menu_c161).performClick();
		assertFalse(activity.popupWindow.isShowing());
		Intent other = nextStarted(activity);
		assertEquals(StoreListActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(161L, other.getLongExtra("categoryId", 0));
		assertEquals("局部装修", other.getStringExtra("categoryName"));

		activity.findViewById(R.id.option_menu).performClick();
		activity.popupWindow.getContentView().findViewById(R.id.title_menu_album).performClick();
		assertEquals(WorksListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
	}

	@Test
	public void categoryMenuShowsChosenCategoryStores() throws Exception {
		// The server's menu is put into the JSON cache first, so the list screen builds its side
		// menu from the cache.
		try (Scanner in = new Scanner(new URL(server.baseUrl() + "/resource/decoratehouse/leftmenu").openStream(), "UTF-8")) {
			DecorateApplication.getJsonCache().putJson(CacheKey.MENU, new JSONObject(in.useDelimiter("\\A").next()));
		}
		StoreListActivity activity = open(1, "装修设计");
		ListView menu = activity.findViewById(R.id.category_menu_list);
		// The menu has seven rows, and row 2 is the current category, selected when the screen
		// opens.
		assertEquals(7, menu.getAdapter().getCount());
		assertTrue(menuButton(menu, 2).isSelected());
		View garden = menuButton(menu, 5);
		assertEquals("园艺景观", ((TextView) garden).getText().toString());
		garden.performClick();
		// Choosing a category reloads this same screen instead of starting another, so the test
		// waits on the loading layout.
		waitFor("the garden stores", () -> !shown(activity.mLoadingLayout));
		assertEquals("园艺景观", text(activity.getWindow().getDecorView(), R.id.title));
		assertEquals(1, activity.adapter.getCount());
		assertEquals("绿野园艺景观", text(row(activity, 0), R.id.store_name));
		assertTrue(shown(row(activity, 0).findViewById(R.id.store_no_cover)));
		// Selection moves with the choice: row 5 is now selected and row 2 is not.
		assertTrue(menuButton(menu, 5).isSelected());
		assertFalse(menuButton(menu, 2).isSelected());
	}

	/**
	 * Builds the menu row from the adapter and returns its category button, the view that holds
	 * the selected state.
	 */
	private static View menuButton(ListView menu, int position) {
		return ((ViewGroup) menu.getAdapter().getView(position, null, menu)).findViewById(R.id.menu_category);
	}

	@Test
	public void backWhileLoadingHidesLoadingThenLeaves() throws Exception {
		// The socket is bound to a free port but never answered, so the list request stays pending
		// and the loading view stays up.
		try (ServerSocket silent = new ServerSocket(0)) {
			DecorateApplication.SERVER = "http://127.0.0.1:" + silent.getLocalPort();
			StoreListActivity activity = start(StoreListActivity.class, new Intent().putExtra("categoryId", 1L));
			assertTrue(shown(activity.mLoadingLayout));
			// The first back press is used up by hiding the loading view; the activity finishes
			// only on the next press.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(shown(activity.mLoadingLayout));
			assertFalse(activity.isFinishing());
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(activity.isFinishing());
		}
	}
}
