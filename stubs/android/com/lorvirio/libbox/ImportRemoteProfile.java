/* Stand-in for the Go core's parsed remote profile import link. */
package com.lorvirio.libbox;

public final class ImportRemoteProfile {
    private String name;
    private String host;
    private String url;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getURL() { return url; }
    public void setURL(String url) { this.url = url; }
}
