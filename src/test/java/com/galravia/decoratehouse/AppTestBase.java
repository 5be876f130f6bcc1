package com.galravia.decoratehouse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galravia.decoratehouse.db.DBOpenHelper;
import com.galravia.decoratehouse.server.DecorateServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the replacement back end of stubs/ for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected DecorateServer server;

	private HttpServer fixed;

	@Before
	public void startServer() throws Exception {
		// The app's database helper is a static singleton: each test gets its own database.
		Field helper = DBOpenHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		server = DecorateServer.start(0);
		DecorateApplication.SERVER = server.baseUrl();
	}

	@After
	public void stopServer() {
		server.stop();
		if (fixed != null) {
			fixed.stop(0);
		}
	}

	/** Points the app at a back end that answers every request with this JSON text. */
	protected void serveOnly(String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fixed.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		fixed.start();
		DecorateApplication.SERVER = "http://127.0.0.1:" + fixed.getAddress().getPort();
	}

	/** Runs the main looper, as the device would, until the condition holds (Volley delivers there). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Lets pending requests finish: the looper runs for a while. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static boolean shown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
