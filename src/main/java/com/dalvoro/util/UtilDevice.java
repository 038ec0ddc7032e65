/*
 * Checks network connectivity through the system connectivity service of the context given at
 * construction.
 */
package com.dalvoro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilDevice {

	private final Context context;

	public UtilDevice(Context context) {
		this.context = context;
	}

	/**
	 * True when the active network is connected.
	 */
	public boolean netWorkIsConnected() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, hence false; a state such as CONNECTING also gives false.
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}
}
