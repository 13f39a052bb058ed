package by.alretia.android.common.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Runs a raw query on the helper's readable database; a cursor that is replaced or no longer
 * wanted is closed.
 */
public class BaseCursorLoader extends AsyncTaskLoader<Cursor> {

    private final OrmLiteSqliteOpenHelper helper;
    private final String sql;
    private Cursor cursor;

    public BaseCursorLoader(Context context, OrmLiteSqliteOpenHelper helper, String sql) {
        super(context);
        this.helper = helper;
        this.sql = sql;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor result = helper.getReadableDatabase().rawQuery(sql, null);
        // Fills the cursor window here, off the main thread.
        result.getCount();
        return result;
    }

    @Override
    public void deliverResult(Cursor result) {
        if (isReset()) {
            close(result);
            return;
        }
        Cursor old = cursor;
        cursor = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        if (old != result) {
            close(old);
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor result) {
        close(result);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        close(cursor);
        cursor = null;
    }

    private static void close(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

}
