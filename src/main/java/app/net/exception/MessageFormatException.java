/*
 * Checked exception the Message decoders throw when the bytes run out.
 */
package app.net.exception;

public class MessageFormatException extends Exception {
}
