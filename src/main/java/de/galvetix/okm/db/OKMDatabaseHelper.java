package de.galvetix.okm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.galvetix.okm.db.dao.IssueDao;
import de.galvetix.okm.db.dao.IssueDaoImpl;
import de.galvetix.okm.db.dao.IssueMetaDao;
import de.galvetix.okm.db.dao.IssueMetaDaoImpl;
import de.galvetix.okm.db.dao.IssueSettingsDao;
import de.galvetix.okm.db.dao.IssueSettingsDaoImpl;
import de.galvetix.okm.db.dao.OverlayDao;
import de.galvetix.okm.db.dao.OverlayDaoImpl;
import de.galvetix.okm.db.dao.PageDao;
import de.galvetix.okm.db.dao.PageDaoImpl;
import de.galvetix.okm.db.dao.TableOfContentsEntryDao;
import de.galvetix.okm.db.dao.TableOfContentsEntryDaoImpl;
import de.galvetix.okm.db.dao.ToolbarButtonDao;
import de.galvetix.okm.db.dao.ToolbarButtonDaoImpl;
import de.galvetix.okm.db.dao.ToolbarShareEntryDao;
import de.galvetix.okm.db.dao.ToolbarShareEntryDaoImpl;
import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.IssueMeta;
import de.galvetix.okm.db.entities.IssueSettings;
import de.galvetix.okm.db.entities.Overlay;
import de.galvetix.okm.db.entities.Page;
import de.galvetix.okm.db.entities.TableOfContentsEntry;
import de.galvetix.okm.db.entities.ToolbarButton;
import de.galvetix.okm.db.entities.ToolbarShareEntry;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Shared ORMLite helper for the issue database. Subclasses add their own schema version, which is
 * packed together with this class's version into the single SQLite version number.
 */
public abstract class OKMDatabaseHelper extends OrmLiteSqliteOpenHelper implements Serializable {

    private static final String DATABASE_NAME = "okm.db";

    // any time you make changes to your database objects, you may have to
    // increase the database version
    private static final short OKM_DATABASE_VERSION = 1;

    private static final long serialVersionUID = -8713186515941782783L;

    private static final String TAG = OKMDatabaseHelper.class.getSimpleName();

    protected IssueDao issueDao;

    protected IssueSettingsDao issueSettingsDao;

    protected ToolbarButtonDao toolbarButtonDao;

    protected OverlayDao overlayDao;

    protected PageDao pageDao;

    protected TableOfContentsEntryDao tableOfContentsEntryDao;

    protected ToolbarShareEntryDao toolbarShareEntryDao;

    protected IssueMetaDao issueMetaDao;

    private static final short VER_OKM_INITIAL = 0;

    private static final short VER_OKM_ADDED_EDITION = 1;

    /**
     * The version passed to SQLite combines both parts. Changing either one triggers onUpgrade.
     */
    public OKMDatabaseHelper(Context context, short childPackedVersion) {
        super(context, DATABASE_NAME, null, packVersion(OKM_DATABASE_VERSION, childPackedVersion));
    }

    /**
     * Puts the okm version in the high 16 bits and the child version in the low 16. Negative
     * values are rejected, so the sign bit stays clear and the result is non-negative. Example:
     * okm 1, child 2 gives 0x00010002 = 65538.
     */
    protected static int packVersion(short okmVersion, short childVersion) {
        if (okmVersion < 0 || childVersion < 0) {
            throw new IllegalArgumentException("okmVersion and childVersion must not be less than 0");
        }
        return ((okmVersion & 0x7fff) << 16) | (childVersion & 0xffff);
    }

    /**
     * Inverse of packVersion for the high half: 65538 >> 16 = 1.
     */
    protected static short getOkmPackedVersion(int packedVersion) {
        return (short) (packedVersion >> 16);
    }

    /**
     * Inverse for the low half: 65538 & 0xffff = 2.
     */
    protected static short getChildPackedVersion(int packedVersion) {
        return (short) (packedVersion & 0xffff);
    }

