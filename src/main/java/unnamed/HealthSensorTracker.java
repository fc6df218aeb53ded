/*
 * Turns gyroscope, accelerometer and step-counter events into daily activity figures and posture
 * readings, and pushes snapshot maps of them to the ValueMapper sink. startAndGetSnapshot
 * registers the listeners once and emits at once; each onSensorChanged call updates the shared
 * motion fields for its sensor type and then emits a fresh snapshot if at least 240 ms have passed
 * since the last one. buildSnapshot derives steps per minute, distance, calories, tilt and an
 * activity class from those fields without changing any of them except the recent-step queue.
 * Steps and active seconds for the day are stored in SharedPreferences under a yyyy-MM-dd date;
 * loadState restores them for the same day and otherwise zeroes and re-saves them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import kotlin.collections.ArrayDeque;

public final class HealthSensorTracker implements SensorEventListener {

    public final Context context;
    public final ValueMapper sink;
    /**
     * getSystemService("sensor") asks for the sensor service; the cast assumes that is what comes
     * back.
     */
    public final SensorManager sensorManager;

    /**
     * getDefaultSensor returns null when the device lacks that sensor, so each of these three may
     * be null and every use checks first.
     */
    public final Sensor gyroscopeSensor;
    public final Sensor accelerometerSensor;
    public final Sensor stepCounterSensor;

    /**
     * Guards against registering the listeners twice; only startAndGetSnapshot sets it here.
     */
    public boolean listening = false;
    /**
     * Zero lets the first sensor event after start emit at once.
     */
    public long lastEmitMs = 0L;
    public long lastActiveTickMs = 0L;

    /**
     * -1 means no baseline yet, so the next step-counter reading is taken as the starting point
     * and not counted.
     */
    public float lastStepCounterValue = -1f;
    public long lastStepMs = 0L;

    public int stepsToday = 0;
    public int activeSecondsToday = 0;

    public double gyroX = 0.0;
    public double gyroY = 0.0;
    public double gyroZ = 0.0;
    public double gyroMagnitude = 0.0;

    public double accelX = 0.0;
    /**
     * Gravity starts along +Y (phone held upright), so the first filtered readings are not
     * mistaken for linear motion and tilt starts near 0 degrees.
     */
    public double accelY = 9.81;
    public double accelZ = 0.0;

    public double gravityX = 0.0;
    public double gravityY = 9.81;
    public double gravityZ = 0.0;

    public double linearAccel = 0.0;

    /**
     * One timestamp per recent step, appended in time order; buildSnapshot drops entries older
     * than 10 s and multiplies the remaining count by 6 for steps per minute.
     */
    public final ArrayDeque<Long> stepTimestamps = new ArrayDeque<>();

    public HealthSensorTracker(Context context, ValueMapper sink) {
        this.context = context;
        this.sink = sink;

        Object systemService = context.getSystemService("sensor");
        this.sensorManager = (SensorManager) systemService;
        
        this.gyroscopeSensor = sensorManager.getDefaultSensor(
                Sensor.TYPE_GYROSCOPE
        );
        this.accelerometerSensor = sensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER
        );
        this.stepCounterSensor = sensorManager.getDefaultSensor(
                Sensor.TYPE_STEP_COUNTER
        );

        // Restores today's totals or zeroes them and writes today's date.
        loadState();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        final long now;
        now = System.currentTimeMillis();
        // A day that changed since the last save (midnight passed) zeroes the totals first.
        if (!Objects.equals(this.context.getSharedPreferences("rostam_health_sensors_v1", 0).getString("steps_day", ""),
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now)))) {
            // Only the two totals are zeroed; the step-counter baseline and the step queue stay as
            // they were.
            loadState();
        }

        switch (event.sensor.getType()) {
            case Sensor.TYPE_GYROSCOPE:
                this.gyroX = event.values[0];
                this.gyroY = event.values[1];
                this.gyroZ = event.values[2];

                // Example: a rate of (0.3, 0.4, 0) gives 0.5, above the 0.45 walking threshold but
                // not above the 0.55 active-time threshold.
                this.gyroMagnitude = Math.sqrt(
                        this.gyroX * this.gyroX +
                                this.gyroY * this.gyroY +
                                this.gyroZ * this.gyroZ
                );
                break;

            case Sensor.TYPE_ACCELEROMETER:
                this.accelX = event.values[0];
                this.accelY = event.values[1];
                this.accelZ = event.values[2];

                // Low-pass filter isolates the gravity component
                this.gravityX = 0.82 * this.gravityX + 0.18000000000000005 * this.accelX;
                // Example: with gravityY at 9.81 and accelY jumping to 19.81, gravityY becomes
                // 8.0442 + 3.5658 = 11.61, so a sudden change moves the estimate by only 18%.
                this.gravityY = 0.82 * this.gravityY + 0.18000000000000005 * this.accelY;
                this.gravityZ = 0.82 * this.gravityZ + 0.18000000000000005 * this.accelZ;

                final double ax;
                // Subtracting the gravity estimate leaves only the motion part of each axis.
                ax = this.accelX - this.gravityX;
                final double ay;
                ay = this.accelY - this.gravityY;
                final double az;
                az = this.accelZ - this.gravityZ;

                final double linear;
                linear = Math.sqrt(ax * ax + ay * ay + az * az);

                // A second filter smooths the magnitude for the activity tests, while the fallback
                // step test below uses the raw value.
                this.linearAccel = 0.78 * this.linearAccel + 0.22 * linear;

                // Fallback step detection when there is no hardware step counter
                if (stepCounterSensor == null) {
                    final boolean likelyStep;
                    // The 340 ms gap allows at most one fallback step per 341 ms, so one long jolt
                    // is not counted many times.
                    likelyStep = linear > 2.35 && (now - this.lastStepMs) > 340L;

                    if (likelyStep) {
                        this.lastStepMs = now;
                        this.stepsToday += 1;
                        this.stepTimestamps.addLast(now);
                        saveState();
                    }
                }

                final long dt;
                // Activity time is counted in ticks of at least one second measured from
                // lastActiveTickMs, which startAndGetSnapshot sets to the start time.
                dt = now - this.lastActiveTickMs;
                if (dt >= 1000L) {
                    final int sec;
                    // Example: dt 2500 gives delta 2, and the leftover 500 ms is dropped because
                    // the tick start jumps to now.
                    int delta = (int) (dt / 1000L);
                    sec = MathUtils.clamp(delta, 1, 5);

                    // The tick advances whether or not the device was active, so idle time is
                    // never counted later.
                    this.lastActiveTickMs = now;

                    if (this.linearAccel > 0.72 || this.gyroMagnitude > 0.55) {
                        this.activeSecondsToday += sec;
                        // With increments above 1 the total can skip past a multiple of 5 (9 + 2 =
                        // 11), and then that tick does not save.
                        if (activeSecondsToday % 5 == 0) {
                            saveState();
                        }
                    }
                }
                break;

            case Sensor.TYPE_STEP_COUNTER:
                final float total;
                total = event.values[0];
                // The counter reports a running total, so only the difference from the previous
                // reading is a new step count.
                if (this.lastStepCounterValue < 0f) {
                    this.lastStepCounterValue = total;
                } else {
                    final int delta;
                    // Example: baseline 1000 and a reading of 1012 give delta 12, added to
                    // stepsToday.
                    delta = (int) (total - this.lastStepCounterValue);
                    // Every reading becomes the baseline, but only increases between 1 and 499 are
                    // counted. A drop (reboot) or a larger jump leaves the totals unchanged.
                    this.lastStepCounterValue = total;
                    if (delta > 0 && delta < 500) {
                        this.stepsToday += delta;

                        // At most 20 timestamps per event: one event of 20 or more steps alone
                        // yields 20 × 6 = 120 steps per minute, the running threshold.
                        final int capped = Math.min(delta, 20);
                        for (int i = 0; i < capped; i++) {
                            stepTimestamps.addLast(now);
                        }

                        saveState();
                    }
                }
                break;

            default:
                break;
        }

        // Throttles emits from sensor events to one per 240 ms; start and resetDay emit without
        // this check.
        if ((now - this.lastEmitMs) >= 240L) {
            this.lastEmitMs = now;
            this.sink.map(buildSnapshot());
        }
    }

    public final Map startAndGetSnapshot() {
        loadState();

        if (!this.listening) {
            final SensorManager manager = this.sensorManager;

            // Motion sensors use the UI rate; the step counter uses the slower normal rate.
            final int samplingRate = SensorManager.SENSOR_DELAY_UI;

            final Sensor gyro = gyroscopeSensor;
            if (gyro != null) {
                manager.registerListener(this, gyro, samplingRate);
            }

            final Sensor accel = accelerometerSensor;
            if (accel != null) {
                manager.registerListener(this, accel, samplingRate);
            }

            final Sensor steps = stepCounterSensor;
            if (steps != null) {
                manager.registerListener(this, steps, SensorManager.SENSOR_DELAY_NORMAL);
            }

            this.listening = true;
            // Resetting the emit time makes the next event emit, and setting the tick start to now
            // keeps time before the start out of the active seconds.
            this.lastEmitMs = 0L;
            this.lastActiveTickMs = System.currentTimeMillis();
        }

        final Map snapshot = buildSnapshot();
        this.sink.map(snapshot);
        return snapshot;
    }

    public final Map resetDay() {
        this.stepsToday = 0;
        this.activeSecondsToday = 0;
        // Clearing the baseline makes the next counter reading a new starting point, so steps
        // taken before the reset are not added back.
        this.lastStepCounterValue = -1f;
        this.stepTimestamps.clear();
        this.saveState();
        final Map snapshot = this.buildSnapshot();
        this.sink.map(snapshot);
        return snapshot;
    }

    /**
     * Called after the listeners were unregistered and listening cleared: the sink gets one last
     * snapshot, which reports listening false.
     */
    public final void notifyStopped() {
        this.sink.map(buildSnapshot());
    }

    public final Map buildSnapshot() {
        final long now;
        now = System.currentTimeMillis();

        // Drop step timestamps older than 10 seconds
        while (!stepTimestamps.isEmpty()) {
            if (stepTimestamps.isEmpty()) {
                throw new NoSuchElementException("ArrayDeque is empty.");
            }
            // The queue is in time order, so the first entry kept ends the pruning; the emptiness
            // test in the loop condition stops it when all are stale.
            if ((now - ((Number) stepTimestamps.first()).longValue()) <= 10_000L) {
                break;
            }
            stepTimestamps.removeFirst();
        }
        final int stepsPerMin;
        stepsPerMin = stepTimestamps.size() * 6;

        double norm = Math.sqrt(
                this.gravityX * this.gravityX +
                        this.gravityY * this.gravityY +
                        this.gravityZ * this.gravityZ
        );

        final double safeNorm;
        // Keeps the roll denominator at 0.1 or more when gravity is near zero.
        safeNorm = (norm < 0.1) ? 0.1 : norm;

        final double posturePitch;
        // Upright (gravity 9.81 on Y, 0 on Z) gives 0 degrees, flat on a table gives 90, and equal
        // Y and Z give 45, which falls in the warn band.
        double pitch = Math.atan2(
                Math.abs(this.gravityZ),
                Math.abs(this.gravityY)
        );
        final double degrees = Math.toDegrees(pitch);
        posturePitch = MathUtils.clamp(degrees, 0.0, 90.0);

        // When norm is above 0.1 it is at least |gravityX|, so this angle stays within about ±45
        // degrees.
        final double roll = Math.atan2(this.gravityX, safeNorm);
        final double roll2 = Math.toDegrees(roll);
        final double roll3 = MathUtils.clamp(roll2, -90.0, 90.0);
        final double postureRollDeg = roll3;

        final String postureStatus;
        // Same 32 and 55 degree limits as the level code below; the two ladders must change
        // together.
        if (posturePitch <= 32.0) {
            postureStatus = "عالی (زاویه گردن استاندارد)";
        } else if (posturePitch <= 55.0) {
            postureStatus = "کمی خمیده (گوشی را کمی بالاتر بگیر)";
        } else {
            postureStatus = "هشدار فشار گردن! گوشی خیلی پایین است";
        }

        final String postureLevel;
        if (posturePitch <= 32.0) {
            postureLevel = "good";
        } else if (posturePitch <= 55.0) {
            postureLevel = "warn";
        } else {
            postureLevel = "alert";
        }

        final String activityStateFa;
        // Branches are tried top to bottom and the first match wins. Example: 60 steps per minute
        // with linearAccel 1.0 misses 70 and 1.7, then matches 60 ≥ 18 as walking.
        if (stepsPerMin >= 120) {
            activityStateFa = "دویدن / ورزش پرشدت";
        } else if (this.linearAccel > 3.2 && this.gyroMagnitude > 1.8) {
            activityStateFa = "دویدن / ورزش پرشدت";
        } else if (stepsPerMin >= 70 || (this.linearAccel > 1.7 && this.gyroMagnitude > 0.75)) {
            activityStateFa = "پیاده‌روی تند";
        } else if (stepsPerMin >= 18 || this.linearAccel > 0.75 || this.gyroMagnitude > 0.45) {
            activityStateFa = "در حال حرکت / پیاده‌روی";
        } else {
            activityStateFa = "نشسته / ثابت";
        }

        final String activityCode;
        // Mirrors the ladder above, giving the code that goes with each label.
        if (stepsPerMin >= 120) {
            activityCode = "running";
        } else if (this.linearAccel > 3.2 && this.gyroMagnitude > 1.8) {
            activityCode = "running";
        } else if (stepsPerMin >= 70 || (this.linearAccel > 1.7 && this.gyroMagnitude > 0.75)) {
            activityCode = "brisk_walk";
        } else if (stepsPerMin >= 18 || this.linearAccel > 0.75 || this.gyroMagnitude > 0.45) {
            activityCode = "walking";
        } else {
            activityCode = "idle";
        }

        final double distanceKm;
        // 0.74 m per step: 10000 steps give 7.4 km.
        distanceKm = this.stepsToday * 0.00074;

        final int burnedKcal;
        // 0.042 kcal per step plus 1.1 per active minute, truncated. Example: 5000 steps and 1800
        // s give 210 + 33 = 243.
        burnedKcal = (int) ((this.stepsToday * 0.042) + ((this.activeSecondsToday / 60.0) * 1.1));

        final int activeMinutes;
        // Integer division floors, so 119 s reports 1 minute.
        activeMinutes = this.activeSecondsToday / 60;

        // The array size must match the 24 entries filled below; postureTiltDeg carries the pitch
        // value.
        final KeyValue[] _entries_ = new KeyValue[24];
        _entries_[0] = new KeyValue("listening", this.listening);
        _entries_[1] = new KeyValue("hasGyroscope", this.gyroscopeSensor != null);
        _entries_[2] = new KeyValue("hasAccelerometer", this.accelerometerSensor != null);
        _entries_[3] = new KeyValue("hasStepCounter", this.stepCounterSensor != null);
        _entries_[4] = new KeyValue("gyroX", this.gyroX);
        _entries_[5] = new KeyValue("gyroY", this.gyroY);
        _entries_[6] = new KeyValue("gyroZ", this.gyroZ);
        _entries_[7] = new KeyValue("gyroMagnitude", this.gyroMagnitude);
        _entries_[8] = new KeyValue("accelX", this.accelX);
        _entries_[9] = new KeyValue("accelY", this.accelY);
        _entries_[10] = new KeyValue("accelZ", this.accelZ);
        _entries_[11] = new KeyValue("linearAccel", this.linearAccel);
        _entries_[12] = new KeyValue("stepsToday", this.stepsToday);
        _entries_[13] = new KeyValue("stepsPerMin", stepsPerMin);
        _entries_[14] = new KeyValue("distanceKm", distanceKm);
        _entries_[15] = new KeyValue("burnedKcal", burnedKcal);
        _entries_[16] = new KeyValue("activeMinutes", activeMinutes);
        _entries_[17] = new KeyValue("postureTiltDeg", posturePitch);
        _entries_[18] = new KeyValue("rollDeg", postureRollDeg);
        _entries_[19] = new KeyValue("postureStatus", postureStatus);
        _entries_[20] = new KeyValue("postureLevel", postureLevel);
        _entries_[21] = new KeyValue("activityState", activityStateFa);
        _entries_[22] = new KeyValue("activityCode", activityCode);
        _entries_[23] = new KeyValue("timestampMs", now);

        return MapBuilder.mapOf(_entries_);
    }

    public final void loadState() {
        // Mode 0 is private mode; the same file name and keys are used by saveState and
        // onSensorChanged.
        final SharedPreferences prefs = this.context.getSharedPreferences("rostam_health_sensors_v1", 0);
        final String savedDay = prefs.getString("steps_day", "");
        // SimpleDateFormat uses the default time zone, so the day changes at local midnight;
        // Locale.US keeps the digits ASCII so the string matches the saved one.
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        if (Objects.equals(savedDay, today)) {
            this.stepsToday = prefs.getInt("steps_today", 0);
            this.activeSecondsToday = prefs.getInt("active_seconds_today", 0);
        } else {
            this.stepsToday = 0;
            this.activeSecondsToday = 0;
            // Saving here writes today's date, so later checks see the new day as current.
            this.saveState();
        }
    }

    /**
     * Each save stamps the current date, so any saved totals are marked as today's; apply() writes
     * asynchronously.
     */
    public final void saveState() {
        final SharedPreferences prefs = this.context.getSharedPreferences("rostam_health_sensors_v1", 0);
        final SharedPreferences.Editor editor = prefs.edit();

        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        editor.putString("steps_day", today)
                .putInt("steps_today", this.stepsToday)
                .putInt("active_seconds_today", this.activeSecondsToday)
                .apply();
    }
}
