package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class AsciiCharsets {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset ASCII = StandardCharsets.US_ASCII;

    private AsciiCharsets() {
    }
}
