// Stand-in for the xUtils library, written for this app: URL-encoded name=value lists, via Apache HttpClient.
package com.lidroid.xutils.http.client.util;

import org.apache.http.NameValuePair;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class URLEncodedUtils {

    public static String format(List<? extends NameValuePair> parameters, String encoding) {
        return org.apache.http.client.utils.URLEncodedUtils.format(parameters, encoding);
    }

    public static String format(List<? extends NameValuePair> parameters, Charset charset) {
        return format(parameters, charset.name());
    }

    /** Decodes a query string such as "a=1&b=x%20y" (UTF-8). */
    public static List<NameValuePair> parse(String query) {
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        org.apache.http.client.utils.URLEncodedUtils.parse(result, new Scanner(query), "UTF-8");
        return result;
    }
}
