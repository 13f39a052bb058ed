package by.alretia.android.common.merge;

/**
 * What Merge does with the items of an old and a new list.
 */
public interface MergeStrategy<O, N> {

    boolean equalsById(O oldObject, N newObject);

    void update(O oldObject, N newObject);

    void add(N newObject);

    void remove(O oldObject);

}
