/*
 * HTTP client contract: TLS variants, SHA-256 pinning, keep-alive, a SOCKS5 port, and newRequest.
 */
package com.lorvirio.libbox;

public interface HTTPClient {
    public void close();

    public void keepAlive();

    public void modernTLS();

    public HTTPRequest newRequest();

    public void pinnedSHA256(String sumHex);

    public void pinnedTLS12();

    public void restrictedTLS();

    public void trySocks5(int port);
}
