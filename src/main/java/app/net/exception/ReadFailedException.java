/*
 * Checked exception with only Exception's default behaviour and no extra state.
 */
package app.net.exception;

public class ReadFailedException extends Exception {
}
