/*
 * Request builder: set method, URL, headers, user agent and a byte or string body, then execute to
 * get an HTTPResponse.
 */
package com.lorvirio.libbox;

public interface HTTPRequest {
    public HTTPResponse execute() throws Exception;

    public void randomUserAgent();

    public void setContent(byte[] content);

    public void setContentString(String content);

    public void setHeader(String key, String value);

    public void setMethod(String method);

    public void setURL(String link) throws Exception;

    public void setUserAgent(String userAgent);
}
