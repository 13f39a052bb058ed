// Stand-in for com.webtrends.mobile.analytics.WebtrendsDataCollector (the Webtrends analytics SDK):
// there is no analytics service, so each event is written to the log.
package com.webtrends.mobile.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Each event method here only writes a log line and never throws the declared exception, unlike
 * the Webtrends SDK, which throws it for parameter values it rejects.
 */
public class WebtrendsDataCollector {

    private static final String TAG = WebtrendsDataCollector.class.getSimpleName();
    private static final WebtrendsDataCollector INSTANCE = new WebtrendsDataCollector();

    public static WebtrendsDataCollector getInstance() {
        return INSTANCE;
    }

    public void onButtonClick(String eventPath, String eventDesc, String eventType, Map<String, String> customData)
            throws IllegalWebtrendsParameterValueException {
        log(eventPath, eventDesc, eventType, customData);
    }

    public void onSearchEvent(String eventPath, String eventDesc, String eventType, Map<String, String> customData,
            String searchPhrase, String searchResult) throws IllegalWebtrendsParameterValueException {
        log(eventPath, eventDesc, eventType, customData, "phrase=" + searchPhrase, "result=" + searchResult);
    }

    public void onCustomEvent(String eventPath, String eventDesc, Map<String, String> customData)
            throws IllegalWebtrendsParameterValueException {
        log(eventPath, eventDesc, customData);
    }

    public void onScreenView(String eventPath, String eventDesc, String eventType, Map<String, String> customData,
            String contentGroup) throws IllegalWebtrendsParameterValueException {
        log(eventPath, eventDesc, eventType, customData, "contentGroup=" + contentGroup);
    }

    private static void log(String eventPath, Object... values) {
        StringBuilder line = new StringBuilder(eventPath);
        for (Object value : values) {
            line.append(' ').append(value);
        }
        Log.i(TAG, line.toString());
    }

}
