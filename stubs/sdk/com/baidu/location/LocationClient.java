// Stand-in for the Baidu location SDK (com.baidu.location), which is not available here.
// Holds the registered listener; it never reports a location.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
	private BDLocationListener listener;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}
}
