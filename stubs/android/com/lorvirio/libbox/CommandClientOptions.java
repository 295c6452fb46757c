/* Stand-in for the Go core's command client options; the status interval is in milliseconds. */
package com.lorvirio.libbox;

public final class CommandClientOptions {
    private int command;
    private long statusInterval = 1000;

    public int getCommand() { return command; }
    public void setCommand(int command) { this.command = command; }
    public long getStatusInterval() { return statusInterval; }
    public void setStatusInterval(long statusInterval) { this.statusInterval = statusInterval; }
}
