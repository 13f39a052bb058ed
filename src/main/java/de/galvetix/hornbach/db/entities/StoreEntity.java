package de.galvetix.hornbach.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A store from the bundled stores database. Its opening hours (columns mo_von ... sa_bis) are read
 * by StoreDaoImpl with raw SQL into the three time strings, which, like the distance, are not
 * stored.
 */
@DatabaseTable(tableName = "store")
public class StoreEntity implements Serializable {

    /**
     * Fixed value, so serialized instances stay readable after compatible changes to the class.
     * Changing it makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = 2209613824745161432L;

    /**
     * The database assigns the id on insert, so a newly constructed entity holds 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField(columnName = "strasse")
    private String street;

    @DatabaseField(columnName = "plz")
    private String zipCode;

    @DatabaseField(columnName = "stadt")
    private String city;

    @DatabaseField(columnName = "lat")
    private double latitude;

    @DatabaseField(columnName = "long")
    private double longitude;

    @DatabaseField(columnName = "telefon")
    private String phone;

    @DatabaseField
    private String telefax;

    /**
     * The direct-dial suffixes of phone and fax, e.g. "-250-299"; empty when there are none.
     */
    @DatabaseField
    private String durchwahl;

    @DatabaseField
    private String email;

    /**
     * The region key that HornbachIssueMeta.region holds ("N" or "S").
     */
    @DatabaseField
    private String region;

    @DatabaseField
    private int marktnummer;

    /**
     * Kilometres from the searched location.
     */
    private float distance;

    /**
     * The three time strings stay null until their setters run after loading. Like distance, they
     * travel with serialization.
     */
    private String timeMondayFriday;

    private String timeFriday;

    private String timeSaturday;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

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

    public String getPhone() {
        return phone;
    }

    public String getTelefax() {
        return telefax;
    }

    public String getDurchwahl() {
        return durchwahl;
    }

    public String getEmail() {
        return email;
    }

    public String getRegion() {
        return region;
    }

    public int getMarktnummer() {
        return marktnummer;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getTimeMondayFriday() {
        return timeMondayFriday;
    }

    public void setTimeMondayFriday(String timeMondayFriday) {
        this.timeMondayFriday = timeMondayFriday;
    }

    public String getTimeFriday() {
        return timeFriday;
    }

    public void setTimeFriday(String timeFriday) {
        this.timeFriday = timeFriday;
    }

    public String getTimeSaturday() {
        return timeSaturday;
    }

    public void setTimeSaturday(String timeSaturday) {
        this.timeSaturday = timeSaturday;
    }
}
