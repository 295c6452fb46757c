/* Stand-in for the Go core's system proxy status. */
package com.lorvirio.libbox;

public final class SystemProxyStatus {
    private boolean available;
    private boolean enabled;

    public boolean getAvailable() { return available; }
    public void setAvailable(boolean available) { this.available = available; }
    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
