package de.galvetix.hornbach.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A postal code with its town and coordinates, read from the bundled geodata database.
 */
@DatabaseTable(tableName = "geodata")
public class LocationEntity {

    /**
     * Kept as text, so a zip code with a leading zero keeps it.
     */
    @DatabaseField(columnName = "plz")
    private String zipCode;

    @DatabaseField(columnName = "stadt")
    private String city;

    @DatabaseField(columnName = "lat")
    private double latitude;

    /**
     * The column is named "long", while the Java field is longitude.
     */
    @DatabaseField(columnName = "long")
    private double longitude;

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * "zip city", as the search field shows it and compares it with the typed text.
     */
    @Override
    public String toString() {
        // A null city prints as "null", e.g. "10115 null".
        return zipCode + " " + city;
    }
}
