/*
 * Checks the location calls through the Driver, with permissions granted by script. The location
 * command sets a provider's last known fix and the fix command delivers a live one, each given as
 * provider, latitude, longitude, accuracy and an optional speed. Live fixes reach Dart as
 * onLocationUpdate calls, which updates collects in order.
 */
package app.pelsanix.rostam_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Driver;

/** Location: the best last known fix on request, and each new fix to Dart as onLocationUpdate while updates run. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Driver driver = new Driver(new PrintStream(log, true));

    @After
    public void close() {
        driver.close();
    }

    private Map<?, ?> call(String method) throws Exception {
        driver.run("call app " + method);
        return (Map<?, ?>) driver.lastReply.value;
    }

    /**
     * Keeps only onLocationUpdate calls, in the order they reached Dart, and returns their
     * arguments.
     */
    private List<Object> updates() {
        return driver.dartCalls.stream().filter(c -> c.method.equals("onLocationUpdate")).map(c -> c.arguments)
                .collect(Collectors.toList());
    }

    /** Of two providers' last fixes the more accurate one is reported, whichever provider it comes from. */
    @Test
    public void currentLocationIsTheMoreAccurateFix() throws Exception {
        driver.run("grant ACCESS_FINE_LOCATION");
        // GPS at 25 m accuracy loses to network at 8 m, so the reported fix is the network one.
        driver.run("location gps 35.70 51.40 25 2");
        driver.run("location network 35.71 51.41 8");
        Map<?, ?> here = call("getCurrentLocation");
        assertEquals(true, here.get("success"));
        assertEquals(35.71, here.get("lat"));
        assertEquals(51.41, here.get("lng"));
        assertEquals(8.0, here.get("accuracy"));
        // A newer GPS fix at 3 m now wins; its speed of 10 m/s is reported as 36 km/h (10 × 3.6).
        driver.run("location gps 35.72 51.42 3 10");
        here = call("getCurrentLocation");
        assertEquals(35.72, here.get("lat"));
        // The tolerance absorbs rounding in the unit conversion.
        assertEquals(36.0, (Double) here.get("speedKmh"), 1e-4);
    }

    @Test
    public void fixesAfterStartReachDart() throws Exception {
        driver.run("grant ACCESS_FINE_LOCATION");
        driver.run("location network 35.71 51.41 40");
        // The start reply carries started and the best last known fix, here the network one.
        Map<?, ?> started = call("startLocationUpdates");
        assertEquals(true, started.get("started"));
        assertEquals(35.71, started.get("lat"));
        driver.run("fix gps 35.72 51.42 5 10");
        driver.run("fix network 35.73 51.43 30");
        // Each live fix after start is one update, in arrival order, including the network fix at
        // 30 m.
        List<Object> updates = updates();
        assertEquals(2, updates.size());
        Map<?, ?> first = (Map<?, ?>) updates.get(0);
        assertEquals(35.72, first.get("lat"));
        assertEquals(36.0, (Double) first.get("speedKmh"), 1e-4);
        assertEquals(5.0, first.get("accuracy"));
        assertEquals(35.73, ((Map<?, ?>) updates.get(1)).get("lat"));
    }

    /** After a stop no fix reaches Dart; a second start replaces the listener instead of adding one. */
    @Test
    public void stopEndsUpdatesAndRestartKeepsOneListener() throws Exception {
        driver.run("grant ACCESS_FINE_LOCATION");
        call("startLocationUpdates");
        driver.run("call app stopLocationUpdates");
        assertEquals(true, driver.lastReply.value);
        // The fix after stop reaches no listener, yet getCurrentLocation reads it as the last
        // known GPS fix.
        driver.run("fix gps 35.72 51.42 5");
        assertEquals(0, updates().size());
        assertEquals(35.72, call("getCurrentLocation").get("lat"));
        call("startLocationUpdates");
        call("startLocationUpdates");
        // One fix after two starts gives one update, not two.
        driver.run("fix network 35.80 51.50 20");
        assertEquals(1, updates().size());
    }

    /** Without a location permission nothing is read or started; with coarse only, GPS fixes are not asked for. */
    @Test
    public void permissionDecidesWhatIsRead() throws Exception {
        driver.run("location gps 35.70 51.40 5");
        // Without permission the reply has no coordinates even though a GPS fix is set.
        Map<?, ?> denied = call("getCurrentLocation");
        assertEquals(false, denied.get("success"));
        assertEquals(true, denied.get("permissionMissing"));
        assertNull(denied.get("lat"));
        assertEquals(true, call("startLocationUpdates").get("permissionMissing"));
        // Nor does a later live fix reach Dart.
        driver.run("fix gps 35.71 51.41 5");
        assertEquals(0, updates().size());
        driver.run("grant ACCESS_COARSE_LOCATION");
        assertEquals(true, call("startLocationUpdates").get("started"));
        // Of these two fixes only the network one arrives.
        driver.run("fix gps 35.72 51.42 5");
        driver.run("fix network 35.73 51.43 30");
        assertEquals(1, updates().size());
        assertEquals(35.73, ((Map<?, ?>) updates().get(0)).get("lat"));
    }

    /** With permission but no fix yet, the reply says it is waiting for a signal. */
    @Test
    public void noFixYet() throws Exception {
        driver.run("grant ACCESS_FINE_LOCATION");
        // With success and permissionMissing both false, this case is told apart from a missing
        // permission.
        Map<?, ?> waiting = call("getCurrentLocation");
        assertEquals(false, waiting.get("success"));
        assertEquals(false, waiting.get("permissionMissing"));
        assertEquals("در انتظار دریافت سیگنال GPS...", waiting.get("error"));
    }
}
