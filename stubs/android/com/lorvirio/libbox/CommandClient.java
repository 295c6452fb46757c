/*
 * Stand-in for the Go core's command client: connects to the command server running in this process
 * and, for a status client, hands it the server's status at the asked interval.
 */
package com.lorvirio.libbox;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class CommandClient {
    private final CommandClientHandler handler;
    private final CommandClientOptions options;
    private CommandServer server;
    private ScheduledExecutorService timer;

    CommandClient(CommandClientHandler handler, CommandClientOptions options) {
        this.handler = handler;
        this.options = options;
    }

    public synchronized void connect() throws Exception {
        CommandServer current = CommandServer.running();
        if (current == null) {
            throw new Exception("dial command server: service is not running");
        }
        server = current;
        server.add(this);
        handler.connected();
        if (options.getCommand() == Libbox.CommandStatus) {
            timer = Executors.newSingleThreadScheduledExecutor();
            // This stub reads the interval as milliseconds, whereas the Go core reads
            // statusInterval as nanoseconds. A value chosen for one therefore gives a different
            // period in the other.
            timer.scheduleAtFixedRate(() -> handler.writeStatus(current.status()), 0,
                    options.getStatusInterval(), TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void disconnect() {
        stop();
    }

    synchronized void serverClosed() {
        if (stop()) {
            handler.disconnected("service closed");
        }
    }

    private boolean stop() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
        if (server == null) {
            return false;
        }
        server.remove(this);
        server = null;
        return true;
    }
}
