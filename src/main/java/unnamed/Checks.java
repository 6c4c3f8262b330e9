package unnamed;

public final class Checks {
    /** Kotlin's require / requireNotNull: throws IllegalArgumentException with the message. */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
