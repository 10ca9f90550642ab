/*
 * Holds one string in a public final field that cannot be reassigned after construction.
 */
package app.log;

public final class StringKey {

    public final String value;

    public StringKey(String value) {
        this.value = value;
    }

}
