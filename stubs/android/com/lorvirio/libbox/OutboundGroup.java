/* Stand-in for the Go core's outbound group. */
package com.lorvirio.libbox;

public final class OutboundGroup {
    private String tag;

    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
}
