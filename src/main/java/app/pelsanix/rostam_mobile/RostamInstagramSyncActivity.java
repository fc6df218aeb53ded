package app.pelsanix.rostam_mobile;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.SyncProgressClient;
import unnamed.TaggedTask;

/**
 * The openInstagramPageSync screen (started for result 9419 with initial_handle). It opens the
 * page in a WebView; the sync button runs a script on the page that reads the profile and hands
 * its JSON back through the "RostamSync" JavaScript interface, and TaggedTask 15 finishes with
 * sync_result_json when the JSON says ok, or shows the error and stays open.
 */
public final class RostamInstagramSyncActivity extends Activity implements View.OnClickListener {
    /** Reads the profile from the page's meta tags; a page without them reports ok false. */
    public static final String SYNC_SCRIPT = "(function(){"
            + "function meta(p){var m=document.querySelector('meta[property=\"'+p+'\"]');return m?(m.getAttribute('content')||''):'';}"
            + "var r;"
            + "try{"
            + "var desc=meta('og:description'),title=meta('og:title');"
            + "var parts=location.pathname.split('/').filter(function(s){return s.length>0;});"
            + "if(parts.length==0||desc==''){r={ok:false};}"
            + "else{var n=desc.match(/([\\d.,]+[KMkm]?)\\s+Followers?,\\s*([\\d.,]+[KMkm]?)\\s+Following,\\s*([\\d.,]+[KMkm]?)\\s+Posts?/i)||[];"
            + "r={ok:true,handle:parts[0],title:title,description:desc,followers:n[1]||'',following:n[2]||'',posts:n[3]||'',profileUrl:location.href};}"
            + "}catch(e){r={ok:false,error:String(e)};}"
            + "RostamSync.postResult(JSON.stringify(r));"
            + "})();";

    public ProgressBar progressBar;
    public Button syncButton;
    public TextView statusText;
    public WebView webView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Gives up on a script that never answers; TaggedTask 15 cancels it when the answer comes. */
    public Runnable pendingCheck;
    public boolean syncing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_sync);
        progressBar = findViewById(R.id.sync_progress);
        statusText = findViewById(R.id.sync_status);
        syncButton = findViewById(R.id.sync_button);
        webView = findViewById(R.id.sync_webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links and redirects stay inside this WebView, so the user can log in and reach the page.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new SyncProgressClient(this));
        webView.addJavascriptInterface(new SyncBridge(this), "RostamSync");

        String handle = getIntent().getStringExtra("initial_handle");
        handle = handle == null ? "" : handle.trim();
        if (handle.startsWith("@")) {
            handle = handle.substring(1);
        }
        webView.loadUrl(handle.isEmpty() ? "https://www.instagram.com/" : "https://www.instagram.com/" + Uri.encode(handle) + "/");

        statusText.setText("وارد صفحه پروفایل پیج خود شوید و دکمه همگام\u200cسازی را بزنید.");
        syncButton.setText("همگام\u200cسازی و دریافت اطلاعات واقعی این پیج ✓");
        syncButton.setOnClickListener(this);
    }

    /** The sync button: runs the script once at a time, and re-enables the button after 20 s without an answer. */
    @Override
    public void onClick(View view) {
        if (syncing) {
            return;
        }
        syncing = true;
        syncButton.setEnabled(false);
        syncButton.setText("در حال خواندن اطلاعات پیج…");
        statusText.setText("در حال خواندن اطلاعات صفحه…");
        pendingCheck = () -> {
            pendingCheck = null;
            syncing = false;
            syncButton.setEnabled(true);
            syncButton.setText("همگام\u200cسازی و دریافت اطلاعات واقعی این پیج ✓");
            statusText.setText("پاسخی از صفحه دریافت نشد. صبر کنید صفحه کامل باز شود و دوباره بزنید.");
        };
        handler.postDelayed(pendingCheck, 20000L);
        webView.evaluateJavascript(SYNC_SCRIPT, null);
    }

    @Override
    protected void onDestroy() {
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
        webView.destroy();
        super.onDestroy();
    }

    /** The page script's way back. WebView calls it on its own thread, so the result is posted to the UI thread. */
    public static final class SyncBridge {
        public final RostamInstagramSyncActivity activity;

        public SyncBridge(RostamInstagramSyncActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void postResult(String json) {
            activity.runOnUiThread(new TaggedTask(15, activity, json));
        }
    }
}
