// Stand-in for a marker on the Google Maps map; the stand-in map shows no info windows.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final String title;
    private final String snippet;
    private LatLng position;

    /** map: the markers of the map this one is on. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        title = options.title;
        snippet = options.snippet;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isInfoWindowShown() {
        return false;
    }

    public void remove() {
        map.remove(this);
    }
}