    /**
     * Deleting IssueSettings removes its toolbar buttons, which fires delete_toolbarbutton in
     * turn.
     */
    public static final String CREATE_TRIGGER_ISSUESETTINGS_DELETE = "CREATE TRIGGER delete_issuesettings AFTER DELETE ON " +
            "IssueSettings" + "\n" + "BEGIN" + "\n" + "  DELETE FROM " +
            "ToolbarButton" + " WHERE " +
            "issuesettings_id" +
            "=old.id;" + "\n" + "END;";

    /**
     * Deleting an Issue removes its settings, its table of contents and its pages. Each of those
     * deletions fires its own trigger further down the chain.
     */
    public static final String CREATE_TRIGGER_ISSUE_DELETE = "CREATE TRIGGER delete_issue AFTER DELETE ON " +
            "Issue" + "\n" + "BEGIN" + "\n" + "  DELETE FROM " +
            "IssueSettings" + " WHERE id=old.issuesettings_id;" + "\n" + "  DELETE FROM " +
            "TableOfContentsEntry" + " WHERE " +
            "issue_id" +
            "=old.id;" + "\n" + "  DELETE FROM " +
            "Page" + " WHERE " +
            "issue_id" +
            "=old.id;" + "\n" + "END;";

    public static final String CREATE_TRIGGER_TOOLBARBUTTON_DELETE = "CREATE TRIGGER delete_toolbarbutton AFTER DELETE ON " +
            "ToolbarButton" + "\n" + "BEGIN" + "\n" + "  DELETE FROM " +
            "ToolbarShareEntry" + " WHERE " +
            "toolbarbutton_id" +
            "=old.id;" + "\n" + "END;";

    /**
     * Removes the direct children of a deleted table of contents entry.
     */
    public static final String CREATE_TRIGGER_TOC_DELETE = "CREATE TRIGGER delete_toc AFTER DELETE ON " +
            "TableOfContentsEntry" + "\n" + "BEGIN" + "\n" + "  DELETE FROM " +
            "TableOfContentsEntry" + " WHERE " +
            "parent_id" +
            "=old.id;" + "\n" + "END;";

