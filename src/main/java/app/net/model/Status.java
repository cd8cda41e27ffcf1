/*
 * Status code holder that is equal to and hashed by its code alone.
 */
package app.net.model;

public class Status {
    public int code;

    @Override
    public boolean equals(Object other) {
        return other instanceof Status && ((Status) other).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
