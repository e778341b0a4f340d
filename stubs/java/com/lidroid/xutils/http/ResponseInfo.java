// Stand-in for the xUtils library, written for this app: the body (String) or downloaded File, and the headers.
package com.lidroid.xutils.http;

import org.apache.http.Header;

public class ResponseInfo<T> {

    public final T result;
    private final Header[] headers;

    public ResponseInfo(Header[] headers, T result) {
        this.headers = headers;
        this.result = result;
    }

    /** The last header of that name, or null (always null for a cached response). */
    public Header getLastHeader(String name) {
        for (int i = headers.length - 1; i >= 0; i--) {
            if (headers[i].getName().equalsIgnoreCase(name)) return headers[i];
        }
        return null;
    }
}
