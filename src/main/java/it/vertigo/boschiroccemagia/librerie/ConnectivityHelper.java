/*
 * Answers whether the device's active network is connected; a missing ConnectivityManager or no
 * active network both count as not connected.
 */
package it.vertigo.boschiroccemagia.librerie;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
