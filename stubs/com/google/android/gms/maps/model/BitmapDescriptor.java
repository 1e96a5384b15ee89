// Stand-in for the Google Maps Android API (a renderer that can't be had here): not the real library.
// A marker icon; the stand-in keeps only the default marker's hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
