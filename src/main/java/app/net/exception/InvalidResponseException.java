/*
 * Checked exception type carrying nothing beyond what Exception provides.
 */
package app.net.exception;

public class InvalidResponseException extends Exception {
}
