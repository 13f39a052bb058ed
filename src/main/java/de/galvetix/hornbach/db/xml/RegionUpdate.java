/*
 * Holds one region's available update: id, type, zip URL and region key. The Parcel constructor
 * reads four strings in the order id, type, zipUrl, regionKey, so whatever writes the parcel must
 * use the same order.
 */
package de.galvetix.hornbach.db.xml;

import android.os.Parcel;

public class RegionUpdate {
    private String id;
    private String type;
    private String zipUrl;
    private String regionKey;

    /**
     * The other three fields stay null until the parser sets them.
     */
    public RegionUpdate(String regionKey) {
        this.regionKey = regionKey;
    }

    public RegionUpdate(Parcel source) {
        this.id = source.readString();
        this.type = source.readString();
        this.zipUrl = source.readString();
        this.regionKey = source.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getRegionKey() {
        return regionKey;
    }

    public void setRegionKey(String regionKey) {
        this.regionKey = regionKey;
    }

}
