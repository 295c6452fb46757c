/*
 * Callbacks through which an implementer receives connection events, log text, status messages,
 * outbound group lists and mode changes; every method returns nothing.
 */
package com.lorvirio.libbox;

public interface CommandClientHandler {
    public void clearLog();

    public void connected();

    public void disconnected(String message);

    public void initializeClashMode(StringIterator modeList, String currentMode);

    public void updateClashMode(String newMode);

    public void writeGroups(OutboundGroupIterator groups);

    public void writeLog(String message);

    public void writeStatus(StatusMessage message);
}
