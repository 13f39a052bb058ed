/*
 * Returns the localization parameter string resource resolved through the given context.
 */
package de.galvetix.hornbach.utils;

import android.content.Context;

import de.galvetix.hornbach.R;

public class HornbachUtil {
	private HornbachUtil() {
	}

	public static String getCurrentLocale(Context context) {
		return context.getResources().getString(R.string.localization_parameter);
	}
}
