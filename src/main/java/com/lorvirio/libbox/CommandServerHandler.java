/*
 * Hooks for reading and toggling system proxy state, reloading the service, and post-close
 * handling.
 */
package com.lorvirio.libbox;

public interface CommandServerHandler {
    public SystemProxyStatus getSystemProxyStatus();

    public void postServiceClose();

    public void serviceReload() throws Exception;

    public void setSystemProxyEnabled(boolean isEnabled) throws Exception;
}
