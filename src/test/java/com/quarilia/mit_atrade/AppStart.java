/*
 * Drives the app end to end under Robolectric, from the guide screen through the welcome screen to
 * the home screen, against a local MarketDataServer and MisAdapterServer. installHost must run
 * before any activity binds, so the app's bindService reaches HostBinder. Each wait goes through
 * step, which pumps the main looper in 20 ms slices and creates the real BackService once
 * ATradeApp.marketName is set. Activities are not started by Robolectric, so each next intent is
 * read from the previous activity and built by hand. Both servers are stopped in finally, whatever
 * the outcome.
 */
package com.quarilia.mit_atrade;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.socket.service.BackService;
import com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder;
import com.quarilia.mit_atrade.stub.server.MarketDataServer;
import com.quarilia.mit_atrade.stub.server.MisAdapterServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the app in Robolectric, its host here. Starts the two stand-in servers on the
 * ports res/values names, launches the manifest's launcher activity and follows a new user to the home
 * screen of the configured trade pattern, printing each screen (activity and the texts it shows) and saving
 * a PNG of it under target/screens. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * The host's part of bindService: Robolectric hands every binder the registered one, so this binder
	 * stands where the system would create BackService; the real service is created once the welcome
	 * screen's probe has found the market server (BackService reads ATradeApp.marketName when created).
	 */
	static final class HostBinder extends BackServiceBinder.BinderContract {
		/**
		 * Stays null until step calls createService; volatile so a sendMessage waiting on another
		 * thread sees the write.
		 */
		private volatile BackServiceBinder service;

		/**
		 * Builds and creates a real BackService through Robolectric, then turns the IBinder from
		 * its onBind into the contract interface with asInterface, so later calls go straight to
		 * the service's own binder.
		 */
		void createService(Application app) {
			Intent intent = new Intent(app, BackService.class);
			service = BackServiceBinder.BinderContract.asInterface(
					Robolectric.buildService(BackService.class, intent).create().get().onBind(intent));
		}

		@Override
		public boolean sendMessage(String message) throws RemoteException {
			// Polls every 20 ms for up to ten seconds, because the app may send before step has
			// created the service; if it is still missing the call fails with RemoteException and
			// the message is not sent.
			long end = System.currentTimeMillis() + 10000;
			while (service == null && System.currentTimeMillis() < end) {
				sleep(20);
			}
			if (service == null) {
				throw new RemoteException("BackService was not created");
			}
			return service.sendMessage(message);
		}
	}

	/**
	 * One binder per AppStart instance; installHost registers it and step fills it, which lets
	 * other tests reuse AppStart for both jobs.
	 */
	private final HostBinder host = new HostBinder();
	private Application app;

	@Test
	public void start() throws Exception {
		// The market server's start returns the server itself, while the MIS server is built first
		// and then started.
		MarketDataServer market = new MarketDataServer(18600).start();
		MisAdapterServer mis = new MisAdapterServer(18080);
		mis.start();
		try {
			// Registered before the first activity starts, so the first bindService already gets
			// the host binder.
			installHost();

			Activity guide = Robolectric.buildActivity(AtyGuide.class).setup().get();
			show(guide, "1-guide");
			ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
			// Jumps to the last guide page, where enter_system becomes visible; AtyGuideTest shows
			// it is GONE on the earlier pages.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			// Lets the page change and layout settle before the screenshot.
			idleFor(300);
			show(guide, "2-guide-last");
			guide.findViewById(R.id.enter_system).performClick();

			// Robolectric records the started intent instead of launching it, so it is replayed
			// into a new activity controller.
			Intent next = shadowOf(guide).getNextStartedActivity();
			Activity welcome = Robolectric.buildActivity(AtyWelcome.class, next).setup().get();
			show(welcome, "3-welcome");
			// The latest dialog is the agreement once registration has answered; 30 seconds covers
			// the probe and the network round trips.
			await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000,
					"the welcome screen to probe the servers, register the device and ask for the agreement");
			Dialog agreement = ShadowDialog.getLatestDialog();
			printTexts("agreement dialog", agreement.getWindow().getDecorView());
			View agree = findText(agreement.getWindow().getDecorView(), "同意");
			assertNotNull("agree button", agree);
			agree.performClick();
			idleFor(200);

			((EditText) welcome.findViewById(R.id.et_input_auth_code)).setText("gnpt");
			// Setting the text alone is enough, since the field reacts to the entered code, so the
			// started activity can be read right away.
			next = shadowOf(welcome).getNextStartedActivity();
			assertNotNull("welcome opens the home screen", next);
			// The home class is taken from the intent rather than named here, so the walk follows
			// whatever the configured trade pattern starts.
			Class<? extends Activity> homeClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity home = Robolectric.buildActivity(homeClass, next).setup().get();
			// Waits until some visible text is a plain decimal number such as 452.25, taken as a
			// sign that quotes from the market server are shown.
			await(() -> texts(home.getWindow().getDecorView()).stream().anyMatch(t -> t.matches("\\d+(\\.\\d+)?")), 30000,
					"the home screen to show quotes from the market server");
			// Extra time for further pushes and drawing before the final screenshot.
			idleFor(1500);
			show(home, "4-home");
		} finally {
			mis.stop();
			market.close();
		}
	}

	/** Lets the app's bindService reach BackService as the system would. */
	public void installHost() {
		// Robolectric then answers any bindService for BackService's component with host, so the
		// app gets HostBinder instead of a system binding.
		app = (Application) ATradeApp.getInstance();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackService.class), host);
	}

	/**
	 * Idles 100 ms first so pending posts and layout run. Width and height below one are raised to
	 * 1, because createBitmap rejects zero sizes, which a view that was never laid out would
	 * report.
	 */
	private void show(Activity activity, String name) throws Exception {
		idleFor(100);
		View root = activity.getWindow().getDecorView();
		printTexts(activity.getClass().getName(), root);
		File dir = new File("target/screens");
		dir.mkdirs();
		int w = Math.max(root.getWidth(), 1);
		int h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file.getPath());
	}

	/**
	 * Prints one line per screen, with the visible texts joined by " | ".
	 */
	private static void printTexts(String title, View root) {
		System.out.println("== screen: " + title);
		System.out.println("   " + String.join(" | ", texts(root)));
	}

	/**
	 * Returns the visible, non-blank texts in depth-first child order.
	 */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	/**
	 * A view that is not VISIBLE stops the walk, so its whole subtree is left out. Texts are
	 * trimmed, blank ones skipped and line breaks flattened, so each text stays one entry on the
	 * printed line.
	 */
	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				out.add(text.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Unlike collect, this matches the exact untrimmed text and ignores visibility, returning the
	 * first match in depth-first order or null.
	 */
	public static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Same as the full form with a 15 second limit.
	 */
	public void await(BooleanSupplier condition) {
		await(condition, 15000, "the condition");
	}

	/** Runs the main looper while the app's threads work; creates the service as the host would once installed. */
	public void await(BooleanSupplier condition, long timeoutMillis, String what) {
		// The condition is checked before each step, so one that is already true returns without
		// pumping; once the deadline passes with it still false, the assertion fails the test.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			step();
		}
	}

	/**
	 * Always steps at least once, even for zero millis, then keeps stepping until the wall-clock
	 * deadline.
	 */
	public void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	private void step() {
		// app is null until installHost, so tests that never install the host never create the
		// service here.
		if (app != null && host.service == null && ATradeApp.marketName != null) {
			host.createService(app);
		}
		// Advances the paused main looper by 20 ms, then sleeps 20 ms of real time so the app's
		// background threads also make progress.
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		sleep(20);
	}

	/**
	 * Restores the interrupt flag instead of throwing, so the calling loops keep polling until
	 * their own deadlines.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
