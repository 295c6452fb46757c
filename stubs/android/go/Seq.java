/*
 * Stand-in for the Go mobile runtime's go.Seq, which the Go core's Java classes use to track their Go
 * objects: here the objects live in the JVM, so a reference is kept by its number only.
 */
package go;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Seq {
    private static final Map<Integer, Proxy> references = new ConcurrentHashMap<>();

    public interface Proxy {
        int incRefnum();
    }

    private Seq() {
    }

    public static void trackGoRef(int refnum, Proxy proxy) {
        references.put(refnum, proxy);
    }

    public static void incGoRef(int refnum, Proxy proxy) {
        references.put(refnum, proxy);
    }
}
