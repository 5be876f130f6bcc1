/*
 * Robolectric tests of the home screen against the local back end that AppTestBase starts for each
 * test. Every test first builds the screen through home(), which runs the main looper until the
 * hot store grid, the recommended album list and the ad pager hold their expected rows. Taps are
 * then checked through opens(), which takes the next started intent and compares its target class
 * and category extras. Back presses and ad scrolling are timed with real sleeps and with looper
 * time.
 */
package com.galravia.decoratehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.cache.CacheKey;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.widget.AutoScrollViewPager;
import com.viewpagerindicator.LinePageIndicator;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends AppTestBase {

	/**
	 * IDS, NAMES, NAV and SIDE are parallel arrays: the nav entry NAV[i] and the side menu entry
	 * SIDE[i] must both open the store list with IDS[i] and NAMES[i], so all four change together.
	 */
	private static final long[] IDS = { 1, 2, 3, 5, 148, 161, 51 };
	private static final String[] NAMES = { "装修设计", "二手房精装", "装修公司", "监理", "高端设计", "局部装修", "园艺景观" };
	private static final int[] NAV = { R.id.home_nav_c1, R.id.home_nav_c2, R.id.home_nav_c3, R.id.home_nav_c5,
			R.id.home_nav_c148, R.id.home_nav_c161, R.id.home_nav_c51 };
	private static final int[] SIDE = { R.id.side_menu_c1, R.id.side_menu_c2, R.id.side_menu_c3, R.id.side_menu_c5,
			R.id.side_menu_c148, R.id.side_menu_c161, R.id.side_menu_c51 };

	// Empty cache: stores, ads and albums come from the server; every tap opens its screen.
	@Test
	public void homeLoadsFromServerAndOpensItsScreens() {
		HomeActivity home = home();
		// The cache is empty when the test starts, so a hot store list here shows that the home
		// fetched it from the server.
		assertTrue(DecorateApplication.getJsonCache().getJson(CacheKey.HOMESTORE).has("hotStoreList"));
		AutoScrollViewPager ads = home.findViewById(R.id.home_pages);
		ads.getChildAt(0).performClick();
		// The first ad is expected to open the same category as the fifth nav entry, 148.
		opens(home, StoreListActivity.class, 148, "高端设计");
		for (int i = 0; i < NAV.length; i++) {
			home.findViewById(NAV[i]).performClick();
			opens(home, StoreListActivity.class, IDS[i], NAMES[i]);
		}
		home.findViewById(R.id.home_nav_album).performClick();
		// The works list gets no category extras, so opens sees the defaults -1 and null.
		opens(home, WorksListActivity.class, -1, null);
		GridView stores = home.findViewById(R.id.grid_hot_store);
		// Position 2 is the third hot store, which the server data gives the long storeId 3.
		stores.performItemClick(null, 2, 2);
		assertEquals(3, opens(home, StoreHomeActivity.class, -1, null).getLongExtra("storeId", -1));
		ListView albums = home.findViewById(R.id.home_album_recommend);
		albums.performItemClick(null, 1, 1);
		Intent album = opens(home, AlbumDetailActivity.class, -1, null);
		// Unlike the store grid, the album row passes storeId as a String extra, so it is read
		// with getStringExtra.
		assertEquals(201, album.getLongExtra("albumId", -1));
		assertEquals("2", album.getStringExtra("storeId"));
		home.findViewById(R.id.settings).performClick();
		opens(home, SettingActivity.class, -1, null);
		home.findViewById(R.id.to_warranty).performClick();
		opens(home, WarrantyActivity.class, -1, null);
	}

	@Test
	public void sideMenuOpensStoreListsWorksAndSettings() {
		HomeActivity home = home();
		home.findViewById(R.id.menu).performClick();
		// The side menu does not open at once, so the looper is run until it reports itself
		// visible.
		waitFor("menu open", () -> home.getSideMenu().isMenuVisible());
		home.findViewById(R.id.side_menu_home).performClick();
		waitFor("menu closed", () -> !home.getSideMenu().isMenuVisible());
		// The home entry only closes the menu and leaves this activity running.
		assertFalse(home.isFinishing());
		for (int i = 0; i < SIDE.length; i++) {
			home.findViewById(SIDE[i]).performClick();
			opens(home, StoreListActivity.class, IDS[i], NAMES[i]);
		}
		home.findViewById(R.id.side_menu_album).performClick();
		opens(home, WorksListActivity.class, -1, null);
		home.findViewById(R.id.side_menu_setting).performClick();
		opens(home, SettingActivity.class, -1, null);
	}

	// Back with the menu open only closes it; then a second back within 2 s exits, not after.
	@Test
	public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
		HomeActivity home = home();
		// Opens the menu without animation, so the first back press meets an open menu.
		home.getSideMenu().openMenu(false);
		back(home);
		waitFor("menu closed", () -> !home.getSideMenu().isMenuVisible());
		// A back press with the menu open closes it and shows no exit toast.
		assertEquals(0, ShadowToast.shownToastCount());
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Sleeping 2100 ms of real time lets the 2 s window lapse, so the next press shows the
		// toast again rather than exiting.
		Thread.sleep(2100);
		back(home);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
		// This time only 1000 ms pass, inside the window, so the fourth press finishes the
		// activity.
		Thread.sleep(1000);
		back(home);
		assertTrue(home.isFinishing());
	}

	// The ads pager moves on every 3 s and wraps to the first; its indicator drives it.
	@Test
	public void adsAdvanceByThemselves() {
		HomeActivity home = home();
		AutoScrollViewPager ads = home.findViewById(R.id.home_pages);
		int first = ads.getCurrentItem();
		for (int i = 1; i <= 3; i++) {
			// Each 3000 ms of looper time moves one page; with 3 ads the index wraps, e.g. from 0
			// to 1, 2, then 0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			assertEquals((first + i) % 3, ads.getCurrentItem());
		}
		((LinePageIndicator) home.findViewById(R.id.indicator)).setCurrentItem(2);
		// Setting the indicator's page moves the pager with it.
		assertEquals(2, ads.getCurrentItem());
	}

	private HomeActivity home() {
		HomeActivity home = start(HomeActivity.class, new Intent());
		GridView stores = home.findViewById(R.id.grid_hot_store);
		ListView albums = home.findViewById(R.id.home_album_recommend);
		AutoScrollViewPager ads = home.findViewById(R.id.home_pages);
		// The counts 4, 4 and 3 are the server's hot stores, albums and ads; waitFor fails the
		// test after 10 s.
		waitFor("home data", () -> stores.getAdapter() != null && stores.getAdapter().getCount() == 4
				&& albums.getAdapter() != null && albums.getAdapter().getCount() == 4
				&& ads.getAdapter() != null && ads.getAdapter().getCount() == 3);
		// One more idle runs anything the adapters posted once their data arrived.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static void back(HomeActivity home) {
		// Sends a whole key press, down then up, so the activity sees a full back press whichever
		// event it acts on.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static Intent opens(HomeActivity home, Class<?> type, long categoryId, String name) {
		Intent intent = nextStarted(home);
		// A missing intent fails here with a NullPointerException rather than an assertion
		// message.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(categoryId, intent.getLongExtra("categoryId", -1));
		assertEquals(name, intent.getStringExtra("categoryName"));
		return intent;
	}
}
