package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;

import androidx.media3.common.MediaItem;

import app.pelsanix.rostam_mobile.MainActivity;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Unit;

/**
 * Renders a storyboard (renderStoryboardMp4) into an MP4: the scenes play in order, each image
 * for its duration with its motion and subtitle at the aspect ratio's size, and each scene's audio
 * under it. The export runs through the same engine as the subtitle burner; the outcome goes to
 * Dart as {success, filePath, durationSec, error} through TaggedTask kind 6.
 */
public final class StoryboardRenderTask implements Runnable, ValueMapper {
    public final MainActivity activity;
    public final String title;
    public final String aspectRatio;
    public final ArrayList slides;
    public final MethodChannel.Result result;

    public StoryboardRenderTask(MainActivity activity, String title, String aspectRatio, ArrayList slides, MethodChannel.Result result) {
        this.activity = activity;
        this.title = title;
        this.aspectRatio = aspectRatio;
        this.slides = slides;
        this.result = result;
    }

    @Override
    public final void run() {
        Context context = this.activity.getApplicationContext();
        if (this.slides.isEmpty()) {
            map(new ExportOutcome(false, null, 0, "هیچ صحنه‌ای برای ساخت ویدیو وجود ندارد.", 6));
            return;
        }

        // The shorter side is 1080 px and the longer follows the ratio, rounded to an even size:
        // 9:16 gives 1080x1920, 1:1 gives 1080x1080. An unreadable ratio counts as 9:16.
        String[] ratio = this.aspectRatio.split(":");
        Integer ratioWidth = ratio.length == 2 ? NumberParser.parseInteger(ratio[0].trim()) : null;
        Integer ratioHeight = ratio.length == 2 ? NumberParser.parseInteger(ratio[1].trim()) : null;
        if (ratioWidth == null || ratioHeight == null || ratioWidth <= 0 || ratioHeight <= 0) {
            ratioWidth = 9;
            ratioHeight = 16;
        }
        int width = ratioWidth <= ratioHeight ? 1080 : Math.round(1080f * ratioWidth / ratioHeight / 2f) * 2;
        int height = ratioWidth <= ratioHeight ? Math.round(1080f * ratioHeight / ratioWidth / 2f) * 2 : 1080;

        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "flutter_assets/assets/fonts/Vazirmatn-FD-ExtraBold.ttf");
        } catch (Exception e) {
            typeface = Typeface.create(Typeface.SANS_SERIF, 1);
        }

        // Images form the video sequence; the audio sequence holds each scene's audio, or silence
        // of the same length, so every audio starts with its scene.
        List<MediaClip> video = new ArrayList<>();
        List<MediaClip> audio = new ArrayList<>();
        boolean hasAudio = false;
        IntHolder totalSeconds = new IntHolder();
        for (int i = 0; i < this.slides.size(); i++) {
            SlideData slide = (SlideData) this.slides.get(i);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            if (new File(slide.imagePath).isFile()) {
                BitmapFactory.decodeFile(slide.imagePath, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                map(new ExportOutcome(false, null, 0, "تصویر صحنه " + (i + 1) + " خوانده نشد.", 6));
                return;
            }
            int seconds = Math.max(1, slide.durationSec);
            long durationUs = seconds * 1000000L;

            List<Object> effects = new ArrayList<>();
            effects.add(new Presentation(width, height));
            effects.add(slide);
            if (!StringUtils.isBlank(slide.subtitle)) {
                ArrayList<SubtitleCue> cues = new ArrayList<>();
                cues.add(new SubtitleCue(0L, seconds * 1000L, StringUtils.trim(slide.subtitle).toString(), null));
                // The same caption box as the subtitle burner: 92% of the width, 30% of the height.
                effects.add(new OverlayEffectSet(ImmutableList.of(new SubtitleOverlay(cues,
                        MathUtils.clamp((int) (width * 0.92f), 420, 1440), MathUtils.clamp((int) (height * 0.3f), 180, 560),
                        "glass_dark", "bottom", 1.0f, false, 1.0f, typeface))));
            }
            video.add(new MediaClip(MediaItem.fromUri(Uri.fromFile(new File(slide.imagePath))), true, false, durationUs, 30,
                    new EffectList(ImmutableList.of(), effects)));

            boolean sceneAudio = slide.audioPath != null && !StringUtils.isBlank(slide.audioPath);
            hasAudio |= sceneAudio;
            audio.add(new MediaClip(sceneAudio ? MediaItem.fromUri(Uri.fromFile(new File(slide.audioPath))) : MediaItem.EMPTY,
                    false, true, durationUs, -2147483647, new EffectList(ImmutableList.of(), ImmutableList.of())));
            totalSeconds.value += seconds;
        }

        File outDir = new File(context.getFilesDir(), "rostam_storyboard_videos");
        outDir.mkdirs();
        // The title names the file; characters not allowed in file names become "_".
        String name = Pattern.compile("[\\\\/:*?\"<>|]").matcher(this.title).replaceAll("_").trim();
        File outputFile = new File(outDir, (name.isEmpty() ? "rostam_story" : name) + "_" + System.currentTimeMillis() + ".mp4");

        ExportEngineBuilder builder = new ExportEngineBuilder(context);
        builder.listeners.add(new ExportListener(totalSeconds, this, outputFile));
        List<List<MediaClip>> sequences = new ArrayList<>();
        sequences.add(video);
        if (hasAudio) {
            sequences.add(audio);
        }
        builder.build().start(sequences, outputFile.getAbsolutePath());
    }

    /** Sends an export outcome (an ExportOutcome) to Dart on the UI thread. */
    @Override
    public final Object map(Object message) {
        this.activity.runOnUiThread(new TaggedTask(6, this.result, message));
        return Unit.INSTANCE;
    }
}
