/* Stand-in for Google Play services maps (stubs/, named in the README): the served library draws through the Play services app, which no machine here has. Only what the app calls, plus getters that show what the map holds. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Where the camera is told to go: a point, an area or a zoom level. */
public final class CameraUpdate {
    public final LatLng target;
    public final LatLngBounds bounds;
    public final float zoom;

    CameraUpdate(LatLng target, LatLngBounds bounds, float zoom) {
        this.target = target;
        this.bounds = bounds;
        this.zoom = zoom;
    }
}
