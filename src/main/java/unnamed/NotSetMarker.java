/*
 * Holds one shared instance, INSTANCE; the private constructor allows no others.
 */
package unnamed;

public final class NotSetMarker {
    public static final NotSetMarker INSTANCE = new NotSetMarker();

    private NotSetMarker() {}
}
