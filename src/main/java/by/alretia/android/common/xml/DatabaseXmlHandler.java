package by.alretia.android.common.xml;

import android.content.Context;
import android.os.Bundle;

import by.alretia.android.common.worker.ProgressTracker;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * An XmlHandler that writes what it parses into the application's database: the helper the
 * application set on OpenHelperManager is held for the time of one parse.
 */
public abstract class DatabaseXmlHandler<H extends OrmLiteSqliteOpenHelper> implements XmlHandler {

    private final Context context;
    private H databaseHelper;

    public DatabaseXmlHandler(Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation"})
    public Bundle parse(InputStream xmlStream, Bundle arguments) throws XmlPullParserException, IOException {
        databaseHelper = (H) OpenHelperManager.getHelper(context);
        try {
            return parseInternal(xmlStream, arguments);
        } finally {
            databaseHelper = null;
            OpenHelperManager.releaseHelper();
        }
    }

    @Override
    public Bundle parse(InputStream xmlStream, ProgressTracker tracker, Bundle arguments) throws XmlPullParserException,
            IOException {
        Bundle result = parse(xmlStream, arguments);
        tracker.setProgress(tracker.getProgressMax());
        return result;
    }

    protected abstract Bundle parseInternal(InputStream xmlStream, Bundle arguments) throws XmlPullParserException,
            IOException;

    public H getDatabaseHelper() {
        return databaseHelper;
    }

    public TransactionManager getTransactionManager() {
        return new TransactionManager(databaseHelper.getConnectionSource());
    }

}
