/*
 * Turns a value into on-screen content for a caller, and kind picks one of three behaviors. Kinds
 * 0 and 1 rebuild a LinearLayout owned by the floating-orb service: kind 0 shows one styled,
 * clickable answer bubble, while kind 1 splits the text into several answers and shows each under
 * a label. Any other kind takes an export outcome and hands it, with a Flutter method-channel
 * result, to a task run on the activity's UI thread. Each path returns Kotlin's Unit.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelsanix.rostam_mobile.MainActivity;
import app.pelsanix.rostam_mobile.RostamFloatingOrbService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

public final class OrbResponseRenderer implements ValueMapper {

    /**
     * Selects the branch in map and so decides what view and target must hold, since each branch
     * casts them to different types and a mismatch throws ClassCastException.
     */
    public final int kind;

    public final KeyEvent.Callback view;

    public final Object target;

    public OrbResponseRenderer(KeyEvent.Callback callback, Object obj, int i) {
        this.kind = i;
        this.view = callback;
        this.target = obj;
    }

    @Override
    public final Object map(Object obj) {
        switch (this.kind) {
            case 0:
                LinearLayout linearLayout = (LinearLayout) this.view;
                RostamFloatingOrbService service = (RostamFloatingOrbService) this.target;
                String text = (String) obj;
                boolean z = RostamFloatingOrbService.overlayActive;
                // Dereferences the value so a null string fails here with NullPointerException,
                // before the layout is cleared.
                text.getClass();
                // The container is emptied first so each call replaces, rather than adds to, what
                // the previous call showed.
                linearLayout.removeAllViews();
                TextView textView = new TextView(service);
                textView.setText(text);
                // -1 as an Android color int is opaque white.
                textView.setTextColor(-1);
                textView.setTextSize(12.2f);
                textView.setLineSpacing(4.0f, 1.15f);
                textView.setPadding(service.dpToPx(10), service.dpToPx(10), service.dpToPx(10), service.dpToPx(10));
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius((float) service.dpToPx(14));
                gd.setColor(Color.parseColor("#0C4A6E"));
                textView.setBackground(gd);
                // Tapping the bubble passes the full text to AnswerClickListener with mode 0; the
                // list branch uses mode 1 for each answer.
                textView.setOnClickListener(new AnswerClickListener(service, text, 0));
                linearLayout.addView(textView);
                return Unit.INSTANCE;
            case 1:
                LinearLayout linearLayout2 = (LinearLayout) this.view;
                RostamFloatingOrbService service2 = (RostamFloatingOrbService) this.target;
                String text2 = (String) obj;
                boolean z2 = RostamFloatingOrbService.overlayActive;
                text2.getClass();
                Iterable result = StringUtils.split(text2, new String[]{"---"});
                ArrayList list = new ArrayList<>(CollectionConverter.collectionSizeOrDefault(result));
                Iterator it = result.iterator();
                while (it.hasNext()) {
                    list.add(StringUtils.trim((String) it.next()).toString());
                }
                ArrayList arrayList = new ArrayList<>();
                for (Object obj2 : list) {
                    String str = (String) obj2;
                    // Pieces shorter than two characters after trimming are dropped, so empty or
                    // one-character pieces never become answers.
                    if (str.length() >= 2) {
                        arrayList.add(obj2);
                    }
                }
                // takeLast is asked for three entries, matching the three labels in listOf.
                List takeLast = ListUtil.takeLast(arrayList, 3);
                List listOf = ListFactory.listOf(new String[]{"پاسخ صمیمی", "پاسخ رسمی", "پاسخ کوتاه"});
                linearLayout2.removeAllViews();
                // When no piece survives the filter, the raw text is shown unstyled instead of
                // leaving the container empty.
                if (takeLast.isEmpty()) {
                    TextView textView2 = new TextView(service2);
                    textView2.setText(text2);
                    textView2.setTextColor(-1);
                    textView2.setTextSize(12.0f);
                    linearLayout2.addView(textView2);
                    return Unit.INSTANCE;
                }
                int index = 0;
                Iterator it2 = takeLast.iterator();
                while (it2.hasNext()) {
                    Object item = it2.next();
                    int nextIndex = index + 1;
                    // Guards the counter against int overflow; once it wrapped it would be
                    // negative and the loop throws.
                    if (index < 0) {
                        throw new ArithmeticException("Index overflow has happened.");
                    }
                    String ans = (String) item;
                    TextView tv = new TextView(service2);
                    StringBuilder sb = new StringBuilder();
                    String str2 = "";
                    // Answers pair with labels by position; an index past the end of the label
                    // list gets an empty label instead of throwing.
                    sb.append((index < 0 || index >= listOf.size()) ? str2 : listOf.get(index));
                    sb.append(" (لمس برای جایگذاری/کپی):\n");
                    sb.append(ans);
                    tv.setText(sb.toString());
                    tv.setTextColor(-1);
                    tv.setTextSize(11.8f);
                    tv.setLineSpacing(3.0f, 1.1f);
                    tv.setPadding(service2.dpToPx(10), service2.dpToPx(8), service2.dpToPx(10), service2.dpToPx(8));
                    GradientDrawable gd2 = new GradientDrawable();
                    gd2.setCornerRadius((float) service2.dpToPx(13));
                    gd2.setColor(Color.parseColor("#2D1F0D"));
                    gd2.setStroke(service2.dpToPx(1), Color.parseColor("#D97706"));
                    tv.setBackground(gd2);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each answer fills the
                    // container's width and is as tall as its text.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                    lp.setMargins(0, service2.dpToPx(4), 0, service2.dpToPx(4));
                    tv.setLayoutParams(lp);
                    tv.setOnClickListener(new AnswerClickListener(service2, ans, 1));
                    linearLayout2.addView(tv);
                    index = nextIndex;
                }
                return Unit.INSTANCE;
            default:
                MainActivity activity = (MainActivity) this.view;
                MethodChannel.Result callback = (MethodChannel.Result) this.target;
                ExportOutcome message = (ExportOutcome) obj;
                message.getClass();
                // TaggedTask with tag 8 carries the callback and the outcome onto the activity's
                // UI thread.
                activity.runOnUiThread(new TaggedTask(8, callback, message));
                return Unit.INSTANCE;
        }
    }
}
