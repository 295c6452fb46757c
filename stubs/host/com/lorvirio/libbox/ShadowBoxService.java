/*
 * Part of the Go core stand-in: gives the native methods of the first commit's BoxService.java their
 * behaviour under Robolectric (registered in robolectric.properties), since no JNI library exists
 * here. Starting marks the service running in Libbox and sends its log line; no tunnel is made.
 */
package com.lorvirio.libbox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(BoxService.class)
public class ShadowBoxService {
    @RealObject
    private BoxService realObject;

    @Implementation
    protected static int __New() {
        return Libbox.newRefnum();
    }

    @Implementation
    public void start() throws Exception {
        Libbox.Service service = Libbox.service(realObject.refnum);
        if (service == null) {
            throw new Exception("service has no config");
        }
        service.running = true;
        org.json.JSONArray outbounds = service.config.optJSONArray("outbounds");
        service.platform.writeLog("started with " + (outbounds == null ? 0 : outbounds.length()) + " outbounds");
    }

    @Implementation
    public void close() {
        Libbox.Service service = Libbox.service(realObject.refnum);
        if (service != null && service.running) {
            service.running = false;
            service.platform.writeLog("closed");
        }
    }

    @Implementation
    public boolean needWIFIState() {
        return false;
    }
}
