/*
 * Typed access to the "HornbachPreferences" store. Each reader method wraps one key together with
 * its default, and edit() hands out an editor whose methods write the same keys. Reads go through
 * the returned field objects. Writes are staged on an editor and persist only when the editor is
 * applied.
 */
package de.galvetix.hornbach;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class HornbachPreferences_
    extends SharedPreferencesHelper
{

    private Context context_;

    public HornbachPreferences_(Context context) {
        // The store is named by a fixed file name in private mode, so instances created from any
        // context share the same data.
        super(context.getSharedPreferences("HornbachPreferences", Context.MODE_PRIVATE));
        context_ = context;
    }

    /**
     * Each call returns a new editor. Staged changes persist only after apply() is called, e.g.
     * prefs.edit().needUpdateStores().put(false).apply().
     */
    public HornbachPreferencesEditor_ edit() {
        return new HornbachPreferencesEditor_(getSharedPreferences());
    }

    public StringPrefField getDownloadedIssueExternalId() {
        // Keys are the method names exactly, "get" prefix included, so renaming a method here
        // changes the key and leaves previously stored values unread. A missing key reads as "".
        return stringField("getDownloadedIssueExternalId", "");
    }

    public IntPrefField getTocSelectedGroupPosition() {
        // A missing key reads as 0.
        return intField("getTocSelectedGroupPosition", 0);
    }

    public IntPrefField getLastSeenPdfPage() {
        return intField("getLastSeenPdfPage", 0);
    }

    public StringPrefField getSuedRegionUpdateId() {
        return stringField("getSuedRegionUpdateId", "");
    }

    public StringPrefField getNordRegionUpdateId() {
        return stringField("getNordRegionUpdateId", "");
    }

    public StringPrefField getNeutralRegionUpdateId() {
        return stringField("getNeutralRegionUpdateId", "");
    }

    public BooleanPrefField needUpdateGeodaten() {
        return booleanField("needUpdateGeodaten", false);
    }

    public BooleanPrefField needUpdateStores() {
        return booleanField("needUpdateStores", false);
    }

    public StringPrefField geodatenVersion() {
        return stringField("geodatenVersion", "");
    }

    public StringPrefField storesVersion() {
        return stringField("storesVersion", "");
    }

    /**
     * The editor's key strings must match the reader's exactly; otherwise a write lands under a
     * key the reader never consults.
     */
    public static final class HornbachPreferencesEditor_
        extends EditorHelper<HornbachPreferencesEditor_>
    {

        /**
         * Package-private, so editors are obtained only through edit().
         */
        HornbachPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<HornbachPreferencesEditor_> getDownloadedIssueExternalId() {
            return stringField("getDownloadedIssueExternalId");
        }

        public IntPrefEditorField<HornbachPreferencesEditor_> getTocSelectedGroupPosition() {
            return intField("getTocSelectedGroupPosition");
        }

        public IntPrefEditorField<HornbachPreferencesEditor_> getLastSeenPdfPage() {
            return intField("getLastSeenPdfPage");
        }

        public StringPrefEditorField<HornbachPreferencesEditor_> getSuedRegionUpdateId() {
            return stringField("getSuedRegionUpdateId");
        }

        public StringPrefEditorField<HornbachPreferencesEditor_> getNordRegionUpdateId() {
            return stringField("getNordRegionUpdateId");
        }

        public StringPrefEditorField<HornbachPreferencesEditor_> getNeutralRegionUpdateId() {
            return stringField("getNeutralRegionUpdateId");
        }

        public BooleanPrefEditorField<HornbachPreferencesEditor_> needUpdateGeodaten() {
            return booleanField("needUpdateGeodaten");
        }

        public BooleanPrefEditorField<HornbachPreferencesEditor_> needUpdateStores() {
            return booleanField("needUpdateStores");
        }

        public StringPrefEditorField<HornbachPreferencesEditor_> geodatenVersion() {
            return stringField("geodatenVersion");
        }

        public StringPrefEditorField<HornbachPreferencesEditor_> storesVersion() {
            return stringField("storesVersion");
        }

    }

}
