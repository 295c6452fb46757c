/*
 * Receives the name and index of the new default network interface.
 */
package com.lorvirio.libbox;

public interface InterfaceUpdateListener {
    public void updateDefaultInterface(String interfaceName, int interfaceIndex);
}
