package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/** API 33 forms of calls whose older forms are deprecated; callers check SDK_INT first. */
public final class Api33Compat {
    private Api33Compat() {
    }

    /** No flags, in the PackageInfoFlags form that getPackageInfo takes from API 33. */
    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }

    /** The shared content's Uri (EXTRA_STREAM), read with the typed getParcelableExtra. */
    public static Uri getStreamExtra(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    }
}
