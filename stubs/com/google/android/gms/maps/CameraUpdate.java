// Stand-in for the Google Maps Android API (a renderer that can't be had here): not the real library.
// A camera move: a target and, for the zooming factories, a zoom level (null keeps the zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
