/*
 * Home-screen widget provider: on update it redraws each given widget through HomeWidgetUpdater,
 * on WIDGET_REFRESH it redraws all of them, and on WIDGET_NEXT_CARD it advances a stored card
 * index before redrawing all. The index lives in the shared widget preferences and picks an entry
 * from the cards array of title and text pairs.
 */
package app.pelsanix.rostam_mobile;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.HomeWidgetUpdater;
import unnamed.KeyValue;

public final class RostamHomeWidgetProvider extends AppWidgetProvider {
    @Override public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            HomeWidgetUpdater.updateWidget(context, manager, id);
        }
    }

    @Override public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null) {
            // The hash narrows the branch and equals confirms it, so a colliding action string is
            // still rejected. The constants are the String.hashCode() values of WIDGET_REFRESH and
            // WIDGET_NEXT_CARD.
            int hashCode = action.hashCode();
            if (hashCode != 1562116064) {
                if (hashCode == -234179391 && action.equals("app.pelsanix.rostam_mobile.WIDGET_NEXT_CARD")) {
                    SharedPreferences prefs = context.getSharedPreferences("rostam_widget_prefs", Context.MODE_PRIVATE);
                    // Wraps at cards.length, which is 8: index 7 goes back to 0. A missing value
                    // counts as 0, so the first tap stores 1.
                    int idx = (prefs.getInt("widget_card_idx", 0) + 1) % cards.length;
                    prefs.edit().putInt("widget_card_idx", idx).apply();
                    HomeWidgetUpdater.updateAllWidgets(context);
                    return;
                }
                // Any other action is ignored, including one whose hash matches but whose text
                // differs.
                return;
            }
            if (!action.equals("app.pelsanix.rostam_mobile.WIDGET_REFRESH")) {
                return;
            }
            HomeWidgetUpdater.updateAllWidgets(context);
        }
    }

    /**
     * Eight title and text pairs shown one at a time. Adding or removing entries changes where the
     * next-card step wraps.
     */
    public static final KeyValue[] cards = {
            new KeyValue("نکته هوشمند", "متن هر پیام تلگرام/واتساپ را انتخاب کن و روی «رستم» بزن تا فوری ترجمه یا خلاصه شود."),
            new KeyValue("بهره\u200cوری امروز", "قانون ۲ دقیقه: هر کاری که کمتر از ۲ دقیقه وقت می\u200cگیرد، همین الان انجام بده!"),
            new KeyValue("ترفند فاکتور", "عکس رسیدهای روزانه را مستقیم به رستم بفرست تا جدول اکسل حسابداری بسازد."),
            new KeyValue("مکالمه پیوسته", "در حالت مکالمه زنده، نیازی به لمس دکمه نیست؛ مکث کن تا رستم خودکار جواب دهد."),
            new KeyValue("استودیو ویدیو", "از عکس محصولت در استودیو ویدیو ریلز تبلیغاتی MP4 با گوینده فارسی بساز."),
            new KeyValue("تکنیک پومودورو", "۲۵ دقیقه تمرکز عمیق بدون گوشی + ۵ دقیقه استراحت = ۲ برابر بازدهی روزانه."),
            new KeyValue("منشی جلسه", "در جلسات مهم، ضبط منشی جلسه حتی با قفل شدن صفحه گوشی بدون وقفه ادامه دارد."),
            new KeyValue("قرارداد هوشمند", "قبل از امضای قرارداد، PDF آن را به رستم بده تا بندهای پرریسک را پیدا کند.")
    };
}
