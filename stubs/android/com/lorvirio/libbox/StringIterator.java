/* Stand-in for the Go core's string iterator; the app only names the type. */
package com.lorvirio.libbox;

public interface StringIterator {
}
