/*
 * Holds the app's shared string keys and values, grouped into nested holder classes that cannot be
 * instantiated. DB reads database versions from resources. Extra builds key names from two package
 * prefixes. Webtrends builds analytics event paths from one base path and also lists the event
 * type names.
 */
package de.galvetix.hornbach;

public class HornbachConstants {

	private HornbachConstants() {
	}

	public static final class DB {
		/**
		 * These values are read at class initialization through HornbachApplication.getInstance().
		 * DB must therefore be touched only after that instance exists, and the values then stay
		 * fixed for the rest of the process.
		 */
		public static final String STORES_VERSION = HornbachApplication
				.getInstance().getString(R.string.db_stores_version);
		public static final String GEODATEN_VERSION = HornbachApplication
				.getInstance().getString(R.string.db_geodaten_version);
	}

	public static final class Extra {

		/**
		 * EXTERNAL_ID and URL use this shared OKM prefix and the other keys use the app prefix. A
		 * sender and a receiver must use the same constant, or the value will not be found.
		 */
		private static final String PREFIX = "de.galvetix.okm";
		private static final String PREFIX_HORNBACH = "de.galvetix.hornbach";

		public static final String EXTERNAL_ID = PREFIX + ".EXTERNAL_ID";
		/**
		 * The only key without a prefix; its full value is just "IS_POPUP".
		 */
		public static final String IS_POPUP = "IS_POPUP";
		public static final String STORE = PREFIX_HORNBACH + ".STORE";
		public static final String ROUTE = PREFIX_HORNBACH + ".ROUTE";
		public static final String POSITION = PREFIX_HORNBACH + ".POSITION";
		public static final String CURRENT_LOCATION = PREFIX_HORNBACH
				+ ".CURRENT_LOCATION";
		public static final String LOCATION_LAT = PREFIX_HORNBACH
				+ ".LOCATION_LAT";
		public static final String LOCATION_LON = PREFIX_HORNBACH
				+ ".LOCATION_LON";
		public static final String LOCATION_RADIUS = PREFIX_HORNBACH
				+ ".LOCATION_RADIUS";
		public static final String CATALOG_TITLE = PREFIX_HORNBACH
				+ ".CATALOG_TITLE";
		public static final String WEBVIEW_URL_PATH = PREFIX_HORNBACH
				+ ".WEBVIEW_URL_PATH";
		public static final String VIDEO_PATH = PREFIX_HORNBACH
				+ ".VIDEO_PATH";
		public static final String ALERT_TITLE = PREFIX_HORNBACH + ".ALERT_TITLE";
		public static final String ALERT_MESSAGE = PREFIX_HORNBACH + ".ALERT_MESSAGE";
		public static final String ALERT_NAME = PREFIX_HORNBACH + ".ALERT_NAME";
		public static final String ALERT_POSITIVE_BUTTON = PREFIX_HORNBACH + ".ALERT_POSITIVE_BUTTON";
		public static final String ALERT_NEGATIVE_BUTTON = PREFIX_HORNBACH + ".ALERT_NEGATIVE_BUTTON";
		public static final String LIST_SEGMENTS = PREFIX_HORNBACH
				+ ".LIST_SEGMENTS";
		public static final String LOCATION = PREFIX_HORNBACH + ".LOCATION";
		public static final String LAST_PRESSED_TAB = PREFIX_HORNBACH + ".LAST_PRESSED_TAB";
		public static final String BEFORE_LAST_PRESSED_TAB = PREFIX_HORNBACH + ".BEFORE_LAST_PRESSED_TAB";
		public static final String LIST_STORES = PREFIX_HORNBACH + ".LIST_STORES";
		public static final String TAB_ID_PRESSED = PREFIX_HORNBACH + ".TAB_ID_PRESSED";
		public static final String URL = PREFIX + ".URL";

		private Extra() {
		}
	}

	public static final class Webtrends {

		/**
		 * Every event path extends this base, e.g. SEARCH_EVENT_PATH is "/HornbachAndroid/search".
		 */
		private static final String BASE_EVENT_PATH = "/HornbachAndroid";
		public static final String SCREEN_VIEW_EVENT_PATH = BASE_EVENT_PATH + "/screen/view";
		public static final String BUTTON_CLICK_EVENT_PATH = BASE_EVENT_PATH + "/button/click";
		public static final String SEARCH_EVENT_PATH = BASE_EVENT_PATH + "/search";
		public static final String CUSTOM_EVENT_PATH = BASE_EVENT_PATH + "/custom";

		/**
		 * Event type names are plain words, separate from the paths above.
		 */
		public static final String EVENT_TYPE_VIEW = "view";
		public static final String EVENT_TYPE_CLICK = "click";
		public static final String EVENT_TYPE_SEARCH = "search";
		public static final String EVENT_TYPE_CUSTOM = "custom";

		private Webtrends() {
		}

	}
}
