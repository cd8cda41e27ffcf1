/*
 * Checked exception that adds no fields, constructors or methods.
 */
package app.net.exception;

public class SendFailedException extends Exception {
}
