/*
 * Checked exception with no fields or constructors of its own.
 */
package app.net.exception;

public class ConnectionFailedException extends Exception {
}
