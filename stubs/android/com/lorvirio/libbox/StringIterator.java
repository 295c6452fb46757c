/* Stand-in for the Go core's string iterator. */
package com.lorvirio.libbox;

public interface StringIterator {
    boolean hasNext();

    String next();
}
