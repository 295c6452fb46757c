/* Stand-in for the Go core's outbound group iterator; the app only names the type. */
package com.lorvirio.libbox;

public interface OutboundGroupIterator {
}
