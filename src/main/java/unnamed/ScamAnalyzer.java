/*
 * Scores an SMS for scam risk from its sender and body, and returns a RiskResult, or null when the
 * score stays below 35. The body is lower-cased and its letters and digits are normalized for
 * phrase matching. Links are taken from the unmodified body, and their hosts are checked against a
 * trusted-domain list. Five independent rules add points: APK links, official-notice wording from
 * a personal mobile, official wording with untrusted links, short or doubtful domains, and prize
 * wording with untrusted links.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchResult;

public abstract class ScamAnalyzer {

    public static final LinkRegex LINK_REGEX = new LinkRegex();

    /**
     * A host is trusted when it equals an entry or ends with a dot plus that entry. So a.gov.ir
     * matches gov.ir, but xgov.ir does not.
     */
    public static final List<String> TRUSTED_DOMAINS = ListFactory.listOf(new String[]{"adliran.ir", "gov.ir", "shaparak.ir", "post.ir", "bmi.ir", "bankmellat.ir", "bsi.ir", "tejaratbank.ir", "bpi.ir", "sb24.ir", "blubank.com", "divar.ir", "digikala.com", "snapp.ir", "tapsi.ir", "mci.ir", "irancell.ir", "rightel.ir", "appvendor.example"});

    public static RiskResult analyze(String sender, String body) {
        StringBuilder sb = new StringBuilder(body.length());
        Locale locale = Locale.ROOT;
        String lowerBody = body.toLowerCase(locale);
        // Unify Arabic letter forms, turn ZWNJ into a space and map Persian/Arabic-Indic digits to ASCII
        for (int i = 0; i < lowerBody.length(); i++) {
            char c = lowerBody.charAt(i);
            if (c == 1610) {
                sb.append((char) 1740);
            } else if (c == 1603) {
                sb.append((char) 1705);
            } else if (c == 1577) {
                sb.append((char) 1607);
            } else if (c == 1571 || c == 1573 || c == 1570) {
                sb.append((char) 1575);
            } else if (c == 8204) {
                sb.append(' ');
            } else if (1776 <= c && c < 1786) {
                sb.append((char) (c - 1728));
            } else if (1632 <= c && c < 1642) {
                sb.append((char) (c - 1584));
            } else {
                sb.append(c);
            }
        }
        String normalizedText = sb.toString();
        LinkRegex linkRegex = LINK_REGEX;
        if (body.length() < 0) {
            throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + body.length());
        }
        // Collect every link found in the original message text
        Function0<MatchResult> firstMatch = () -> linkRegex.find(body, 0);
        Function1<MatchResult, MatchResult> nextMatch = MatchResult::next;
        Sequence<MatchResult> matchSequence = SequencesKt.generateSequence(firstMatch, nextMatch);
        Function1<MatchResult, String> selector = MatchResult::getValue;
        List links = SequencesKt.toList(SequencesKt.map(matchSequence, selector));
        Pattern mobilePattern = Pattern.compile("^(\\+?98|0)?9\\d{9}$");
        // Spaces are removed before matching. An optional +98, 98 or 0 prefix may precede a
        // 10-digit number that starts with 9, so '0912 345 6789' matches while a short code such
        // as '3000' does not.
        boolean senderIsPersonalMobile = mobilePattern.matcher(TextReplacer.replace(sender, " ", "")).matches();
        boolean mentionsOfficialNotice = false;
        // Any single phrase from this fixed set marks the text as an official notice. Matching is
        // a substring search on normalizedText, so the phrases must be written in the normalized
        // letter forms.
        if (StringUtils.contains(normalizedText, "ثنا", false) || StringUtils.contains(normalizedText, "ابلاغیه", false) || StringUtils.contains(normalizedText, "عدلیران", false) || StringUtils.contains(normalizedText, "یارانه", false) || StringUtils.contains(normalizedText, "سهام عدالت", false) || StringUtils.contains(normalizedText, "بسته پستی", false) || StringUtils.contains(normalizedText, "شکواییه", false) || StringUtils.contains(normalizedText, "قوه قضاییه", false)) {
            mentionsOfficialNotice = true;
        } else {
            if (StringUtils.contains(normalizedText, "خلافی", false)) {
                mentionsOfficialNotice = true;
            }
        }
        boolean containsApk = false;
        if (!links.isEmpty()) {
            Iterator linkIterator = links.iterator();
            while (linkIterator.hasNext()) {
                String link = (String) linkIterator.next();
                String lowerLink = link.toLowerCase(Locale.ROOT);
                // This is a substring test, so '.apk' anywhere in the link, path or query
                // included, counts.
                if (StringUtils.contains(lowerLink, ".apk", false)) {
                    containsApk = true;
                    break;
                }
            }
        }
        ArrayList nonTrusted = new ArrayList();
        Iterator candidates = links.iterator();
        while (candidates.hasNext()) {
            Object element = candidates.next();
            String lowerLink = ((String) element).toLowerCase(Locale.ROOT);
            String host = hostOf(lowerLink);
            boolean trusted = false;
            Iterator domains = TRUSTED_DOMAINS.iterator();
            while (domains.hasNext()) {
                String domain = (String) domains.next();
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    trusted = true;
                    break;
                }
            }
            if (!trusted) {
                nonTrusted.add(element);
            }
        }
        boolean containsShadyDomain = false;
        // Shady checks apply only to untrusted links and test substrings of the whole link, so
        // bit.ly inside a path also counts. Scanning stops at the first hit.
        if (!nonTrusted.isEmpty()) {
            int index = 0;
            while (index < nonTrusted.size() && !containsShadyDomain) {
                String lowerLink = ((String) nonTrusted.get(index)).toLowerCase(Locale.ROOT);
                index++;
                List shadySuffixes = ListFactory.listOf(new String[]{".xyz", ".top", ".site", ".click", ".online", ".icu", ".vip", ".cfd", "bit.ly", "yun.ir", "b2n.ir", "zil.ink"});
                Iterator suffixes = shadySuffixes.iterator();
                while (suffixes.hasNext()) {
                    String shady = (String) suffixes.next();
                    if (StringUtils.contains(lowerLink, shady, false)) {
                        containsShadyDomain = true;
                        break;
                    }
                }
            }
        }
        // Points add up. An APK link alone gives 85, which is danger. Official wording from a
        // personal mobile plus an untrusted link gives 75 + 65 = 140, capped at 100. A shady
        // domain alone gives 40, which is suspicious. Anything below 35 returns null.
        int score = 0;
        ArrayList reasons = new ArrayList();
        if (containsApk) {
            score = 0 + 85;
            reasons.add("حاوی لینک فایل نصبی مخرب (APK)");
        }
        if (mentionsOfficialNotice && senderIsPersonalMobile) {
            score += 75;
            reasons.add("پیامک دولتی/قضایی ارسال\u200cشده از شماره موبایل شخصی");
        }
        if (mentionsOfficialNotice && !nonTrusted.isEmpty()) {
            score += 65;
            reasons.add("لینک غیررسمی همراه با عنوان ابلاغیه/یارانه/پست");
        }
        if (containsShadyDomain) {
            score += 40;
            reasons.add("حاوی لینک کوتاه یا دامنه نامطمئن");
        }
        if ((StringUtils.contains(normalizedText, "برنده قرعه", false) || StringUtils.contains(normalizedText, "جایزه نقدی", false)) && !nonTrusted.isEmpty()) {
            score += 50;
            reasons.add("وعده جایزه با لینک غیررسمی");
        }
        if (score < 35) {
            return null;
        }
        int finalScore = score <= 100 ? score : 100;
        // Reasons are added in rule order, so the earliest rule that fired supplies the displayed
        // reason.
        String firstReason = (String) ListUtil.firstOrNull(reasons);
        // Scores of 65 and above are danger, lower ones suspicious. The returned list holds every
        // extracted link, trusted ones included.
        return new RiskResult(finalScore >= 65 ? "danger" : "suspicious", finalScore, firstReason == null ? "الگوی مشکوک شناسایی شد" : firstReason, links);
    }

    private static String hostOf(String lowerLink) {
        String rest = lowerLink.trim();
        int schemeEnd = rest.indexOf("://");
        if (schemeEnd >= 0) {
            rest = rest.substring(schemeEnd + 3);
        }
        int end = rest.length();
        // The earliest delimiter wins, whatever its place in this array, so 'x.com?a=/b' is cut at
        // '?' and yields 'x.com'.
        for (char delimiter : new char[]{'/', '?', '#', '\\'}) {
            int idx = rest.indexOf(delimiter);
            if (idx >= 0 && idx < end) {
                end = idx;
            }
        }
        rest = rest.substring(0, end);
        // lastIndexOf keeps only the part after the final @, even when the user info itself
        // contains @.
        int at = rest.lastIndexOf('@');
        if (at >= 0) {
            rest = rest.substring(at + 1);
        }
        int colon = rest.indexOf(':');
        if (colon >= 0) {
            rest = rest.substring(0, colon);
        }
        while (rest.endsWith(".")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        return rest;
    }

}
