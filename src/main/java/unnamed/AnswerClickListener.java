package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.pelsanix.rostam_mobile.RostamFloatingOrbService;

/**
 * Tap on an answer in the orb's panel; the text is copied to the clipboard. Kind 0 (an
 * explanation) only copies. Kind 1 (a reply suggestion) also closes the panel and puts the text
 * into the chat field of the app underneath (TaggedTask kind 13).
 */
public final class AnswerClickListener implements View.OnClickListener {
    public final RostamFloatingOrbService service;
    public final String text;
    public final int kind;

    public AnswerClickListener(RostamFloatingOrbService service, String text, int kind) {
        this.service = service;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("answer", text));
        if (kind == 1) {
            // The panel goes first so that the app underneath is the active window again.
            service.removePanel();
            service.mainHandler.post(new TaggedTask(13, text, service));
        } else {
            Toast.makeText(service.getApplicationContext(), "متن کپی شد ✓", Toast.LENGTH_SHORT).show();
        }
    }
}
