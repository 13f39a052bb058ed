package de.galvetix.okm.util;

public final class PageNumberUtil {

    private PageNumberUtil() {
    }

    /**
     * Maps single pages to spreads: 1 and 2 go to 1, 3 and 4 to 2; 0 maps to 0.
     */
    public static int toDoublePageNumber(int singlePageNumber) {
        return (singlePageNumber + 1) / 2;
    }

    public static int toSinglePageNumber(int doublePageNumber) {
        return toSinglePageNumber(doublePageNumber, false);
    }

    /**
     * Gives the first single page of a spread: 3 gives 5. Spread 0 gives -1, which is clamped to 0
     * unless negative numbers are accepted.
     */
    public static int toSinglePageNumber(int doublePageNumber, boolean acceptNegativePageNumber) {
        int singlePageNumber = doublePageNumber * 2 - 1;
        if (!acceptNegativePageNumber) {
            singlePageNumber = singlePageNumber < 0 ? 0 : singlePageNumber;
        }
        return singlePageNumber;
    }

    /**
     * Returns the number of spreads needed for the page count, the first page standing alone: 5
     * pages gives 3 and 4 gives 3 too; a count of 0 gives 0.
     */
    public static int toDoublePageCount(int singlePageCount) {
        return ((singlePageCount - 1) / 2) + 1 + (singlePageCount - 1) % 2;
    }
}
