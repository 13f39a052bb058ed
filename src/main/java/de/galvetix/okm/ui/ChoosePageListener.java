package de.galvetix.okm.ui;

/**
 * Told which page the user chose (the stored, zero-based page number).
 */
public interface ChoosePageListener {

    /**
     * pageNumber counts from zero; it is not the printed page number.
     */
    void onPageChoose(int pageNumber);
}
