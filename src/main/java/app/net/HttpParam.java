/*
 * Holds one name and value pair; encoded chooses addHeader or header in MediaHelper.buildRequest.
 */
package app.net;

public final class HttpParam {
    public boolean encoded;
    public String name;
    public String value;
}
