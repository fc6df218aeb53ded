package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Switches the launcher icon between the activity-aliases declared in the manifest. Exactly one
 * alias is enabled at a time; "default" is the one the manifest enables.
 */
public final class AppIconSwitcher {
    /** Icon id to alias name, the same order as in the manifest. */
    public static final KeyValue[] icons = {
            new KeyValue("default", "app.pelsanix.rostam_mobile.LauncherDefault"),
            new KeyValue("gold", "app.pelsanix.rostam_mobile.LauncherGold"),
            new KeyValue("night", "app.pelsanix.rostam_mobile.LauncherNight")
    };

    private AppIconSwitcher() {
    }

    /** Enables the alias of iconId and disables the others; an unknown id is refused with false. */
    public static boolean setIcon(Context context, String iconId) {
        String target = null;
        for (KeyValue icon : icons) {
            if (icon.first.equals(iconId)) {
                target = (String) icon.second;
            }
        }
        if (target == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // The new alias is enabled first, so there is never a moment without a launcher entry.
        pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), target),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        for (KeyValue icon : icons) {
            if (!icon.second.equals(target)) {
                pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), (String) icon.second),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
        return true;
    }

    /** The id of the enabled alias; an alias never switched keeps its manifest state, so that is "default". */
    public static String getIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        for (KeyValue icon : icons) {
            int state = pm.getComponentEnabledSetting(new ComponentName(context.getPackageName(), (String) icon.second));
            if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return (String) icon.first;
            }
        }
        return "default";
    }
}