    public static final String CREATE_TRIGGER_PAGE_DELETE = "CREATE TRIGGER delete_page AFTER DELETE ON " +
            "Page" + "\n" + "BEGIN" + "\n" + "  DELETE FROM " +
            "Overlay" + " WHERE " +
            "page_id" +
            "=old.id;" + "\n" + "END;";

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create the
     * tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Tables must exist before the triggers below, because SQLite refuses a trigger on a
        // missing table.
        try {
            TableUtils.createTable(connectionSource, IssueSettings.class);
            TableUtils.createTable(connectionSource, Issue.class);
            TableUtils.createTable(connectionSource, Page.class);
            TableUtils.createTable(connectionSource, Overlay.class);
            TableUtils.createTable(connectionSource, TableOfContentsEntry.class);
            TableUtils.createTable(connectionSource, ToolbarButton.class);
            TableUtils.createTable(connectionSource, ToolbarShareEntry.class);
            TableUtils.createTable(connectionSource, IssueMeta.class);

            // Triggers cascade deletes to dependent rows
            db.execSQL(CREATE_TRIGGER_ISSUE_DELETE);
            // A SQLException from table creation skips all triggers. It is only logged, so the
            // database can then be left without cascades.
            db.execSQL(CREATE_TRIGGER_ISSUESETTINGS_DELETE);
            db.execSQL(CREATE_TRIGGER_TOOLBARBUTTON_DELETE);
            db.execSQL(CREATE_TRIGGER_TOC_DELETE);
            db.execSQL(CREATE_TRIGGER_PAGE_DELETE);

        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @SuppressWarnings("fallthrough")
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Only used for logging. The branch logic below works on the raw packed values.
        final int okmOld = getOkmPackedVersion(oldVersion);
        final int okmNew = getOkmPackedVersion(newVersion);

        Log.i(TAG, "onUpgrade() from " + okmOld + " to " + okmNew);

        int fromVer = oldVersion;

        // Migration steps are applied in sequence by falling through the cases. Each case raises
        // fromVer by one step.
        switch (fromVer) {
            case VER_OKM_INITIAL:
                // Adds the column in place so existing rows are kept.
                db.execSQL("ALTER TABLE issuemeta ADD COLUMN issueEdition VARCHAR(255)");
                fromVer++;
        }

        // When the step-by-step migration does not reach newVersion, all okm tables are dropped
        // and rebuilt, and their data is lost.
        if (fromVer != newVersion) {
            try {
                Log.e(TAG, "Recreating tables");
                // The true argument ignores errors for tables that do not exist.
                TableUtils.dropTable(connectionSource, IssueSettings.class, true);
                TableUtils.dropTable(connectionSource, Issue.class, true);
                TableUtils.dropTable(connectionSource, Page.class, true);
                TableUtils.dropTable(connectionSource, Overlay.class, true);
                TableUtils.dropTable(connectionSource, TableOfContentsEntry.class, true);
                TableUtils.dropTable(connectionSource, ToolbarButton.class, true);
                TableUtils.dropTable(connectionSource, ToolbarShareEntry.class, true);
                TableUtils.dropTable(connectionSource, IssueMeta.class, true);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            // Runs even if a drop failed. A table that still exists would then make its
            // createTable fail.
            onCreate(db, connectionSource);
        }

    }

    /**
     * Returns the Database Access Object (DAO) for the IssueMeta class. It will create it or just give the cached
     * value.
     */
    public IssueMetaDao getIssueMetaDao() throws SQLException {
        // Lazily creates the DAO and caches it for the life of the helper. There is no
        // synchronisation here.
        if (issueMetaDao == null) {
            issueMetaDao = new IssueMetaDaoImpl(getConnectionSource());
        }
        return issueMetaDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the IssueSettings class. It will create it or just give the cached
     * value.
     */
    public IssueSettingsDao getIssueSettingsDao() throws SQLException {
        if (issueSettingsDao == null) {
            issueSettingsDao = new IssueSettingsDaoImpl(getConnectionSource());
        }
        return issueSettingsDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the ToolbarButton class. It will create it or just give the cached
     * value.
     */
    public ToolbarButtonDao getToolbarButtonDao() throws SQLException {
        if (toolbarButtonDao == null) {
            toolbarButtonDao = new ToolbarButtonDaoImpl(getConnectionSource());
        }
        return toolbarButtonDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the Issue class. It will create it or just give the cached
     * value.
     */
    public IssueDao getIssueDao() throws SQLException {
        if (issueDao == null) {
            issueDao = new IssueDaoImpl(getConnectionSource());
        }
        return issueDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the Page class. It will create it or just give the cached
     * value.
     */
    public PageDao getPageDao() throws SQLException {
        if (pageDao == null) {
            pageDao = new PageDaoImpl(getConnectionSource());
        }
        return pageDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the Overlay class. It will create it or just give the cached
     * value.
     */
    public OverlayDao getOverlayDao() throws SQLException {
        if (overlayDao == null) {
            overlayDao = new OverlayDaoImpl(getConnectionSource());
        }
        return overlayDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the TableOfContentsEntry class. It will create it or just give the cached
     * value.
     */
    public TableOfContentsEntryDao getTableOfContentsEntryDao() throws SQLException {
        if (tableOfContentsEntryDao == null) {
            tableOfContentsEntryDao = new TableOfContentsEntryDaoImpl(getConnectionSource());
        }
        return tableOfContentsEntryDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the ToolbarShareEntry class. It will create it or just give the cached
     * value.
     */
    public ToolbarShareEntryDao getToolbarShareEntryDao() throws SQLException {
        if (toolbarShareEntryDao == null) {
            toolbarShareEntryDao = new ToolbarShareEntryDaoImpl(getConnectionSource());
        }
        return toolbarShareEntryDao;
    }
}
