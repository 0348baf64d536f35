// Stand-in for Google Play services' FusedLocationProviderClient: answers with the static deviceLocation
// (null by default: the device has no fix), on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    /** The location this device reports; null means no fix. */
    public static Location deviceLocation = null;

    FusedLocationProviderClient(Context context) {}

    public Task<Location> getLastLocation() {
        Task<Location> task = new Task<>();
        task.complete(deviceLocation, null);
        return task;
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        Task<Location> task = new Task<>();
        task.complete(token != null && token.isCancellationRequested() ? null : deviceLocation, null);
        return task;
    }
}
