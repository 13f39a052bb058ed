/*
 * Parses a plist of issue metadata and reconciles it with the stored HornbachIssueMeta rows.
 * parseInternal builds one entity for each dict in the root's "contents" array through
 * createHornbachIssueMeta. It then loads the current rows and runs Merge.merge inside a database
 * transaction, with issueMetaMergeStrategy deciding the writes. The strategy matches rows by
 * external id and replaces a matched pair by inserting the new entity, carrying over the old
 * state, and then deleting the old row. Merge failures are logged, and the method returns null
 * either way.
 */
package de.galvetix.hornbach.db.xml;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import by.alretia.android.common.merge.Merge;
import by.alretia.android.common.merge.MergeStrategy;
import by.alretia.android.common.xml.DatabaseXmlHandler;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import de.galvetix.hornbach.db.HornbachDatabaseHelper;
import de.galvetix.hornbach.db.dao.HornbachIssueMetaDao;
import de.galvetix.hornbach.db.entities.HornbachIssueMeta;
import de.galvetix.okm.db.xml.IssueMetaXmlHandler;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParserException;

public class HornbachIssueMetaXmlHandler extends DatabaseXmlHandler<HornbachDatabaseHelper> {

    private static final String TAG = IssueMetaXmlHandler.class.getSimpleName();

    /**
     * SimpleDateFormat is not thread-safe and this instance is static, so every parse goes through
     * synchronized(dateFormat). With 'Z', a value such as 2013-05-01T10:00:00+0200 carries an RFC
     * 822 offset.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public HornbachIssueMetaXmlHandler(Context context) {
        super(context);
    }

    @Override
    protected Bundle parseInternal(InputStream xmlStream, Bundle arguments) throws XmlPullParserException, IOException {
        // The whole document is read into an in-memory plist tree before any entity is built.
        PListXMLParser parser = new PListXMLParser();
        parser.setHandler(new PListXMLHandler());
        parser.parse(xmlStream);
        PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
        // The root is cast to Dict, so a differently shaped document throws ClassCastException out
        // of this method before any database work.
        Array array = ((Dict) actualPList.getRootElement()).getArray("contents");
        final List<HornbachIssueMeta> issueMetaList = new ArrayList<HornbachIssueMeta>();
        // Each array element is cast to Dict; the list keeps document order.
        for (final PListObject issueMetaObj : array) {
            Dict issueMetaDict = (Dict) issueMetaObj;
            issueMetaList.add(createHornbachIssueMeta(issueMetaDict));
        }

        // obtain the current list of issue meta data to compare
        try {
            final HornbachIssueMetaDao hornbachIssueMetaDao = getDatabaseHelper().getHornbachIssueMetaDao();
            final List<HornbachIssueMeta> oldIssueMetaList;
            if (oldHornbachIssueMeta != null) {
                oldIssueMetaList = oldHornbachIssueMeta;
            } else {
                // The rows currently in the table are the baseline that the parsed list is merged
                // against.
                oldIssueMetaList = hornbachIssueMetaDao.queryForAll();
            }

            // ORMLite rolls the transaction back when call() throws, as add does on an insert
            // failure; the catch below only logs, so the caller still gets a normal return.
            getTransactionManager().callInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Merge.merge(oldIssueMetaList, issueMetaList, issueMetaMergeStrategy);
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error merging hornbach issue meta: " + e.getMessage(), e);
        }
        // The result is null whether the merge committed or was rolled back.
        return null;
    }

    /**
     * Builds a detached entity from one dict and does not touch the database. The publication date
     * is optional: a null or empty value leaves it unset, and an unparsable value is logged while
     * the entity is still returned without a date.
     */
    protected HornbachIssueMeta createHornbachIssueMeta(Dict dict) {
        HornbachIssueMeta hornbachIssueMeta = new HornbachIssueMeta();

        // read attributes
        hornbachIssueMeta.setExternalId(dict.getString("id").getValue());
        hornbachIssueMeta.setFullZipUrl(dict.getString("full_zip_url").getValue());
        hornbachIssueMeta.setPreviewZipUrl(dict.getString("preview_zip_url").getValue());
        hornbachIssueMeta.setCoverThumbnailUrl(dict.getString("cover_thumbnail_url").getValue());
        hornbachIssueMeta.setIssueVersion(dict.getString("issue_version").getValue());
        hornbachIssueMeta.setShortDescription(dict.getString("short_description").getValue());
        hornbachIssueMeta.setTitle(dict.getString("title").getValue());
        hornbachIssueMeta.setRegion(dict.getString("region").getValue());

        try {
            // The lock is held across the read and the parse because the formatter is shared
            // between threads.
            synchronized (dateFormat) {
                String dateOfPublicationString = dict.getString("date_of_publication").getValue();
                if (dateOfPublicationString != null && dateOfPublicationString.length() > 0) {
                    Date dateOfPublication = dateFormat.parse(dateOfPublicationString);
                    hornbachIssueMeta.setDateOfPublication(dateOfPublication);
                }
            }
        } catch (ParseException e) {
            // Reaching this point means the entity keeps no publication date and is still returned
            // below.
            Log.e(TAG, "Cannot parse String '" + dict.getString("date_of_publication").getValue() + "' to Date using format: " + dateFormat.toPattern());
        }

        return hornbachIssueMeta;
    }

    /**
     * Identity is the external id taken from the feed's "id", not the database key. update never
     * edits a row in place, so the previous row's state survives only through the copy in update.
     */
    final MergeStrategy<HornbachIssueMeta, HornbachIssueMeta> issueMetaMergeStrategy = new MergeStrategy<HornbachIssueMeta, HornbachIssueMeta>() {
        @Override
        public boolean equalsById(HornbachIssueMeta oldObject, HornbachIssueMeta newObject) {
            return oldObject.getExternalId().equals(newObject.getExternalId());
        }

        @Override
        public void update(HornbachIssueMeta oldObject, HornbachIssueMeta newObject) {
            // Copying the state keeps local progress, such as a downloaded version, across a
            // metadata refresh. The insert runs before the delete, so a failed insert throws
            // before the old row is removed.
            newObject.setState(oldObject.getState());
            add(newObject);
            remove(oldObject);
        }

        @Override
        public void add(HornbachIssueMeta newObject) {
            try {
                getDatabaseHelper().getHornbachIssueMetaDao().create(newObject);
            } catch (SQLException e) {
                Log.e(TAG, "Error while inserting new HornbachIssueMeta", e);
                // Rolls the merge back, so update never deletes the old row without its replacement.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void remove(HornbachIssueMeta oldObject) {
            try {
                // Unlike add, a failed delete is only logged and the merge continues inside the
                // transaction.
                getDatabaseHelper().getHornbachIssueMetaDao().delete(oldObject);
            } catch (SQLException e) {
                Log.e(TAG, "Error while deleting old HornbachIssueMeta", e);
            }
        }
    };
    protected final List<HornbachIssueMeta> oldHornbachIssueMeta = null;
}
