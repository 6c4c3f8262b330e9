package unnamed;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CollectionUtils {
    public static <T> Set<T> toSet(List<T> items) {
        return new LinkedHashSet<>(items);
    }

    /** The items joined by separator. */
    public static <T> String joinToString(Iterable<T> items, CharSequence separator) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (T item : items) {
            if (!first) {
                builder.append(separator);
            }
            first = false;
            builder.append(item);
        }
        return builder.toString();
    }
}
