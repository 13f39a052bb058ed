package de.galvetix.hornbach;

/**
 * The catalog update list's locations, beside what OKMConfiguration supplies.
 */
public interface ExtendedConfiguration {

    String getUpdatesPlistUrl();

    String getUpdatesPlistLocalPath();
}
