package unnamed;

import android.widget.LinearLayout;

import app.pelsanix.rostam_mobile.RostamFloatingOrbService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A text button of the quick-help panel: asks the assistant about the captured screen text and
 * shows the answer in results. Kind 1 explains the screen (answer shown by OrbResponseRenderer
 * kind 0); kind 0 asks for three reply suggestions separated by "---" (OrbResponseRenderer kind 1).
 */
public final class ScreenTextAction implements Function0 {
    public final String visibleText;
    public final RostamFloatingOrbService service;
    public final String appLabel;
    public final LinearLayout results;
    public final int kind;

    public ScreenTextAction(String visibleText, RostamFloatingOrbService service, String appLabel, LinearLayout results, int kind) {
        this.visibleText = visibleText;
        this.service = service;
        this.appLabel = appLabel;
        this.results = results;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Without captured text there is nothing to send; the panel's hint already says how to turn
        // the screen reader on.
        if (StringUtils.isBlank(visibleText)) {
            RostamFloatingOrbService.showPanelMessage(results, service,
                    "متنی از این صفحه خوانده نشد. سرویس دسترس\u200cپذیری را روشن کنید و دوباره روی گوی بزنید.");
            return Unit.INSTANCE;
        }
        RostamFloatingOrbService.showPanelMessage(results, service, "در حال آماده\u200cسازی پاسخ…");
        String systemPrompt = kind == 1
                ? "تو یک دستیار فارسی\u200cزبان هستی. متن صفحه\u200cای را که کاربر در گوشی می\u200cبیند بخوان و به فارسی ساده و کوتاه توضیح بده این صفحه چیست و کاربر چه کاری می\u200cتواند در آن انجام دهد."
                : "تو یک دستیار فارسی\u200cزبان هستی. از روی متن گفتگوی روی صفحه، سه پاسخ پیشنهادی برای آخرین پیام بنویس، به این ترتیب: صمیمی، رسمی، کوتاه. فقط متن پاسخ\u200cها را بنویس و آن\u200cها را با یک خط --- از هم جدا کن.";
        String userMessage = "برنامه: " + appLabel + "\n\nمتن صفحه:\n" + StringUtils.take(visibleText, 3500);
        service.sendMessage(systemPrompt, userMessage, new OrbResponseRenderer(results, service, kind == 1 ? 0 : 1));
        return Unit.INSTANCE;
    }
}
