/*
 * Gives the response body as bytes, as a string, or written to a path.
 */
package com.lorvirio.libbox;

public interface HTTPResponse {
    public byte[] getContent() throws Exception;

    public String getContentString() throws Exception;

    public void writeTo(String path) throws Exception;
}
