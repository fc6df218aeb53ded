/*
 * WebChromeClient that copies a WebView's load progress onto the sync activity's progress bar. It
 * shows the bar only while loading is partly done.
 */
package unnamed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.pelsanix.rostam_mobile.RostamInstagramSyncActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SyncProgressClient extends WebChromeClient {
    public final RostamInstagramSyncActivity activity;

    public SyncProgressClient(RostamInstagramSyncActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        RostamInstagramSyncActivity activity = this.activity;
        ProgressBar progressBar = activity.progressBar;
        // A null progressBar is reported as Kotlin's lateinit error rather than a plain
        // NullPointerException.
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        progressBar.setProgress(newProgress);
        // The field is read and null-checked again before the visibility change, and gets the same
        // lateinit-style error if it is null.
        ProgressBar progressBar2 = activity.progressBar;
        if (progressBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        boolean visible = false;
        // Only 1 to 99 count as loading; e.g. 42 shows the bar, while 0 and 100 hide it.
        if (1 <= newProgress && newProgress < 100) {
            visible = true;
        }
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden bar also gives up its layout space.
        progressBar2.setVisibility(visible ? 0 : 8);
    }
}
