// Stand-in for the xUtils library, written for this app: the request methods HttpUtils sends.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod { GET, POST, PUT }
}
