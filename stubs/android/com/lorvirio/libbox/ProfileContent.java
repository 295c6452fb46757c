/*
 * Stand-in for the Go core's shared profile: its fields, and encode(), which Libbox.decodeProfileContent
 * reads back.
 */
package com.lorvirio.libbox;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ProfileContent {
    private String name = "";
    private int type;
    private String config = "";
    private String remotePath = "";
    private boolean autoUpdate;
    private int autoUpdateInterval;
    private long lastUpdated;

    public byte[] encode() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream output = new DataOutputStream(bytes)) {
            byte[] configBytes = config.getBytes(StandardCharsets.UTF_8);
            output.writeInt(Libbox.PROFILE_CONTENT_VERSION);
            output.writeUTF(name);
            output.writeInt(type);
            output.writeInt(configBytes.length);
            output.write(configBytes);
            output.writeUTF(remotePath == null ? "" : remotePath);
            output.writeBoolean(autoUpdate);
            output.writeInt(autoUpdateInterval);
            output.writeLong(lastUpdated);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getConfig() { return config; }
    public void setConfig(String config) { this.config = config; }
    public String getRemotePath() { return remotePath; }
    public void setRemotePath(String remotePath) { this.remotePath = remotePath; }
    public boolean getAutoUpdate() { return autoUpdate; }
    public void setAutoUpdate(boolean autoUpdate) { this.autoUpdate = autoUpdate; }
    public int getAutoUpdateInterval() { return autoUpdateInterval; }
    public void setAutoUpdateInterval(int autoUpdateInterval) { this.autoUpdateInterval = autoUpdateInterval; }
    public long getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(long lastUpdated) { this.lastUpdated = lastUpdated; }
}
