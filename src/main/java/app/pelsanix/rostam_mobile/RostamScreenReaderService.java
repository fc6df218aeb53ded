package app.pelsanix.rostam_mobile;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import unnamed.AccessibilityCache;

/**
 * Accessibility service that reads the screen for the floating orb: on each window change it keeps
 * the front app's label and the text visible in its window (AccessibilityCache). The static
 * instance is set while the system is connected to it, and lets the orb put an answer into the
 * app's chat field.
 */
public final class RostamScreenReaderService extends AccessibilityService {

    public static volatile RostamScreenReaderService instance;

    @Override
    protected final void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) return;
        CharSequence packageName = root.getPackageName();
        // The orb and its panel are this app's own windows; they are not the screen to read.
        if (packageName == null || getPackageName().contentEquals(packageName)) return;
        StringBuilder text = new StringBuilder();
        collectText(root, text, 0);
        if (text.length() == 0) return;
        String appLabel = packageName.toString();
        try {
            PackageManager pm = getPackageManager();
            appLabel = pm.getApplicationLabel(pm.getApplicationInfo(appLabel, 0)).toString();
        } catch (Exception ignored) {
            // An unknown package keeps its package name as the label.
        }
        AccessibilityCache.capture(appLabel, text.toString());
    }

    /** Appends the text (else the description) of each visible node, one per line, up to 6000 chars. */
    private static void collectText(AccessibilityNodeInfo node, StringBuilder out, int depth) {
        if (node == null || depth > 30 || out.length() >= 6000) return;
        if (node.isVisibleToUser()) {
            CharSequence value = node.getText();
            if (value == null || value.length() == 0) value = node.getContentDescription();
            if (value != null && value.toString().trim().length() > 0) {
                if (out.length() > 0) out.append('\n');
                out.append(value.toString().trim());
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collectText(node.getChild(i), out, depth + 1);
        }
        if (out.length() > 6000) out.setLength(6000);
    }

    @Override
    public final void onInterrupt() {
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public final void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
