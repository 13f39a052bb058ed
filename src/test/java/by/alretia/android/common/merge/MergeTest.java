/*
 * Checks Merge.merge with a strategy that only records its callbacks, merging old items 1:a and
 * 2:b with new items 2:B and 3:c.
 */
package by.alretia.android.common.merge;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MergeTest {

    @Test
    public void addsUpdatesAndRemoves() {
        final List<String> calls = new ArrayList<String>();
        // Items are "id:value"; the id is the part before the colon.
        Merge.merge(Arrays.asList("1:a", "2:b"), Arrays.asList("2:B", "3:c"), new MergeStrategy<String, String>() {
            @Override
            public boolean equalsById(String oldObject, String newObject) {
                return oldObject.split(":")[0].equals(newObject.split(":")[0]);
            }

            @Override
            public void update(String oldObject, String newObject) {
                calls.add("update " + oldObject + "->" + newObject);
            }

            @Override
            public void add(String newObject) {
                calls.add("add " + newObject);
            }

            @Override
            public void remove(String oldObject) {
                calls.add("remove " + oldObject);
            }
        });

        // Id 2 is in both lists and is updated, id 3 is only in the new one and is added, id 1 is
        // only in the old one and is removed; the assertion also fixes the order of the calls.
        assertEquals(Arrays.asList("update 2:b->2:B", "add 3:c", "remove 1:a"), calls);
    }
}
