/* Stand-in for the Go core's status report, as the command server sends it to status clients. */
package com.lorvirio.libbox;

public final class StatusMessage {
    private long memory;
    private int goroutines;
    /**
     * These fields are never set in this stub, so they read zero; the Go core reports real
     * connection and traffic counts.
     */
    private int connectionsIn;
    private int connectionsOut;
    private boolean trafficAvailable;
    private long uplink;
    private long downlink;
    private long uplinkTotal;
    private long downlinkTotal;

    StatusMessage(long memory, int goroutines, boolean trafficAvailable) {
        this.memory = memory;
        this.goroutines = goroutines;
        this.trafficAvailable = trafficAvailable;
    }

    public long getMemory() { return memory; }
    public int getGoroutines() { return goroutines; }
    public int getConnectionsIn() { return connectionsIn; }
    public int getConnectionsOut() { return connectionsOut; }
    public boolean getTrafficAvailable() { return trafficAvailable; }
    public long getUplink() { return uplink; }
    public long getDownlink() { return downlink; }
    public long getUplinkTotal() { return uplinkTotal; }
    public long getDownlinkTotal() { return downlinkTotal; }
}
