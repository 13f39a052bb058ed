/*
 * Keeps an AsyncTaskLoader's last result in one field that start, delivery and reset share.
 */
package de.galvetix.hornbach.pdf.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads once; later starts hand back the kept result without loading again.
 */
public abstract class OneTimeLoader<T> extends AsyncTaskLoader<T> {

    private T result;

    public OneTimeLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // A null result counts as not loaded, so a loader whose load returns null runs again on
        // every start.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        // The result is stored even while the loader is stopped, so the next start can deliver it
        // without loading.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
        // Cleared after cancelling, so the next start loads afresh.
        result = null;
    }
}
