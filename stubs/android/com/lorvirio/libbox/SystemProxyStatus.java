/* Stand-in for the Go core's system proxy status; the app only names the type. */
package com.lorvirio.libbox;

public final class SystemProxyStatus {
}
