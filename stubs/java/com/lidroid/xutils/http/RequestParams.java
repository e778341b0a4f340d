// Stand-in for the xUtils library, written for this app: headers, query and body of a request.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final List<Header> headers = new ArrayList<Header>();
    private List<NameValuePair> queryStringParams;
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    private HttpEntity bodyEntity;
    private String contentType;

    /** Sets a header, replacing one of the same name. */
    public void setHeader(String name, String value) {
        for (Iterator<Header> it = headers.iterator(); it.hasNext(); ) {
            if (it.next().getName().equalsIgnoreCase(name)) it.remove();
        }
        headers.add(new BasicHeader(name, value));
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public void addQueryStringParameter(String name, String value) {
        if (queryStringParams == null) queryStringParams = new ArrayList<NameValuePair>();
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    /** Null until a query parameter is added. */
    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /** A body sent as is, in place of the body parameters. */
    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * The body: the entity set, else a multipart form when files were added, else a URL-encoded
     * form, else null.
     */
    public HttpEntity getEntity() throws UnsupportedEncodingException {
        if (bodyEntity != null) return bodyEntity;
        if (!fileParams.isEmpty()) {
            Charset utf8 = Charset.forName("UTF-8");
            MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
            for (NameValuePair pair : bodyParams) {
                multipart.addPart(pair.getName(), new StringBody(pair.getValue() == null ? "" : pair.getValue(), utf8));
            }
            for (Map.Entry<String, File> file : fileParams.entrySet()) {
                multipart.addPart(file.getKey(), new FileBody(file.getValue()));
            }
            return multipart;
        }
        return bodyParams.isEmpty() ? null : new UrlEncodedFormEntity(bodyParams, "UTF-8");
    }
}
