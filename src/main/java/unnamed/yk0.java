package unnamed;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.graphics.TypefaceCompatUtil;

import java.io.File;

/** Font file helpers: f gives a new temporary file in the cache, a copies a font resource into a file. */
public final class yk0 {
    private yk0() {
    }

    public static File f(Context context) {
        return TypefaceCompatUtil.getTempFile(context);
    }

    public static boolean a(File file, Resources resources, int id) {
        return TypefaceCompatUtil.copyToFile(file, resources, id);
    }
}
