/*
 * Turns one bank SMS into a BankTransaction, or returns null when the message does not qualify.
 * parseTransaction normalizes sender and body with normalizePersian and drops one-time-code
 * messages. It then picks the first BANKS key found in the text. It requires a money keyword, a
 * deposit or withdrawal word and an amount of 4 to 16 digit-or-comma characters. Amounts and
 * balances count as rials unless only a toman word appears, and rials are divided by ten. The
 * category follows a fixed keyword order, and a failed check returns null rather than throwing.
 */
package unnamed;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

/**
 * Bank SMS Parser
 *
 * تجزیه‌گر پیامک‌های بانکی برای استخراج تراکنش‌ها
 */
public abstract class BankSmsParser {

    // لیست بانک‌های شناخته شده
    public static final List BANKS = ListFactory.listOf(new KeyValue[] {
            new KeyValue("بلو", "بلوبانک (سامان)"),
            new KeyValue("blubank", "بلوبانک (سامان)"),
            new KeyValue("ملت", "بانک ملت"),
            new KeyValue("mellat", "بانک ملت"),
            new KeyValue("ملی", "بانک ملی"),
            new KeyValue("bmi", "بانک ملی"),
            new KeyValue("سامان", "بانک سامان"),
            new KeyValue("saman", "بانک سامان"),
            new KeyValue("پاسارگاد", "بانک پاسارگاد"),
            new KeyValue("ویپاد", "ویپاد (پاسارگاد)"),
            new KeyValue("صادرات", "بانک صادرات"),
            new KeyValue("تجارت", "بانک تجارت"),
            new KeyValue("رفاه", "بانک رفاه"),
            new KeyValue("سپه", "بانک سپه"),
            new KeyValue("کشاورزی", "بانک کشاورزی"),
            new KeyValue("مسکن", "بانک مسکن"),
            new KeyValue("شهر", "بانک شهر"),
            new KeyValue("پارسیان", "بانک پارسیان"),
            new KeyValue("آینده", "بانک آینده"),
            new KeyValue("اقتصاد نوین", "بانک اقتصاد نوین"),
            new KeyValue("سینا", "بانک سینا"),
            new KeyValue("مهر ایران", "بانک مهر ایران"),
            new KeyValue("دی", "بانک دی"),
            new KeyValue("کارآفرین", "بانک کارآفرین"),
            new KeyValue("شاپرک", "شبکه شاپرک")
    });

    // نرمال‌سازی متن فارسی
    public static String normalizePersian(String str) {
        // Each input character yields exactly one output character, so the builder is sized to the
        // input length. A null str throws NullPointerException here.
        StringBuilder sb = new StringBuilder(str.length());
        // Lowercasing runs first with Locale.ROOT, so English keys such as "bmi" or "irr" match in
        // any case and the result does not depend on the device locale.
        String lowerStr = str.toLowerCase(Locale.ROOT);
        for (int i = 0; i < lowerStr.length(); i++) {
            char ch = lowerStr.charAt(i);
            switch (ch) {
                case '\u064A' -> sb.append('\u06CC'); // ي → ی
                case '\u0643' -> sb.append('\u06A9'); // ك → ک
                case '\u0629' -> sb.append('\u0647'); // ة → ه
                // Hamza and madda alef forms collapse to plain alef, so spelling variants of the
                // same word compare equal.
                case '\u0623', '\u0625', '\u0622' -> sb.append('\u0627');
                case '\u200C' -> sb.append(' '); // نیم‌فاصله → فاصله
                default -> {
                    // Both digit ranges are contiguous, so subtracting the range start and adding
                    // '0' maps each digit. For example, ۷ (U+06F7) becomes '7'.
                    if (ch >= '\u06F0' && ch <= '\u06F9') {
                        ch = (char) (ch - '\u06F0' + '0'); // ارقام فارسی → انگلیسی
                    } else if (ch >= '\u0660' && ch <= '\u0669') {
                        ch = (char) (ch - '\u0660' + '0'); // ارقام عربی → انگلیسی
                    }
                    sb.append(ch);
                }
            }
        }
        return sb.toString();
    }

