/*
 * Describes one HTTP call: a URL, a method code, refresh and sync flags, and an optional list of
 * HttpParam pairs that MediaHelper.buildRequest turns into headers.
 */
package app.net;

import android.text.TextUtils;

import java.util.LinkedList;

public final class HttpRequest {
    public LinkedList params;
    public String url;
    public int method;
    public boolean forceRefresh;
    /** Run the request on the calling thread (ImageLoadThread) rather than enqueued. */
    public boolean sync;

    /**
     * The list is created on first use. Every pair added here has encoded set, so buildRequest
     * adds it with addHeader and repeated names are kept.
     */
    public final void addParam(String name, String value) {
        if (null == this.params) {
            this.params = new LinkedList();
        }
        HttpParam parameter = new HttpParam();
        parameter.encoded = true;
        parameter.name = name;
        parameter.value = value;
        this.params.add(parameter);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(null))
            sb.append("id=").append((String) null);
        // Parts are joined with no separator, so a url of x and method 0 give url=xmethod=0.
        sb.append("url=").append(url);
        sb.append("method=").append(method);
        return sb.toString();
    }
}
