/*
 * Draws the subtitle cue active at a frame's time into an ARGB bitmap of the output size and
 * uploads it as a GL texture, coloring the word reached in proportion to time through the cue.
 * getTextureId calls renderFrame and uploads only when the bitmap object or its generation id
 * differs from the last upload, reusing one texture id. renderFrame finds the cue and splits its
 * words, then either returns the cached bitmap or lays out outlined body text, optional secondary
 * text and a style-dependent panel. overlaySettings fixes placement once from the position string
 * and overlayScale.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.Matrix;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.GlUtil;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders the active subtitle cue into an overlay Bitmap and uploads it as a texture.
 *
 * Caching: we key by `activeCueIndex * 1000 + activeWordIndex` so the bitmap is
 * only re-rendered when the displayed word actually changes.
 */
public final class SubtitleOverlay {
    /**
     * Scanned in list order; the first cue whose range holds the frame time, ends included, is
     * shown.
     */
    public final ArrayList cues;
    public final int width;
    public final int height;
    public final String style;
    public final float textSizeScale;
    public final boolean hasSecondaryText;
    public final Typeface typeface;
    public final OverlaySettings overlaySettings;
    /**
     * One 16x16 bitmap is returned for every frame without a cue, so consecutive blank frames are
     * the same object and skip re-upload.
     */
    public final Bitmap blankBitmap;

    /**
     * Texture matrix: identity flipped on Y so Canvas-rendered (Y-down) bitmaps
     * appear right-way-up.
     */
    public final float[] matrix;

    public Bitmap lastBitmap;
    public int generationId;
    public int textureId;

    /**
     * Starts at Long.MIN_VALUE so the first cue frame renders; blank frames set it to -1, which no
     * real key matches since cue and word indexes are both at least 0.
     */
    public long lastFrameKey;
    public Bitmap cachedBitmap;

    static {
        GlUtil.create4x4IdentityMatrix();
    }

    public SubtitleOverlay(
        ArrayList cues,
        int width,
        int height,
        String style,
        String position,
        float textSizeScale,
        boolean hasSecondaryText,
        float overlayScale,
        Typeface typeface
    ) {
        float[] base = GlUtil.create4x4IdentityMatrix();
        Matrix.scaleM(base, 0, 1f, -1f, 1f);
        this.matrix = base;
        this.textureId = -1;
        this.cues = cues;
        this.width = width;
        this.height = height;
        this.style = style;
        this.textSizeScale = textSizeScale;
        this.hasSecondaryText = hasSecondaryText;
        this.typeface = typeface;

        Bitmap blank = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        this.blankBitmap = blank;
        this.lastFrameKey = Long.MIN_VALUE;
        this.cachedBitmap = this.blankBitmap;

        // 'top' anchors at 0.62, 'center' at 0 and any other value at -0.58; the check below keeps
        // the anchor within -1 to 1.
        float verticalBias = position.equals("top")
            ? 0.62f
            : (position.equals("center") ? 0.0f : -0.58f);
        Pair.create(0.0f, 0.0f);
        Pair.create(0.0f, 0.0f);
        Pair.create(1.0f, 1.0f);
        Pair scale = Pair.create(overlayScale, overlayScale);
        Pair offset = Pair.create(0.0f, 0.0f);
        Assertions.checkArgument(-1.0f <= verticalBias && verticalBias <= 1.0f);
        Pair anchor = Pair.create(0.0f, verticalBias);
        // The anchor is centered horizontally, and overlayScale scales both axes.
        this.overlaySettings = new OverlaySettings(anchor, offset, scale, 25);
    }

    /**
     * Renders the frame for the given time if needed, uploads it and returns the texture id.
     */
    public final int getTextureId(long presentationTimeUs) throws VideoFrameProcessingException {
        Bitmap bitmap = renderFrame(presentationTimeUs);
        int gen = bitmap.getGenerationId();
        // A cached frame comes back as the same object, so unchanged frames skip the upload. The
        // generation check also catches a bitmap that was changed in place. The frame is remembered
        // only after its upload, so a failed upload is tried again.
        if (bitmap != this.lastBitmap || gen != this.generationId) {
            try {
                int id = this.textureId;
                // A texture is made on the first upload only; later frames overwrite that id.
                if (id == -1) {
                    id = GlUtil.generateTexture();
                }
                this.textureId = id;
                GlUtil.setTexture(this.textureId, bitmap);
                this.lastBitmap = bitmap;
                this.generationId = gen;
            } catch (GlUtil.GlException e) {
                throw new VideoFrameProcessingException(e);
            }
        }
        return this.textureId;
    }

