/*
 * Wraps a service object that lives on the Go side of a go.Seq bridge, holding only the integer
 * refnum that identifies it; every control method is a native call on that object. The public
 * constructor asks the native side for a new object, while the package-private one adopts an
 * existing refnum, and both register this proxy with Seq.
 */
package com.lorvirio.libbox;

import go.Seq;

import java.util.Arrays;

public final class BoxService implements Seq.Proxy {
    static {
        // Runs once when the class first loads, before any constructor or native method can run.
        Libbox.touch();
    }

    public final int refnum;

    @Override
    public final int incRefnum() {
        // Counts one more reference to the Go object for this proxy, then returns the same refnum.
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    BoxService(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public BoxService() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public native void close() throws Exception;

    public native boolean needWIFIState();

    public native void pause();

    public native void resetNetwork();

    public native void start() throws Exception;

    public native void wake();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof BoxService)) {
            return false;
        }
        BoxService that = (BoxService)o;
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BoxService").append("{");
        return b.append("}").toString();
    }
}
