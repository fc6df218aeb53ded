package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Driver;

/**
 * The motion sensors: the tracker counts steps from the step counter, reads activity from the accelerometer and
 * gyroscope, keeps today's totals, and sends its snapshots to Dart as onMotionUpdate while running.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionSensorsTest {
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

    private Map<?, ?> lastMotionUpdate() {
        Driver.DartCall last = driver.dartCalls.get(driver.dartCalls.size() - 1);
        assertEquals("onMotionUpdate", last.method);
        return (Map<?, ?>) last.arguments;
    }

    /** The tracker paces its updates to Dart by the wall clock (240 ms); this lets that much pass. */
    private void sensor(String event) throws Exception {
        driver.run("wait 300");
        driver.run("sensor " + event);
    }

    @Test
    public void startedSensorsMoveActivityAndStepsAndReachDart() throws Exception {
        Map<?, ?> started = call("startMotionSensors");
        assertEquals(true, started.get("listening"));
        assertEquals("idle", started.get("activityCode"));
        assertEquals(started, lastMotionUpdate());
        sensor("accel 4 16 3");
        sensor("accel -4 4 -3");
        sensor("gyro 1.5 1 1");
        Map<?, ?> moving = lastMotionUpdate();
        assertTrue((Double) moving.get("linearAccel") > 1.7);
        assertEquals("brisk_walk", moving.get("activityCode"));
        assertEquals(0, moving.get("stepsToday"));
        sensor("steps 5000");
        sensor("steps 5020");
        Map<?, ?> walked = lastMotionUpdate();
        assertEquals(20, walked.get("stepsToday"));
        assertEquals(120, walked.get("stepsPerMin"));
        assertEquals("running", walked.get("activityCode"));
        assertEquals(walked.get("stepsToday"), call("getMotionSnapshot").get("stepsToday"));
    }

    /** Without a start the snapshot still answers, reports not listening, and sends nothing to Dart. */
    @Test
    public void snapshotWithoutStart() throws Exception {
        Map<?, ?> snapshot = call("getMotionSnapshot");
        assertEquals(false, snapshot.get("listening"));
        assertEquals(true, snapshot.get("hasStepCounter"));
        assertEquals(0, snapshot.get("stepsToday"));
        assertEquals("idle", snapshot.get("activityCode"));
        assertTrue(driver.dartCalls.isEmpty());
        sensor("steps 100");
        sensor("steps 130");
        assertEquals(0, call("getMotionSnapshot").get("stepsToday"));
    }

    /** A reset zeroes today's steps and takes the next counter reading as a new baseline. */
    @Test
    public void resetZeroesTodaysSteps() throws Exception {
        call("startMotionSensors");
        sensor("steps 200");
        sensor("steps 240");
        assertEquals(40, call("getMotionSnapshot").get("stepsToday"));
        Map<?, ?> reset = call("resetDailySteps");
        assertEquals(0, reset.get("stepsToday"));
        assertEquals(0, reset.get("stepsPerMin"));
        assertEquals(reset, lastMotionUpdate());
        sensor("steps 260");
        assertEquals(0, call("getMotionSnapshot").get("stepsToday"));
        sensor("steps 263");
        assertEquals(3, call("getMotionSnapshot").get("stepsToday"));
    }

    /** A stop sends one last snapshot that says so, and later events change nothing. */
    @Test
    public void stopSendsALastSnapshotAndIgnoresLaterEvents() throws Exception {
        call("startMotionSensors");
        sensor("steps 10");
        sensor("steps 15");
        driver.run("call app stopMotionSensors");
        assertEquals(true, driver.lastReply.value);
        assertEquals(false, lastMotionUpdate().get("listening"));
        assertEquals(5, lastMotionUpdate().get("stepsToday"));
        int calls = driver.dartCalls.size();
        sensor("steps 25");
        sensor("accel 9 9 9");
        assertEquals(calls, driver.dartCalls.size());
        assertEquals(5, call("getMotionSnapshot").get("stepsToday"));
        driver.run("call app stopMotionSensors");
        assertEquals(calls, driver.dartCalls.size());
    }

    /** The step counter's running total: a drop (reboot) or a jump of 500 or more is not counted, later steps count from it. */
    @Test
    public void counterJumpsAreNotSteps() throws Exception {
        call("startMotionSensors");
        sensor("steps 1000");
        sensor("steps 1600");
        sensor("steps 1610");
        sensor("steps 3");
        sensor("steps 13");
        assertEquals(20, call("getMotionSnapshot").get("stepsToday"));
    }

    /** Today's totals outlive the tracker (prefs under today's date); another day's are dropped. */
    @Test
    public void todaysTotalsAreKeptAndOtherDaysDropped() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        driver.app().getSharedPreferences("rostam_health_sensors_v1", Context.MODE_PRIVATE).edit()
                .putString("steps_day", today).putInt("steps_today", 4200).putInt("active_seconds_today", 1200).commit();
        Map<?, ?> kept = call("getMotionSnapshot");
        assertEquals(4200, kept.get("stepsToday"));
        assertEquals(20, kept.get("activeMinutes"));
        assertEquals(3.108, (Double) kept.get("distanceKm"), 1e-9);
        assertEquals(198, kept.get("burnedKcal"));
        driver.app().getSharedPreferences("rostam_health_sensors_v1", Context.MODE_PRIVATE).edit()
                .putString("steps_day", "2001-01-01").putInt("steps_today", 4200).commit();
        assertEquals(0, call("startMotionSensors").get("stepsToday"));
        // running across midnight: the day saved last is no longer today, so the new day starts from zero
        sensor("steps 100");
        sensor("steps 130");
        driver.app().getSharedPreferences("rostam_health_sensors_v1", Context.MODE_PRIVATE).edit()
                .putString("steps_day", "2001-01-02").commit();
        sensor("steps 135");
        assertEquals(5, call("getMotionSnapshot").get("stepsToday"));
    }
}
