/*
 * A no-argument callback whose invoke may throw any checked exception.
 */
package com.lorvirio.libbox;

public interface Func {
    public void invoke() throws Exception;
}
