/*
 * Tracks whether the device has a connected active network and reports each change through
 * StateListener. The constructor records the current state with checkConnectivity. register
 * subscribes to connectivity-change broadcasts and checks again. onReceive then updates the shared
 * connected flag from each broadcast's no-connectivity extra. Listener calls happen only when the
 * flag actually changes. The constructor's check runs before setListener can be called, so the
 * state at construction is recorded without any callback.
 */
package com.quarilia.mit_atrade.commons.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

/**
 * 
 * 检测网络广播
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = Logger.tagOf(ConnectivityManager.class);

    /**
     * 状态接口
     */
    public interface StateListener {
        public void onConnectivityLost();

        public void onConnectivityGained();
    }

    private Context context;
    private final ConnectivityManager connectivityManager;
    private StateListener listener;
    /**
     * Starts false, so the first check that finds a connected network counts as a gain.
     */
    private boolean connected = false;

    public ConnectivityReceiver(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // upon creation, gather the current connectivity state:
        checkConnectivity();
    }

    /**
     * Compares the active network's state with the connected flag and acts only on a difference.
     * For example, with connected false and a CONNECTED network, it sets the flag and calls
     * onConnectivityGained; a second call with the same network does nothing.
     */
    private void checkConnectivity() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network (null info) is treated the same as a disconnected one.
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            if (!connected) {
                connected = true;
                if (listener != null)
                    listener.onConnectivityGained();
            }
        } else {
            if (connected) {
                connected = false;
                if (listener != null)
                    listener.onConnectivityLost();
            }
        }
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Registers on the context passed in, not the stored one, then checks again so that a change
     * between construction and registration is reported.
     */
    public final void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(this, filter);
        checkConnectivity();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the EXTRA_NO_CONNECTIVITY extra is read, with a default of false, so a broadcast
        // without it counts as connected.
        if (connected && intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            connected = false;
            if (listener != null)
                listener.onConnectivityLost();
        } else if (!connected && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            connected = true;
            if (listener != null)
                listener.onConnectivityGained();
        }
    }

    public final void setListener(StateListener listener) {
        this.listener = listener;
    }

}
