/*
 * Copies a list into a set that keeps first-seen order and drops duplicates.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CollectionUtils {
    public static <T> Set<T> toSet(List<T> items) {
        return new LinkedHashSet<>(items);
    }
}
