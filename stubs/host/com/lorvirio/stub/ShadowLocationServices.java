/*
 * Stand-in for the device's Google Play services location, which Robolectric's device doesn't have
 * (registered in robolectric.properties). The fused client answers getLastLocation(), the one member
 * the app calls, with the device's newest last-known location from its LocationManager (null when it
 * has none), as a completed Task.
 */
package com.lorvirio.stub;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {
    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager manager = context.getSystemService(LocationManager.class);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(
            FusedLocationProviderClient.class.getClassLoader(),
            new Class<?>[] {FusedLocationProviderClient.class},
            (proxy, method, args) -> {
                // Any other call, even equals, hashCode or toString, throws here, unlike the real
                // client.
                if (!method.getName().equals("getLastLocation")) {
                    throw new UnsupportedOperationException(method.getName());
                }
                Location newest = null;
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
                return Tasks.forResult(newest);
            });
    }
}
