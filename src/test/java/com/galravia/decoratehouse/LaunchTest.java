/*
 * Robolectric tests of the launch: the splash, the guide on a first run, and the home screen that
 * follows, each against a fresh database and the local back end from AppTestBase. prefetch()
 * starts the splash and runs the looper until the menu, advertisement and home store replies are
 * in the JSON cache. The guide's result is handed back to the splash by hand with receiveResult,
 * after which the splash starts the home. Other tests cover the delayed jump home on a later run,
 * the upload of local store marks when logged in, and a home fed from the disk cache after a
 * restart with no server.
 */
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
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.vo.StoreMark;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

/**
 * The launch: the guide on a first run, the home screen after it. Run alone, it is the README's
 * start: it prints what the screens show.
 */
public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideThenHomeWithServerData() {
		// On a first run the splash has started the guide by the time the prefetch ends.
		HelloActivity hello = prefetch();

		Intent toGuide = nextStarted(hello);
		assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
		GuideActivity guide = start(GuideActivity.class, toGuide);
		ViewPager pages = guide.findViewById(R.id.guide_list);
		System.out.println("Guide: " + pages.getAdapter().getCount() + " pages");
		// Jumps to the last page; the pager also keeps neighbouring pages as children, so each
		// child is searched for a shown enter button.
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
		// The splash does not get the guide's result by itself here, so its result code and intent
		// are delivered by hand; the splash then starts the home.
		shadowOf(hello).receiveResult(toGuide, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());

		Intent toHome = nextStarted(hello);
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
		showHome(toHome);
	}

	// Left with back before the three seconds are up, the splash starts nothing.
	@Test
	public void laterRunGoesHomeAfterThreeSecondsUnlessLeftFirst() {
		// Called once before the splash, so the splash below sees a later run and goes home
		// instead of to the guide.
		new GuideService().isFirstRun();
		ActivityController<HelloActivity> left = Robolectric.buildActivity(HelloActivity.class, new Intent()).setup();
		// The splash is left with back and destroyed; 4 s of looper time then pass with nothing
		// started.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		assertEquals(null, nextStarted(left.get()));
		HelloActivity hello = start(HelloActivity.class, new Intent());
		// About 500 ms pass with nothing started, showing the jump home is delayed.
		settle();
		assertEquals(null, nextStarted(hello));
		waitFor("the home screen", () -> {
			// Each check advances the looper 500 ms, so the three second delay passes after a few
			// checks rather than in real seconds.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			return shadowOf(hello).peekNextStartedActivity() != null;
		});
		Intent toHome = nextStarted(hello);
		assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
	}

	// Logged in, the local marks reach the server with their own times.
	@Test
	public void loggedInLaunchSynchronizesLocalMarks() throws Exception {
		// Logs in with a mobile number; serverMark asks the server for marks under the same
		// number.
		DecorateApplication.getInstance().register("13900000000");
		MarkDB marks = new MarkDB(DecorateApplication.getInstance());
		marks.add(5L, "绿野园艺景观", "logo5");
		marks.add(6L, "明鉴工程监理", "logo6");
		StoreMark old = marks.find(5L);
		// Store 5's mark gets a fixed earlier time, saved locally; the test later checks that the
		// server keeps this time rather than one of its own.
		old.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-02 08:30:00"));
		marks.edit(old);
		start(HelloActivity.class, new Intent());
		waitFor("store 6 marked on the server", () -> serverMark(6) != null);
		// Checked without waiting, so store 5 must reach the server no later than store 6.
		assertEquals("2024-05-02 08:30:00", serverMark(5));
	}

	// A restart keeps the prefetched replies on disk; the home shows them with the server gone.
	@Test
	public void prefetchSurvivesRestartAndFeedsHome() {
		prefetch();
		// Running onCreate again stands for a restart: the cache must come back from what the
		// prefetch stored on disk.
		DecorateApplication.getInstance().onCreate();
		// Points the app at a loopback port where nothing is expected to listen, so every request
		// fails.
		DecorateApplication.SERVER = "http://127.0.0.1:1";
		HomeActivity home = start(HomeActivity.class, new Intent());
		GridView stores = home.findViewById(R.id.grid_hot_store);
		ViewPager ads = home.findViewById(R.id.home_pages);
		// The stores and ads come from the disk cache, and the failed requests show the network
		// error toast.
		waitFor("home from the disk cache", () -> stores.getAdapter() != null && stores.getAdapter().getCount() == 4
				&& ads.getAdapter() != null && ads.getAdapter().getCount() == 3 && "您的网络异常，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		// Albums are not among the prefetched replies, so with the server gone the album list
		// never gets an adapter.
		assertEquals(null, ((ListView) home.findViewById(R.id.home_album_recommend)).getAdapter());
	}

	private static HelloActivity prefetch() {
		HelloActivity hello = start(HelloActivity.class, new Intent());
		waitFor("prefetch", () -> DecorateApplication.getJsonCache().getJson(CacheKey.MENU) != null
				&& DecorateApplication.getJsonCache().getJson(CacheKey.ADVERTISEMENT) != null
				&& DecorateApplication.getJsonCache().getJson(CacheKey.HOMESTORE) != null);
		return hello;
	}

	private String serverMark(long storeId) {
		// Reads the marks straight from the test server over HTTP, outside the app.
		try (InputStream in = new URL(server.baseUrl() + "/resource/decoratehouse/my/store/mark?mobile=13900000000").openStream()) {
			JSONArray result = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("result");
			for (int i = 0; i < result.length(); i++) {
				if (result.getJSONObject(i).getLong("storeId") == storeId) {
					return result.getJSONObject(i).getString("createTime");
				}
			}
			// null means the store is not marked yet, which waitFor treats as keep waiting.
			return null;
		} catch (Exception e) {
			// Any network or JSON error fails the test.
			throw new RuntimeException(e);
		}
	}

	private void showHome(Intent toHome) {
		// The home is built from the intent the splash started, so its extras reach the activity.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
		GridView stores = home.findViewById(R.id.grid_hot_store);
		ListView albums = home.findViewById(R.id.home_album_recommend);
		ViewPager ads = home.findViewById(R.id.home_pages);
		waitFor("home data", () -> stores.getAdapter() != null && stores.getAdapter().getCount() > 0
				&& albums.getAdapter() != null && albums.getAdapter().getCount() > 0
				&& ads.getAdapter() != null && ads.getAdapter().getCount() > 0);
		System.out.println("Home: " + ads.getAdapter().getCount() + " advertisements");
		for (int i = 0; i < stores.getAdapter().getCount(); i++) {
			// Builds each row outside the grid only to read its name for printing.
			View row = stores.getAdapter().getView(i, null, stores);
			System.out.println("Home hot store: " + ((TextView) row.findViewById(R.id.hot_store_name)).getText());
		}
		// The test server serves four hot stores.
		assertEquals(4, stores.getAdapter().getCount());
		assertNotNull(albums.getAdapter().getItem(0));
		System.out.println("Home: " + albums.getAdapter().getCount() + " recommended albums");
	}
}
