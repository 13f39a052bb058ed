/*
 * Looks up and changes pages through ORMLite's query builder: one page of an issue by its number,
 * all bookmarked pages, and bookmarked pages whose text contains a substring. isBookmark and
 * deleteBookmark both go through findByNumber, so they act on the first matching row and treat a
 * missing page as nothing to do.
 */
package de.galvetix.okm.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import de.galvetix.okm.db.entities.Issue;
import de.galvetix.okm.db.entities.Page;

import java.sql.SQLException;
import java.util.List;

public class PageDaoImpl extends BaseDaoImpl<Page, Integer> implements PageDao {

    public PageDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Page.class);
    }

    @Override
    public Page findByNumber(Issue issue, int number) throws SQLException {
        QueryBuilder<Page, Integer> query = this.queryBuilder();
        query.where().eq("issue_id", issue.getId()).and().eq("number", number);
        // queryForFirst yields null when the issue has no page with this number.
        return queryForFirst(query.prepare());
    }

    @Override
    public List<Page> findBookmarks() throws SQLException {
        QueryBuilder<Page, Integer> query = this.queryBuilder();
        query.where().eq("bookmark", true);
        return query(query.prepare());
    }

    @Override
    public List<Page> findBookmarksContain(String str) throws SQLException {
        QueryBuilder<Page, Integer> query = this.queryBuilder();
        // The pattern is bound through a SelectArg instead of being written into the SQL text; a %
        // or _ inside str still acts as a LIKE wildcard.
        query.where().eq("bookmark", true).and().like("text", new SelectArg("%" + str + "%"));
        return query(query.prepare());
    }

    @Override
    public boolean isBookmark(Issue issue, int number) throws SQLException {
        Page page = findByNumber(issue, number);
        // A missing page counts as not bookmarked.
        return page != null && page.isBookmark();
    }

    @Override
    public void deleteBookmark(Issue issue, int number) throws SQLException {
        Page page = findByNumber(issue, number);
        // Only the flag is cleared and the page row stays; an unknown number is ignored.
        if (page != null) {
            page.setBookmark(false);
            update(page);
        }
    }
}