    public final Bitmap renderFrame(long presentationTimeUs) {
        // Cue times are in milliseconds; e.g. 2,500,000 us becomes 2500 ms, with any remainder
        // dropped.
        long presentationTimeMs = presentationTimeUs / 1000L;
        ArrayList allCues = this.cues;
        int activeCueIndex = -1;
        int size = allCues.size();
        int idx = 0;
        while (true) {
            if (idx >= size) {
                break;
            }
            SubtitleCue cue = (SubtitleCue) allCues.get(idx);
            long startMs = cue.startMs;
            if (cue.endMs >= presentationTimeMs && startMs <= presentationTimeMs) {
                activeCueIndex = idx;
                break;
            }
            idx++;
        }
        if (activeCueIndex < 0) {
            this.lastFrameKey = -1L;
            return this.blankBitmap;
        }
        SubtitleCue activeCue = (SubtitleCue) allCues.get(activeCueIndex);

        // Split the trimmed cue text on runs of whitespace.
        String trimmedText = StringUtils.trim(activeCue.text).toString();
        Pattern whitespace = Pattern.compile("\\s+");
        Matcher matcher = whitespace.matcher(trimmedText);
        Iterable allWords;
        // Text with no whitespace becomes a single word; otherwise the pieces between matches plus
        // the tail are kept, and empty pieces are dropped below.
        if (!matcher.find()) {
            allWords = ListFactory.listOf(trimmedText.toString());
        } else {
            ArrayList parts = new ArrayList(10);
            int partStart = 0;
            do {
                parts.add(trimmedText.subSequence(partStart, matcher.start()).toString());
                partStart = matcher.end();
            } while (matcher.find());
            parts.add(trimmedText.subSequence(partStart, trimmedText.length()).toString());
            allWords = parts;
        }
        ArrayList words = new ArrayList();
        for (Object element : allWords) {
            String w = (String) element;
            if (w.length() > 0) {
                words.add(element);
            }
        }
        // Progress is elapsed time over duration, with duration at least 1 ms so a zero-length cue
        // can't divide by zero, and kept under 1 so the word index stays in range; e.g. a
        // 1000–3000 ms cue at 2500 ms gives 0.75, which with 6 words picks index 4.
        long cueDuration = activeCue.endMs - activeCue.startMs;
        long denom = cueDuration < 1L ? 1L : cueDuration;
        long timeInCue = presentationTimeMs - activeCue.startMs;
        float progress = MathUtils.clamp((float) timeInCue / denom, 0.0f, 0.999f);
        int activeWordIndex;
        if (words.isEmpty()) {
            activeWordIndex = 0;
        } else {
            int rawIndex = (int) (progress * words.size());
            activeWordIndex = MathUtils.clamp(rawIndex, 0, words.size() - 1);
        }
        long frameKey = (activeCueIndex * 1000L) + activeWordIndex;
        // An unchanged key returns the same bitmap object, which also lets getTextureId skip its
        // upload; e.g. cue 2, word 7 gives key 2007.
        if (frameKey == this.lastFrameKey) {
            return this.cachedBitmap;
        }

        Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Text size follows width and scale within 28 to 78 px; e.g. width 1080 at scale 1 gives
        // 73.44.
        float scaledTextSize = MathUtils.clamp(this.width * 0.068f * this.textSizeScale, 28.0f, 78.0f);
        // The inset is 4.5% of width within 18 to 44 px, and layout width is what remains after
        // both insets, at least 180; e.g. width 1080 gives inset 44 and layout width 992.
        float horizontalInset = MathUtils.clamp(this.width * 0.045f, 18.0f, 44.0f);
        int textLayoutWidth = (int) (this.width - (horizontalInset * 2));
        if (textLayoutWidth < 180) {
            textLayoutWidth = 180;
        }

        // Flag 1 turns on anti-aliasing; color -1 is opaque white.
        TextPaint bodyPaint = new TextPaint(1);
        bodyPaint.setTypeface(this.typeface);
        bodyPaint.setTextSize(scaledTextSize);
        bodyPaint.setColor(-1);

        // Only minimal_clean and neon_pop get a drop shadow, and neon_pop's is wider and colored.
        if (Objects.equals(this.style, "minimal_clean") || Objects.equals(this.style, "neon_pop")) {
            int shadowColor = Objects.equals(this.style, "neon_pop")
                ? Color.argb(230, 236, 72, 153)
                : Color.argb(215, 0, 0, 0);
            float shadowRadius = Objects.equals(this.style, "neon_pop") ? 14.0f : 8.0f;
            bodyPaint.setShadowLayer(shadowRadius, 0.0f, 3.0f, shadowColor);
        }

        TextPaint outlinePaint = new TextPaint(1);
        outlinePaint.setTypeface(this.typeface);
        outlinePaint.setTextSize(scaledTextSize);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 17% of text size within 5 to 13 px; e.g. 73.44 gives 12.48.
        outlinePaint.setStrokeWidth(MathUtils.clamp(scaledTextSize * 0.17f, 5.0f, 13.0f));
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setColor(Color.parseColor(Objects.equals(this.style, "neon_pop") ? "#1E0938" : "#0B0F1A"));

        String fullText = StringUtils.trim(activeCue.text).toString();
        SpannableString spannableBody = new SpannableString(fullText);
        int highlightColor;
        // Each case confirms its style with equals, so a style that lands in a case under another
        // name, or in no case, gets #FDE047; only neon_pop and viral_yellow can get another color.
        switch (this.style.hashCode()) {
            case 1161531496:
                highlightColor = Color.parseColor(this.style.equals("neon_pop") ? "#38BDF8" : "#FDE047");
                break;
            case -1076826535:
                highlightColor = Color.parseColor(this.style.equals("glass_dark") ? "#FDE047" : "#FDE047");
                break;
            case -587380279:
                highlightColor = Color.parseColor(this.style.equals("viral_yellow") ? "#FACC15" : "#FDE047");
                break;
            default:
                highlightColor = Color.parseColor("#FDE047");
                break;
        }
        // Words are found left to right, each search starting after the last match, so a repeated
        // word colors the occurrence at the active index; e.g. in 'go go now' at index 1 the
        // second 'go' is colored. If a word isn't found the loop stops with nothing colored, and
        // minimal_clean never highlights.
        if (!words.isEmpty()
                && activeWordIndex >= 0
                && activeWordIndex < words.size()
                && !this.style.equals("minimal_clean")
                && activeWordIndex >= 0) {
            int scanCursor = 0;
            int wordCursor = 0;
            while (true) {
                int foundIndex = StringUtils.indexOf(fullText, (String) words.get(wordCursor), scanCursor, false, 4);
                if (foundIndex < 0) {
                    break;
                }
                if (wordCursor == activeWordIndex) {
                    // Flag 33 makes the span exclusive at both ends.
                    spannableBody.setSpan(new ForegroundColorSpan(highlightColor), foundIndex,
                        ((String) words.get(wordCursor)).length() + foundIndex, 33);
                }
                scanCursor = ((String) words.get(wordCursor)).length() + foundIndex;
                if (wordCursor == activeWordIndex) {
                    break;
                }
                wordCursor++;
            }
        }

        // The outline uses the plain text with the same typeface, size and width, so its lines
        // fall where the body's do, and drawing it first edges each glyph with a stroke.
        StaticLayout bodyLayout = createLayout(spannableBody, bodyPaint, textLayoutWidth);
        Layout outlineLayout = createLayout(fullText, outlinePaint, textLayoutWidth);

        String translationText = "";
        // Secondary text comes from textEn only when enabled and present; empty text means no
        // translation layout and no gap.
        if (this.hasSecondaryText) {
            String translationCandidate = activeCue.textEn;
            String resolved = translationCandidate == null
                ? null
                : StringUtils.trim(translationCandidate).toString();
            if (resolved != null) {
                translationText = resolved;
            }
        }
        TextPaint translationPaint = new TextPaint(1);
        translationPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 1));
        translationPaint.setTextSize(MathUtils.clamp(scaledTextSize * 0.56f, 18.0f, 40.0f));
        translationPaint.setColor(Color.parseColor("#E2E8F0"));
        translationPaint.setShadowLayer(6.0f, 0.0f, 2.0f, Color.argb(200, 0, 0, 0));
        StaticLayout translationLayout = translationText.length() > 0
            ? createLayout(translationText, translationPaint, textLayoutWidth)
            : null;
        float gap = translationLayout != null ? 10.0f : 0.0f;
        float totalTextHeight = bodyLayout.getHeight() + (translationLayout != null ? translationLayout.getHeight() : 0) + gap;

        // The widest line of either layout sets the panel width.
        float maxLineWidth = 0.0f;
        int bodyLineCount = bodyLayout.getLineCount();
        for (int i = 0; i < bodyLineCount; i++) {
            maxLineWidth = Math.max(maxLineWidth, bodyLayout.getLineWidth(i));
        }
        if (translationLayout != null) {
            int transLineCount = translationLayout.getLineCount();
            for (int i = 0; i < transLineCount; i++) {
                maxLineWidth = Math.max(maxLineWidth, translationLayout.getLineWidth(i));
            }
        }

        float horizontalChromePadding = MathUtils.clamp(scaledTextSize * 0.55f, 18.0f, 38.0f);
        float verticalChromePadding = MathUtils.clamp(scaledTextSize * 0.34f, 12.0f, 26.0f);
        float canvasHeightF = this.height;
        // The text block is centered vertically but kept at least padding plus 4 px from the top;
        // the panel adds padding around it, stays 4 px inside the canvas top and bottom, and is at
        // most width minus 16 wide; e.g. height 400, text height 200 and padding 24.97 put the
        // text at 100 and the panel from 75.03 to 324.97.
        float containerY = (canvasHeightF - totalTextHeight) / 2.0f;
        float minContainerY = verticalChromePadding + 4.0f;
        if (containerY < minContainerY) {
            containerY = minContainerY;
        }
        float containerWidth = maxLineWidth + horizontalChromePadding * 2;
        float maxContainerWidth = this.width - 16.0f;
        if (containerWidth > maxContainerWidth) {
            containerWidth = maxContainerWidth;
        }
        float containerX = (this.width - containerWidth) / 2.0f;
        float liningTop = containerY - verticalChromePadding;
        if (liningTop < 4.0f) {
            liningTop = 4.0f;
        }
        float liningBottom = containerY + totalTextHeight + verticalChromePadding;
        float liningMax = canvasHeightF - 4.0f;
        if (liningBottom > liningMax) {
            liningBottom = liningMax;
        }
        RectF panelRect = new RectF(containerX, liningTop, containerX + containerWidth, liningBottom);
        float cornerRadius = MathUtils.clamp(scaledTextSize * 0.42f, 14.0f, 30.0f);

        // A case draws its panel only when the style equals the name it checks: a rounded fill
        // plus border for neon_pop and glass_dark, and a fill alone for viral_yellow; other styles
        // get no panel.
        switch (this.style.hashCode()) {
            case 1161531496:
                if (!this.style.equals("neon_pop")) {
                    break;
                } else {
                    Paint fillPaint = new Paint(1);
                    fillPaint.setColor(Color.argb(170, 32, 12, 58));
                    Paint strokePaint = new Paint(1);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(3.2f);
                    strokePaint.setColor(Color.argb(210, 236, 72, 153));
                    canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, fillPaint);
                    canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, strokePaint);
                }
                break;
            case -1076826535:
                if (!this.style.equals("glass_dark")) {
                    break;
                } else {
                    Paint fillPaint = new Paint(1);
                    fillPaint.setColor(Color.argb(205, 10, 18, 36));
                    Paint strokePaint = new Paint(1);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeWidth(3.0f);
                    strokePaint.setColor(Color.argb(175, 56, 189, 248));
                    canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, fillPaint);
                    canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, strokePaint);
                }
                break;
            case -587380279:
                if (!this.style.equals("viral_yellow")) {
                    break;
                } else {
                    Paint fillPaint = new Paint(1);
                    fillPaint.setColor(Color.argb(120, 8, 12, 22));
                    canvas.drawRoundRect(panelRect, cornerRadius, cornerRadius, fillPaint);
                }
                break;
        }

        canvas.save();
        // Text starts at horizontalInset, not at the panel's x: layouts center their lines in
        // textLayoutWidth, which is centered on the canvas unless raised to 180, so text and panel
        // share a center.
        canvas.translate(horizontalInset, containerY);
        if (!this.style.equals("minimal_clean")) {
            outlineLayout.draw(canvas);
        }
        bodyLayout.draw(canvas);
        if (translationLayout != null) {
            // Secondary text sits below the body's height plus the gap.
            canvas.translate(0.0f, bodyLayout.getHeight() + gap);
            translationLayout.draw(canvas);
        }
        canvas.restore();

        // The cache is updated only after a full render, pairing the bitmap with its key.
        this.cachedBitmap = bitmap;
        this.lastFrameKey = frameKey;
        return bitmap;
    }

    /**
     * Lines are centered and spaced at 1.08 times their height plus 4 px, without extra font
     * padding.
     */
    public static StaticLayout createLayout(CharSequence text, TextPaint paint, int width) {
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(android.text.Layout.Alignment.ALIGN_CENTER)
                .setLineSpacing(4.0f, 1.08f)
                .setIncludePad(false)
                .build();
        return layout;
    }
}
