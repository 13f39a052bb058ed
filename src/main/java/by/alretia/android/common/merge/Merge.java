package by.alretia.android.common.merge;

import java.util.Collection;

public class Merge {

    private Merge() {
    }

    /**
     * A new item with an old one equal by id updates it, one without is added; an old item with no
     * new match is removed.
     */
    public static <O, N> void merge(Collection<O> oldItems, Collection<N> newItems, MergeStrategy<O, N> strategy) {
        for (N newItem : newItems) {
            O match = null;
            for (O oldItem : oldItems) {
                if (strategy.equalsById(oldItem, newItem)) {
                    match = oldItem;
                    break;
                }
            }
            if (match != null) {
                strategy.update(match, newItem);
            } else {
                strategy.add(newItem);
            }
        }
        for (O oldItem : oldItems) {
            boolean found = false;
            for (N newItem : newItems) {
                if (strategy.equalsById(oldItem, newItem)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                strategy.remove(oldItem);
            }
        }
    }

}
