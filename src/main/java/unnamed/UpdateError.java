/*
 * An empty subclass of AppException that adds no fields or behavior.
 */
package unnamed;

public final class UpdateError extends AppException {}
