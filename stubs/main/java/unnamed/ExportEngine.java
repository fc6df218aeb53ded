// Stand-in for media3 Transformer (androidx.media3.transformer, which no registry serves): the video export
// engine. It is a renderer, so this plain stand-in encodes no video. On its own thread it reads each clip's source
// (a video's duration and size through MediaMetadataRetriever, an image's size through BitmapFactory), walks every
// output frame and asks the clip's video effects for what they would draw there (each overlay's bitmap, each
// motion's matrix), then writes an MP4 header (ftyp, and moov with mvhd and one video tkhd) that holds the
// output's duration and frame size. A missing or unreadable source fails the export. The listeners are called
// on the looper the engine was built on.
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class ExportEngine {
    /** Stand-in for Transformer.Listener. */
    public interface Listener {
        void onCompleted(String outputPath, long durationUs);

        void onError(String outputPath, Exception error);
    }

    /** C.TIME_UNSET: the clip's own length is used. */
    private static final long TIME_UNSET = -9223372036854775807L;

    public final Context context;
    public final ListenerRegistry listeners;
    public final Handler handler;

    public ExportEngine(Context context, ListenerRegistry listeners, Handler handler) {
        this.context = context;
        this.listeners = listeners;
        this.handler = handler;
    }

    /** Exports one clip. */
    public void start(MediaClip clip, String outputPath) {
        start(ListFactory.listOf(ListFactory.listOf(clip)), outputPath);
    }

    /**
     * Exports a composition: the sequences play side by side, the clips of each one after another.
     * A clip with durationUs set is a still image shown that long, or, with its video removed, an
     * audio cut or padded to that length; a clip without a source Uri is that much silence.
     */
    public void start(List<List<MediaClip>> sequences, String outputPath) {
        new Thread(() -> {
            try {
                long durationUs = export(sequences, outputPath);
                handler.post(() -> {
                    for (Listener listener : listeners.listeners) {
                        listener.onCompleted(outputPath, durationUs);
                    }
                });
            } catch (Exception e) {
                handler.post(() -> {
                    for (Listener listener : listeners.listeners) {
                        listener.onError(outputPath, e);
                    }
                });
            }
        }, "ExportEngine").start();
    }

    private long export(List<List<MediaClip>> sequences, String outputPath) throws Exception {
        int width = 0;
        int height = 0;
        long durationUs = 0;
        for (List<MediaClip> sequence : sequences) {
            long sequenceUs = 0;
            for (MediaClip clip : sequence) {
                long clipUs = clip.durationUs;
                int[] size = null;
                Uri uri = clip.mediaItem.localConfiguration != null ? clip.mediaItem.localConfiguration.uri : null;
                if (uri != null) {
                    String path = uri.getPath();
                    if (path == null || !new File(path).isFile()) {
                        throw new FileNotFoundException("فایل ورودی پیدا نشد: " + uri);
                    }
                    if (!clip.removeVideo && clipUs != TIME_UNSET) {
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, bounds);
                        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                            throw new IOException("تصویر خوانده نشد: " + path);
                        }
                        size = new int[] {bounds.outWidth, bounds.outHeight};
                    } else {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(path);
                            if (clipUs == TIME_UNSET) {
                                Long durationMs = NumberParser.parseLong(String.valueOf(retriever.extractMetadata(9)));
                                if (durationMs == null) {
                                    throw new IOException("مدت فایل خوانده نشد: " + path);
                                }
                                clipUs = durationMs * 1000L;
                            }
                            Integer videoWidth = NumberParser.parseInteger(String.valueOf(retriever.extractMetadata(18)));
                            Integer videoHeight = NumberParser.parseInteger(String.valueOf(retriever.extractMetadata(19)));
                            Integer rotation = NumberParser.parseInteger(String.valueOf(retriever.extractMetadata(24)));
                            if (videoWidth != null && videoHeight != null) {
                                boolean sideways = rotation != null && (rotation == 90 || rotation == 270);
                                size = sideways ? new int[] {videoHeight, videoWidth} : new int[] {videoWidth, videoHeight};
                            } else if (!clip.removeVideo) {
                                throw new IOException("ویدیو خوانده نشد: " + path);
                            }
                        } finally {
                            retriever.release();
                        }
                    }
                } else if (clipUs == TIME_UNSET) {
                    throw new IllegalArgumentException("A clip without a source needs a duration");
                }
                if (!clip.removeVideo) {
                    for (Object effect : clip.effects.videoEffects) {
                        if (effect instanceof Presentation) {
                            size = new int[] {((Presentation) effect).width, ((Presentation) effect).height};
                        }
                    }
                    // The first video clip sets the output size.
                    if (width == 0 && size != null) {
                        width = size[0];
                        height = size[1];
                    }
                    drawFrames(clip, clipUs);
                }
                sequenceUs += clipUs;
            }
            durationUs = Math.max(durationUs, sequenceUs);
        }
        writeHeader(new File(outputPath), durationUs / 1000L, width, height);
        return durationUs;
    }

    /** Asks the clip's video effects, frame by frame at its frame rate (30 when unset), for what they draw. */
    private static void drawFrames(MediaClip clip, long clipUs) throws Exception {
        long frameUs = 1000000L / (clip.frameRate > 0 ? clip.frameRate : 30);
        for (long timeUs = 0; timeUs < clipUs; timeUs += frameUs) {
            for (Object effect : clip.effects.videoEffects) {
                if (effect instanceof OverlayEffectSet) {
                    for (Object overlay : ((OverlayEffectSet) effect).overlays) {
                        ((SubtitleOverlay) overlay).renderFrame(timeUs);
                    }
                } else if (effect instanceof MatrixTransformation) {
                    ((MatrixTransformation) effect).getMatrix(timeUs);
                }
            }
        }
    }

    /** ftyp, then moov with mvhd (duration in ms) and one video track header (duration, width, height). */
    private static void writeHeader(File file, long durationMs, int width, int height) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(28);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isomiso2mp41");
            out.writeInt(8 + 108 + 8 + 92);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt((int) durationMs);
            out.writeInt(0x00010000);
            out.writeShort(0x0100);
            out.write(new byte[10]);
            writeUnityMatrix(out);
            out.write(new byte[24]);
            out.writeInt(2);
            out.writeInt(8 + 92);
            out.writeBytes("trak");
            out.writeInt(92);
            out.writeBytes("tkhd");
            out.writeInt(3);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1);
            out.writeInt(0);
            out.writeInt((int) durationMs);
            out.write(new byte[16]);
            writeUnityMatrix(out);
            out.writeInt(width << 16);
            out.writeInt(height << 16);
        }
    }

    private static void writeUnityMatrix(DataOutputStream out) throws IOException {
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : matrix) {
            out.writeInt(value);
        }
    }
}
