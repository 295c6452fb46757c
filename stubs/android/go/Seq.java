/*
 * Stand-in for the Go mobile runtime's go.Seq, which the Go core's Java classes call to track their Go
 * objects: here the objects live in the JVM, so there is nothing to track.
 */
package go;

public final class Seq {
    public interface Proxy {
        int incRefnum();
    }

    private Seq() {
    }

    public static void trackGoRef(int refnum, Proxy proxy) {
    }

    public static void incGoRef(int refnum, Proxy proxy) {
    }
}
