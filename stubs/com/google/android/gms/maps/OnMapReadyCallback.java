// Stand-in for the Google Maps Android API (a renderer that can't be had here): not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
