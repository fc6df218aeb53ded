package unnamed;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

/**
 * The link pattern ScamAnalyzer looks for in an SMS: a URL with a scheme, a "www." address, or a
 * bare host with a letter TLD such as "bit.ly/abc" or "x.xyz/a.apk" (shorteners are often sent
 * without a scheme). A link ends at whitespace or a quote, and trailing punctuation is left out.
 */
public final class LinkRegex {
    private final Regex regex = new Regex("(?i)(?:https?://|www\\.)[^\\s<>\"'«»]*[^\\s<>\"'«».,;:!?()\\[\\]،؛]"
            + "|(?<![\\w@.-])[a-z0-9](?:[a-z0-9-]*[a-z0-9])?(?:\\.[a-z0-9](?:[a-z0-9-]*[a-z0-9])?)*\\.[a-z]{2,}\\b"
            + "(?:[/?#](?:[^\\s<>\"'«»]*[^\\s<>\"'«».,;:!?()\\[\\]،؛])?)?");

    /** The first link at or after start, or null. */
    public MatchResult find(CharSequence input, int start) {
        return regex.find(input, start);
    }
}
