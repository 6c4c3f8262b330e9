/*
 * An unchecked exception that adds no state or behaviour to RuntimeException.
 */
package unnamed;

public class AppException extends RuntimeException {}
