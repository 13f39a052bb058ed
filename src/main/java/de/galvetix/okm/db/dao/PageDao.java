/*
 * ORMLite Page DAO extended with a lookup by issue and page number and with bookmark queries:
 * listing all bookmarks, filtering them by a string, checking one page and clearing its bookmark.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.Dao;

import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.Page;

import java.sql.SQLException;
import java.util.List;

public interface PageDao extends Dao<Page, Integer> {

    Page findByNumber(Issue issue, int number) throws SQLException;

    List<Page> findBookmarks() throws SQLException;

    List<Page> findBookmarksContain(String str) throws SQLException;

    boolean isBookmark(Issue issue, int number) throws SQLException;

    void deleteBookmark(Issue issue, int number) throws SQLException;
}
