/*
 * Declares the keys and types of the app's private preference file. The generated
 * HornbachPreferences_ uses each method name verbatim as the key. Both update flags default to
 * false, and the other entries default to "" or 0.
 */
package de.galvetix.hornbach;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface HornbachPreferences {

    String getDownloadedIssueExternalId();

    int getTocSelectedGroupPosition();

    int getLastSeenPdfPage();

    String getSuedRegionUpdateId();

    String getNordRegionUpdateId();

    String getNeutralRegionUpdateId();

    @DefaultBoolean(false)
    boolean needUpdateGeodaten();

    @DefaultBoolean(false)
    boolean needUpdateStores();

    String geodatenVersion();

    String storesVersion();

}
