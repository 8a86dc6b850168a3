/*
 * Drives ConnectivityReceiver under Robolectric. The shadow ConnectivityManager sets the active
 * network, connectivity broadcasts go through the application context, and a listener writes each
 * callback into one string. The tests check two things: repeated broadcasts with the same state
 * report once, and a change between construction and register is reported by register itself.
 */
package com.quarilia.mit_atrade.commons.util.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** ConnectivityReceiver: registered in code, the listener hears only real flips of the state. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {
	private Context context;
	private ConnectivityManager cm;
	/**
	 * Each callback appends a token, so one string comparison checks both the order and the count
	 * of events.
	 */
	private final StringBuilder events = new StringBuilder();

	private final ConnectivityReceiver.StateListener listener = new ConnectivityReceiver.StateListener() {
		public void onConnectivityLost() {
			events.append("lost;");
		}

		public void onConnectivityGained() {
			events.append("gained;");
		}
	};

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * A connected Wi-Fi NetworkInfo stands for a live link; null as the active network stands for
	 * none.
	 */
	private void setConnected(boolean connected) {
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * The main looper is idled after each send so the receiver has run before the caller asserts.
	 */
	private void broadcast(boolean noConnectivity) {
		Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
		intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity);
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registeredReceiverReportsLossAndGainOnce() {
		// Connected both at construction and at register, so registering reports nothing.
		setConnected(true);
		ConnectivityReceiver receiver = new ConnectivityReceiver(context);
		receiver.setListener(listener);
		receiver.register(context);
		assertEquals("", events.toString());

		// Only the EXTRA_NO_CONNECTIVITY flag changes between these broadcasts. Two losses in a
		// row yield one lost, and two gains yield one gained.
		broadcast(true);
		broadcast(true);
		broadcast(false);
		broadcast(false);
		assertEquals("lost;gained;", events.toString());
	}

	@Test
	public void registerReportsAChangeSinceConstruction() {
		// Disconnected at construction and connected at register, so the gain is reported with no
		// broadcast at all.
		setConnected(false);
		ConnectivityReceiver receiver = new ConnectivityReceiver(context);
		receiver.setListener(listener);
		setConnected(true);
		receiver.register(context);
		assertEquals("gained;", events.toString());
	}
}
