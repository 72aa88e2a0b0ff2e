// Stand-in for the Google Maps projection: Web Mercator around the camera target, centred in the
// map view, at 256 pixels per world width at zoom 0 (bearing and tilt are not drawn).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double size = 256 * Math.pow(2, camera.zoom);
        double x = (worldX(location) - worldX(camera.target)) * size + width / 2.0;
        double y = (worldY(location) - worldY(camera.target)) * size + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private static double worldX(LatLng at) {
        return (at.longitude + 180) / 360;
    }

    private static double worldY(LatLng at) {
        double sin = Math.sin(Math.toRadians(at.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
