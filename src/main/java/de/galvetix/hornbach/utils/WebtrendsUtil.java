/*
 * Sends analytics events to the Webtrends data collector singleton. Each method takes the event
 * path from constants, and every method except the custom-event one also takes its event type from
 * there. It then forwards the description and payload. Any IllegalWebtrendsParameterValueException
 * thrown by the collector propagates to the caller.
 */
package de.galvetix.hornbach.utils;

import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import de.galvetix.hornbach.HornbachConstants;

import java.util.Map;

public class WebtrendsUtil {
	private WebtrendsUtil() {
	}

	public static void onButtonClickEvent(String eventDescription, Map<String, String> customData)
			throws IllegalWebtrendsParameterValueException {
		String eventPath = HornbachConstants.Webtrends.BUTTON_CLICK_EVENT_PATH;
		String eventType = HornbachConstants.Webtrends.EVENT_TYPE_CLICK;
		WebtrendsDataCollector.getInstance().onButtonClick(eventPath, eventDescription, eventType,
				customData);
	}

	public static void onSearchEvent(String eventDescription, CharSequence searchPhrase,
			String searchResult) throws IllegalWebtrendsParameterValueException {
		String eventPath = HornbachConstants.Webtrends.SEARCH_EVENT_PATH;
		String eventType = HornbachConstants.Webtrends.EVENT_TYPE_SEARCH;
		// The search phrase is cast to String, so the CharSequence passed in must really be a
		// String, or a ClassCastException is thrown.
		WebtrendsDataCollector.getInstance().onSearchEvent(eventPath, eventDescription, eventType,
				null, (String) searchPhrase, searchResult);
	}

	public static void onCustomEvent(String eventDescription, Map<String, String> customData)
			throws IllegalWebtrendsParameterValueException {
		String eventPath = HornbachConstants.Webtrends.CUSTOM_EVENT_PATH;
		WebtrendsDataCollector.getInstance().onCustomEvent(eventPath, eventDescription, customData);
	}

	public static void onScreenViewEvent(String eventDescription)
			throws IllegalWebtrendsParameterValueException {
		String eventPath = HornbachConstants.Webtrends.SCREEN_VIEW_EVENT_PATH;
		String eventType = HornbachConstants.Webtrends.EVENT_TYPE_VIEW;
		// Every screen view is reported under this fixed content-group label.
		String contentGroup = "Content group";
		WebtrendsDataCollector.getInstance().onScreenView(eventPath, eventDescription, eventType,
				null, contentGroup);
	}
}
