/*
 * Answers Geocoder calls during Robolectric runs, because @Implements(Geocoder.class) routes both
 * lookups here. Both lookups read one static list, which is built from the places.tsv classpath
 * resource when the class is first used. Neither lookup changes that list, so the calls can come
 * in any order.
 */
package com.renvebex.koshergator;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Stand-in for the phone's geocoder, which Robolectric lacks; robolectric.properties puts it under every run, the
 * start and the tests. It answers from places.tsv: a name finds the places whose names hold it (the exact one
 * first), or else those named in it (the first named first); a position finds the nearest place.
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {
    /**
     * The list is filled in a static initializer, so a read or parse failure surfaces as an
     * ExceptionInInitializerError the first time the class is used.
     */
    private static final List<Address> PLACES = read();

    private static List<Address> read() {
        List<Address> places = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlacesGeocoder.class.getResourceAsStream("/places.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Lines starting with # are skipped. Every other line needs at least five
                // tab-separated columns, in this order: name, country code, country name,
                // latitude, longitude.
                if (line.startsWith("#")) continue;
                String[] f = line.split("\t");
                Address a = new Address(Locale.getDefault());
                a.setFeatureName(f[0]);
                a.setAddressLine(0, f[0]);
                a.setCountryCode(f[1]);
                a.setCountryName(f[2]);
                a.setLatitude(Double.parseDouble(f[3]));
                a.setLongitude(Double.parseDouble(f[4]));
                places.add(a);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return places;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        String q = locationName.trim().toLowerCase(Locale.ROOT);
        // Boolean keys sort false before true, so the exact match (key false) leads. Stream.sorted
        // is stable here, so the other matches keep file order; for "london", "London" comes
        // before "East London".
        List<Address> found = PLACES.stream().filter(a -> a.getFeatureName().toLowerCase(Locale.ROOT).contains(q))
                .sorted(Comparator.comparing(a -> !a.getFeatureName().equalsIgnoreCase(q))).collect(Collectors.toList());
        // This fallback covers queries that are longer than any matching name. Results are ordered
        // by where each name starts in the query: "hendon, london" lists Hendon (index 0) before
        // London (index 8).
        if (found.isEmpty())
            found = PLACES.stream().filter(a -> q.contains(a.getFeatureName().toLowerCase(Locale.ROOT)))
                    .sorted(Comparator.comparingInt(a -> q.indexOf(a.getFeatureName().toLowerCase(Locale.ROOT)))).collect(Collectors.toList());
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // The longitude difference is scaled by the cosine of the query latitude, so at latitude
        // 60 one degree east counts as half a degree north. The resulting value is only used to
        // order places.
        return PLACES.stream().sorted(Comparator.comparing(a -> Math.hypot(a.getLatitude() - latitude,
                (a.getLongitude() - longitude) * Math.cos(Math.toRadians(latitude))))).limit(maxResults).collect(Collectors.toList());
    }
}
