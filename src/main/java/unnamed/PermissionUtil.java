package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import app.pelsanix.rostam_mobile.RostamFloatingOrbService;

public final class PermissionUtil {
    private PermissionUtil() {
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Starts the floating orb with the assistant's token, device id and base URL. They are also
     * kept in prefs rostam_orb_prefs, which the orb reads when the system restarts it.
     */
    public static void startFloatingOrb(Context context, String token, String deviceId, String baseUrl) {
        context.getSharedPreferences("rostam_orb_prefs", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("deviceId", deviceId).putString("baseUrl", baseUrl).apply();
        Intent intent = new Intent(context, RostamFloatingOrbService.class);
        intent.putExtra("orb_token", token);
        intent.putExtra("orb_device_id", deviceId);
        intent.putExtra("orb_base_url", baseUrl);
        ContextCompat.startForegroundService(context, intent);
    }

    /** Removes the orb and stops its service (ORB_STOP). */
    public static void stopFloatingOrb(Context context) {
        Intent intent = new Intent(context, RostamFloatingOrbService.class);
        intent.setAction(RostamFloatingOrbService.ACTION_STOP);
        try {
            context.startService(intent);
        } catch (Exception ignored) {
            // Not running and not startable from the background: there is no orb to remove.
        }
    }

    public static boolean isFloatingOrbRunning() {
        return RostamFloatingOrbService.overlayActive;
    }
}