    // پارس کردن تراکنش از متن پیامک
    public static BankTransaction parseTransaction(String sender, String body) {
        String normBody = normalizePersian(body);
        String normSender = normalizePersian(sender);
        // Money and direction keywords are read from the body only. The sender is joined in
        // fullText so that OTP words and bank names in the sender ID also count.
        String fullText = normSender + " " + normBody;

        // حذف کدهای تایید/OTP
        if (StringUtils.contains(fullText, "رمز پویا", false) ||
                StringUtils.contains(fullText, "رمز یکبار", false) ||
                StringUtils.contains(fullText, "کد تایید", false)) {
            // One-time-code messages are never treated as transactions, even when they mention an
            // amount.
            return null;
        }

        // شناسایی بانک
        String foundBank = null;
        // The first entry whose key occurs in the text wins, so the list order decides between
        // banks. More specific keys must stay ahead of broader ones. A key of two letters, such as
        // "دی" (also inside "موجودی"), counts only as a word of its own.
        for (Object item : BANKS) {
            KeyValue bank = (KeyValue) item;
            // Keys go through the same normalization as the text, so Arabic-letter variants on
            // either side still compare equal.
            String key = normalizePersian((String) bank.first);
            if (key.length() > 2 ? StringUtils.contains(fullText, key, false)
                    : Pattern.compile("(?<!\\p{L})" + key + "(?!\\p{L})").matcher(fullText).find()) {
                foundBank = (String) bank.second;
                break;
            }
        }

        // بررسی کلمات کلیدی مالی
        boolean hasMoneyKw =
                (StringUtils.contains(normBody, "برداشت", false) ||
                        StringUtils.contains(normBody, "خرید", false) ||
                        StringUtils.contains(normBody, "واریز", false) ||
                        StringUtils.contains(normBody, "انتقال", false) ||
                        StringUtils.contains(normBody, "مانده", false) ||
                        StringUtils.contains(normBody, "موجودی", false) ||
                        StringUtils.contains(normBody, "مبلغ", false) ||
                        StringUtils.contains(normBody, "کسر", false));

        // A found bank alone is not enough: without a money keyword in the body the message is
        // rejected, whether or not a bank matched. Payment words such as "پرداخت" are not money
        // keywords, so on their own they stop here.
        if ((foundBank == null && !hasMoneyKw) || !hasMoneyKw) {
            return null;
        }

        // بررسی واریز
        boolean isDeposit = (StringUtils.contains(normBody, "واریز", false) ||
                StringUtils.contains(normBody, "دریافت", false) ||
                StringUtils.contains(normBody, "برگشت وجه", false) ||
                StringUtils.contains(normBody, "بستانکار", false)) &&
                !StringUtils.contains(normBody, "برداشت", false) &&
                !StringUtils.contains(normBody, "خرید", false) &&
                !StringUtils.contains(normBody, "کسر از حساب", false);

        // بررسی برداشت
        boolean isWithdrawal = StringUtils.contains(normBody, "برداشت", false) ||
                StringUtils.contains(normBody, "خرید", false) ||
                StringUtils.contains(normBody, "انتقال وجه", false) ||
                StringUtils.contains(normBody, "کسر", false) ||
                StringUtils.contains(normBody, "پرداخت", false) ||
                StringUtils.contains(normBody, "بدهکار", false) ||
                StringUtils.contains(normBody, "-", false);

        // Deposit words lose to any withdrawal word: "واریز" together with "خرید" makes isDeposit
        // false and isWithdrawal true. Any hyphen in the body, such as a minus sign, also counts
        // toward isWithdrawal. A message with neither kind of word is dropped.
        if (!isDeposit && !isWithdrawal) {
            return null;
        }

        // تشخیص واحد پول (تومان/ریال)
        boolean hasTomanKeyword =
                StringUtils.contains(normBody, "تومان", false) ||
                        StringUtils.contains(normBody, "تومن", false);

        boolean hasRialKeyword =
                StringUtils.contains(normBody, "ریال", false) ||
                        StringUtils.contains(normBody, "irr", false);

        // Rial is the default, and only a toman word with no rial word turns it off. "5,000 تومان"
        // gives false, a bare "50,000" gives true, and with both words rial wins.
        boolean isRial = !hasTomanKeyword || hasRialKeyword;

        // استخراج مبلغ
        Pattern reAmount = Pattern.compile("(?:مبلغ|برداشت|واریز|خرید|پرداخت|انتقال|کسر|[+-])\\s*[:\\-]?\\s*([0-9,\u060c]{4,16})");
        // The first number after a transaction keyword or sign is taken, with an optional colon or
        // dash between them. Digits are ASCII here because the body was normalized. If nothing
        // matches, a number directly before a currency word is tried instead.
        MatchResult amtMatch = new Regex(reAmount).find(normBody, 0);
        if (amtMatch == null) {
            amtMatch = new Regex(Pattern.compile("([0-9,\u060c]{4,16})\\s*(?:ریال|تومان|تومن)")).find(normBody, 0);
        }
        if (amtMatch == null) return null;

        List amtGroups = amtMatch.getGroupValues();
        // Group 1 holds only the digit-and-comma run, while group 0 would include the keyword.
        String amtRaw = (String) (1 < amtGroups.size() ? amtGroups.get(1) : null);
        if (amtRaw == null) return null;
        // ASCII commas and Arabic commas (U+060C) are both removed before parsing, so "1,250,000"
        // becomes 1250000.
        Long amountValue = NumberParser.parseLong(TextReplacer.replace(TextReplacer.replace(amtRaw, ",", ""), "\u060c", ""));
        if (amountValue == null) return null;
        long amount = amountValue;
        // The range is checked on the raw number before any rial conversion, so for rial messages
        // it spans 100 to 500,000,000,000.
        if (amount < 100 || amount > 500_000_000_000L) return null;

        // تبدیل ریال به تومان
        if (isRial && amount >= 1000) {
            // Integer division truncates: 1,250,000 rials gives 125,000 tomans, and 12,345 gives
            // 1,234. Raw values from 100 to 999 stay unchanged even when isRial is true.
            amount = amount / 10;
        }

        // استخراج موجودی (در صورت وجود)
        MatchResult balMatch = new Regex(Pattern.compile("(?:مانده|موجودی)\\s*[:\\-]?\\s*([0-9,\u060c]{4,16})")).find(normBody, 0);
        // The balance is optional. A missing or unparsable value leaves it null, and unlike the
        // amount it has no range check.
        Long balance = null;
        if (balMatch != null) {
            List balGroups = balMatch.getGroupValues();
            String balRaw = (String) (1 < balGroups.size() ? balGroups.get(1) : null);
            Long b = balRaw != null ? NumberParser.parseLong(TextReplacer.replace(TextReplacer.replace(balRaw, ",", ""), "\u060c", "")) : null;
            if (b != null) {
                long balAmt = b;
                // The same unit decision and 1000 threshold as for the amount apply, so 8,000,000
                // rials becomes 800,000.
                balance = isRial && balAmt >= 1000 ? balAmt / 10 : balAmt;
            }
        }

        // تعیین دسته‌بندی
        String category;
        // The branch order decides the category: deposits first, then bills, transfers, online and
        // shop purchases. "خرید" is checked last so that more specific words win.
        // "اینترنتی" contains "اینترنت" and "پایانه" contains "پایا", so they are kept out of the
        // earlier branches; otherwise the online and shop words below could never match.
        if (isDeposit) {
            // Any deposit is filed as income, whatever other words the body holds.
            category = "واریز و درآمد";
        } else if (StringUtils.contains(normBody, "قبض", false) ||
                StringUtils.contains(normBody, "شارژ", false) ||
                (StringUtils.contains(normBody, "اینترنت", false) && !StringUtils.contains(normBody, "اینترنتی", false))) {
            category = "قبض و شارژ";
        } else if (StringUtils.contains(normBody, "انتقال", false) ||
                StringUtils.contains(normBody, "کارت به کارت", false) ||
                StringUtils.contains(normBody, "ساتنا", false) ||
                (StringUtils.contains(normBody, "پایا", false) && !StringUtils.contains(normBody, "پایانه", false))) {
            category = "انتقال و کارت\u200cبه\u200cکارت";
        } else if (StringUtils.contains(normBody, "اینترنتی", false) ||
                StringUtils.contains(normBody, "درگاه", false) ||
                StringUtils.contains(normBody, "شاپرک", false)) {
            category = "خرید اینترنتی";
        } else if (StringUtils.contains(normBody, "پوز", false) ||
                StringUtils.contains(normBody, "پایانه", false) ||
                StringUtils.contains(normBody, "خرید", false)) {
            category = "خرید فروشگاهی";
        } else {
            category = "سایر هزینه\u200cها";
        }

        // Without a matched bank key the generic label "حساب بانکی" is used. The second argument
        // is true for every message not classified as a deposit.
        return new BankTransaction(
                foundBank != null ? foundBank : "حساب بانکی",
                !isDeposit,
                amount,
                balance,
                category
        );
    }
}
