// Stand-in for com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException (the
// Webtrends analytics SDK): the checked exception its event methods declare.
package com.webtrends.mobile.analytics;

public class IllegalWebtrendsParameterValueException extends Exception {
}
