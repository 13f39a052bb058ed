/*
 * Maps the region codes "S" and "N" to enum values; any other code yields null.
 */
package de.galvetix.hornbach.db.masterdata;

public enum RegionEnum {
    SOUTH, NORTH;

    public static RegionEnum getRegionByString(String region) {
        return region.equals("S") ? SOUTH : region.equals("N") ? NORTH : null;
    }
}
