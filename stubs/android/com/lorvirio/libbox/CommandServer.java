/*
 * Stand-in for the Go core's command server, in process: one runs at a time, and it sends the running
 * service's status (this process's memory and threads; no traffic passes through the stand-in) to the
 * status clients connected to it.
 */
package com.lorvirio.libbox;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommandServer {
    private static CommandServer running;

    private final List<CommandClient> clients = new CopyOnWriteArrayList<>();
    private volatile BoxService service;

    static synchronized CommandServer running() {
        return running;
    }

    public void start() throws Exception {
        synchronized (CommandServer.class) {
            if (running != null) {
                throw new Exception("command server already running");
            }
            running = this;
        }
    }

    public void close() {
        synchronized (CommandServer.class) {
            if (running == this) {
                running = null;
            }
        }
        for (CommandClient client : clients) {
            client.serverClosed();
        }
        clients.clear();
    }

    public void setService(BoxService service) {
        this.service = service;
    }

    void add(CommandClient client) {
        clients.add(client);
    }

    void remove(CommandClient client) {
        clients.remove(client);
    }

    StatusMessage status() {
        Runtime runtime = Runtime.getRuntime();
        BoxService current = service;
        Libbox.Service state = current == null ? null : Libbox.service(current.refnum);
        return new StatusMessage(runtime.totalMemory() - runtime.freeMemory(), Thread.activeCount(),
                state != null && state.running);
    }
}
