/*
 * Immutable coordinate pair. It is Serializable so it can travel as a serializable extra, which is
 * how StoresMapActivity reads it from its launching intent.
 */
package de.galvetix.hornbach.stores;

import java.io.Serializable;

/**
 * A geographic position; travels in intents and fragment arguments.
 */
public class LocationPoint implements Serializable {

    /**
     * A fixed version keeps serialized instances readable while the two fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;

    public LocationPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
