/* Stand-in for the Go core's outbound group iterator. */
package com.lorvirio.libbox;

public interface OutboundGroupIterator {
    boolean hasNext();

    OutboundGroup next();
}
