package com.galravia.decoratehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.decoratehouse.cache.CacheKey;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The launch: the guide on a first run, the home screen after it. Run alone, it is the README's
 * start: it prints what the screens show.
 */
public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideThenHomeWithServerData() {
		HelloActivity hello = start(HelloActivity.class, new Intent());
		waitFor("prefetch", () -> DecorateApplication.getJsonCache().getJson(CacheKey.MENU) != null
				&& DecorateApplication.getJsonCache().getJson(CacheKey.ADVERTISEMENT) != null
				&& DecorateApplication.getJsonCache().getJson(CacheKey.HOMESTORE) != null);

		Intent toGuide = nextStarted(hello);
		assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
		GuideActivity guide = start(GuideActivity.class, toGuide);
		ViewPager pages = guide.findViewById(R.id.guide_list);
		System.out.println("Guide: " + pages.getAdapter().getCount() + " pages");
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View enter = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			View button = pages.getChildAt(i).findViewById(R.id.guide_enter);
			if (shown(button)) {
				enter = button;
			}
		}
		assertNotNull("the last page's enter button", enter);
		enter.performClick();
		assertTrue(guide.isFinishing());
		shadowOf(hello).receiveResult(toGuide, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());

		Intent toHome = nextStarted(hello);
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		showHome(toHome);
	}

	@Test
	public void laterRunGoesHomeAfterThreeSeconds() {
		new GuideService().isFirstRun();
		HelloActivity hello = start(HelloActivity.class, new Intent());
		settle();
		assertEquals(null, nextStarted(hello));
		waitFor("the home screen", () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			return shadowOf(hello).peekNextStartedActivity() != null;
		});
		Intent toHome = nextStarted(hello);
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
	}

	private void showHome(Intent toHome) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
		GridView stores = home.findViewById(R.id.grid_hot_store);
		ListView albums = home.findViewById(R.id.home_album_recommend);
		ViewPager ads = home.findViewById(R.id.home_pages);
		waitFor("home data", () -> stores.getAdapter() != null && stores.getAdapter().getCount() > 0
				&& albums.getAdapter() != null && albums.getAdapter().getCount() > 0
				&& ads.getAdapter() != null && ads.getAdapter().getCount() > 0);
		System.out.println("Home: " + ads.getAdapter().getCount() + " advertisements");
		for (int i = 0; i < stores.getAdapter().getCount(); i++) {
			View row = stores.getAdapter().getView(i, null, stores);
			System.out.println("Home hot store: " + ((TextView) row.findViewById(R.id.hot_store_name)).getText());
		}
		assertEquals(4, stores.getAdapter().getCount());
		assertNotNull(albums.getAdapter().getItem(0));
		System.out.println("Home: " + albums.getAdapter().getCount() + " recommended albums");
	}
}
