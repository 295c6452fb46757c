/* Stand-in for the Go core's platform interface: what the core asks of the app, here its log lines. */
package com.lorvirio.libbox;

public interface PlatformInterface {
    void writeLog(String message);
}
