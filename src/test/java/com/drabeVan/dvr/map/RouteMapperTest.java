/*
 * Drives RouteMapper against a GoogleMap whose delegate is a recording dynamic proxy, so no real
 * map or Play services are needed. Each map call lands in the calls list; polylines() then pulls
 * out the PolylineOptions passed to addPolyline. Parsing runs on the mapper's own reader, so
 * parsed() polls mapper.points until the three fixes of route.nmea appear. The tests then check
 * the parsed fixes, which routes are drawn and in what colour, and how far drawRoute gets before
 * it needs a camera update.
 */
package com.drabeVan.dvr.map;

import static org.junit.Assert.*;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteMapperTest {
    /** Calls the map made on the host's part of the map: method name and first argument. */
    private final List<Object[]> calls = new ArrayList<>();

    private Object host(Class<?> type) {
        // Every method on the proxied interface is recorded by name with only its first argument,
        // or null when the call has no arguments.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(new Object[]{method.getName(), args == null ? null : args[0]});
            Class<?> r = method.getReturnType();
            // getCameraPosition always answers with a fixed position at 22.5, 114 and zoom 15, so
            // code that reads the camera gets a usable value.
            if (r == CameraPosition.class) {
                return CameraPosition.fromLatLngZoom(new LatLng(22.5, 114), 15);
            }
            // Interface return types, such as map objects handed back by add calls, get another
            // recording proxy, so their calls land in the same list.
            if (r.isInterface()) {
                return host(r);
            }
            // A one-element array of a primitive type starts at its zero value, so this returns 0,
            // false and so on. Objects and void get null.
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    private RouteMapper mapper() {
        // The second constructor argument is passed as null in every test.
        return new RouteMapper(RuntimeEnvironment.getApplication(), null,
                new GoogleMap((IGoogleMapDelegate) host(IGoogleMapDelegate.class)));
    }

    /**
     * Returns the options of every addPolyline call in call order, so index 0 is the first
     * polyline drawn.
     */
    private List<PolylineOptions> polylines() {
        List<PolylineOptions> lines = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals("addPolyline")) {
                lines.add((PolylineOptions) call[1]);
            }
        }
        return lines;
    }

    /** Waits for the mapper's reader to parse the three fixes of the route. */
    private static RouteMapper parsed(RouteMapper mapper) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 s). It returns even if fewer than three
        // points arrived, leaving the caller's assertions to fail.
        for (int i = 0; i < 100 && mapper.points.size() < 3; i++) {
            Thread.sleep(50);
        }
        return mapper;
    }

    /** A mapper that loaded the track file assets/route.nmea (three fixes going north). */
    private RouteMapper loaded() throws Exception {
        RouteMapper mapper = mapper();
        // Resolves the resource on the test classpath to a plain filesystem path, because
        // loadNmeaFile takes a path.
        mapper.loadNmeaFile(new File(getClass().getResource("/assets/route.nmea").toURI()).getPath());
        return parsed(mapper);
    }

    @Test
    public void loadsTheNamedNmeaAsset() throws Exception {
        RouteMapper mapper = mapper();
        // The same fixture, loaded by asset name instead of by path, must yield the same three
        // points.
        mapper.loadNmeaAsset("route.nmea");
        assertEquals(3, parsed(mapper).points.size());
        assertEquals(22.52, mapper.points.get(2).latitude, 1e-6);
    }

    @Test
    public void loadsNmeaFileIntoPositionsAndPoints() throws Exception {
        RouteMapper mapper = loaded();
        // Loading a track clears the map before anything is drawn.
        assertEquals("clear", calls.get(0)[0]);
        assertEquals(3, mapper.points.size());
        assertEquals(22.51, mapper.points.get(1).latitude, 1e-6);
        assertEquals(114.0, mapper.points.get(1).longitude, 1e-6);
        GpsFix fix = mapper.getPositions().get(2);
        assertEquals(22.52, fix.getLatitude(), 1e-6);
        // Each GpsFix keeps course, altitude and timestamp from the track as well as latitude and
        // longitude.
        assertEquals(95.0, fix.getCourse(), 1e-6);
        assertEquals(45.5, fix.getAltitude(), 1e-6);
        assertEquals(2020, fix.getTimestamp().getYear());
    }

    @Test
    public void drawsRoutesAsPolylines() throws Exception {
        RouteMapper mapper = loaded();
        // drawRouteUpTo(1) adds no polyline. drawRouteUpTo(2) adds a red one whose points equal
        // the mapper's whole points list.
        mapper.drawRouteUpTo(1);
        assertTrue(polylines().isEmpty());
        mapper.drawRouteUpTo(2);
        PolylineOptions upTo = polylines().get(0);
        assertEquals(mapper.points, upTo.getPoints());
        assertEquals(Color.RED, upTo.getColor());

        // With no positions of its own the mapper draws the whole route without focusing it.
        RouteMapper other = mapper();
        // A fresh mapper has loaded no positions, so drawing the first mapper's points takes the
        // gray, no-focus branch.
        other.drawRoute(mapper.points);
        PolylineOptions route = polylines().get(1);
        assertEquals(3, route.getPoints().size());
        assertEquals(Color.GRAY, route.getColor());

        // With positions it first turns the camera to the route's bearing, which asks the phone's
        // Play services for a camera update; here there are none.
        try {
            mapper.drawRoute(mapper.points);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("CameraUpdateFactory is not initialized", expected.getMessage());
        }
        // The last recorded call before the exception is getCameraPosition, so the mapper read the
        // camera before asking for an update.
        assertEquals("getCameraPosition", calls.get(calls.size() - 1)[0]);
    }
}
