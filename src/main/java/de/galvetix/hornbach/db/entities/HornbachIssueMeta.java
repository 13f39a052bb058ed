/*
 * Persisted issue metadata that adds a region string column, filled straight from the feed, to the
 * inherited IssueMeta fields through ORMLite.
 */
package de.galvetix.hornbach.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.galvetix.okm.db.entities.IssueMeta;

@DatabaseTable
public class HornbachIssueMeta extends IssueMeta {

    private static final long serialVersionUID = -9142733007840319540L;

    @DatabaseField
    private String region;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
