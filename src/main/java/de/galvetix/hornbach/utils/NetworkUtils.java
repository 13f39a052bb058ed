/*
 * Answers connectivity questions through the system ConnectivityManager. One method checks whether
 * the active network is available. The other two check whether the mobile or the Wi-Fi network is
 * connected. Each method treats a missing NetworkInfo as false.
 */
package de.galvetix.hornbach.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	private NetworkUtils() {
	}

	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
		// With no active network the NetworkInfo is null, which counts as unavailable.
		return (activeNetworkInfo != null) && (activeNetworkInfo.isAvailable());
	}

	public static boolean isMobileInternetAvailable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without a mobile radio report no network info
		return mobile != null && mobile.isConnected();
	}

	public static boolean isWifiInternetAvailable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}
}
