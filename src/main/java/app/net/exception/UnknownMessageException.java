/*
 * Checked exception subclass whose body is empty, adding nothing further.
 */
package app.net.exception;

public class UnknownMessageException extends Exception {
}
