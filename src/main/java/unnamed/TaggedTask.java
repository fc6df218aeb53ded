/*
 * Bundles many small deferred jobs into one Runnable: kind picks a branch in run, and primary and
 * secondary carry the two objects that the branch casts and uses. Kind 4 reads and decrypts the
 * vault values, then posts a kind 7 task on the UI thread, which hands the ordered map to the
 * reply. The branches cover player updates, event and error dispatch, method-channel replies,
 * location updates, accessibility text entry, sync and job completion, and export session steps.
 * Any kind without its own case runs a background task and reports its failure.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.common.util.ListenerSet;

import app.pelsanix.rostam_mobile.MainActivity;
import app.pelsanix.rostam_mobile.RostamFloatingOrbService;
import app.pelsanix.rostam_mobile.RostamInstagramSyncActivity;
import app.pelsanix.rostam_mobile.RostamNotificationSyncJobService;
import app.pelsanix.rostam_mobile.RostamScreenReaderService;
import app.pelsanix.rostam_mobile.RostamWakeWordService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

public final class TaggedTask implements Runnable {
  /**
   * Selects the branch in run: values 0 through 18 have their own case, and every other value
   * falls to the default branch.
   */
  public final int kind;
  /**
   * The object the branch acts on, cast to the type that kind expects; a wrong type throws
   * ClassCastException only when run executes, not at construction.
   */
  public final java.lang.Object primary;
  /**
   * The argument for that branch, such as an update, event, error, reply, map or payload, cast
   * just like primary.
   */
  public final java.lang.Object secondary;

  /**
   * Stores the three values without any checks, so a mismatch between kind and the argument types
   * only shows up inside run.
   */
  public TaggedTask(int kind, Object primary, Object secondary) {
    this.kind = kind;
    this.primary = primary;
    this.secondary = secondary;
  }

  @Override public final void run() {
    switch (kind) {
      case 0: {
        PlayerImpl self = (PlayerImpl) primary;
        PendingUpdate update = (PendingUpdate) secondary;
        // update.operationAcks pending operations are retired. Until the counter reaches zero only
        // a position reset is recorded, and the rest waits for the final acknowledgement.
        int pendingOperationCount = self.pendingOperations -= update.operationAcks;
        if (update.positionDiscontinuity) {
          self.pendingDiscontinuityReason = update.discontinuityReason;
          self.pendingDiscontinuity = true;
        }
        // Example: with 3 pending operations and 2 acknowledged, the count becomes 1 and nothing
        // is applied; a later update that acknowledges 1 reaches zero and applies its state.
        if (pendingOperationCount == 0) {
          Timeline pendingTimeline = update.update.timeline;
          // Moving from a non-empty timeline to an empty one drops the pending seek target,
          // setting window -1 and position 0.
          if (!self.playbackInfo.timeline.isEmpty() && pendingTimeline.isEmpty()) {
            self.pendingWindowIndex = -1;
            self.pendingPositionUs = 0;
          }
          if (!pendingTimeline.isEmpty()) {
            ListTimeline listTimeline = (ListTimeline) pendingTimeline;
            List<Timeline> timelines = Arrays.asList(listTimeline.items);
            // The list timeline must hold exactly one child per period holder, so each holder can
            // be paired with the child at the same index.
            Checks.checkState(timelines.size() == self.periodHolders.size());
            for (int i = 0; i < timelines.size(); i++) {
              ((MediaItemHolder)self.periodHolders.get(i)).timeline = timelines.get(i);
            }
          }
          boolean positionDiscontinuity = false;
          // Stays at this sentinel unless a discontinuity is detected below.
          long positionDiscontinuityPosition = -9223372036854775807L;
          if (self.pendingDiscontinuity) {
            MediaPeriodId previousPeriodId = self.playbackInfo.periodId;
            long previousPositionUs = self.playbackInfo.positionUs;
            // A discontinuity counts only if the period or the start position differs from the
            // current playback info; a repeat of the same period and position is ignored.
            if (!update.update.periodId.equals(previousPeriodId) || update.update.discontinuityStartUs != previousPositionUs) {
              positionDiscontinuity = true;
            } else {
              positionDiscontinuity = false;
            }
            if (positionDiscontinuity) {
              // With an empty timeline or an ad period the raw start time is used; otherwise the
              // period's durationUs, read into the shared reusablePeriod, is added, so a start of
              // 2,000,000 with durationUs 500,000 gives 2,500,000.
              if (pendingTimeline.isEmpty() || update.update.periodId.isAd()) {
                positionDiscontinuityPosition = update.update.discontinuityStartUs;
              } else {
                Object obj = update.update.periodId.uid;
                PeriodInfo period = self.reusablePeriod;
                pendingTimeline.getPeriod(obj, period);
                positionDiscontinuityPosition = update.update.discontinuityStartUs + period.durationUs;
              }
            }
          }
          // Cleared before applyUpdate; the recorded discontinuity reason is still passed through.
          self.pendingDiscontinuity = false;
          self.applyUpdate(update.update, 1, positionDiscontinuity, self.pendingDiscontinuityReason, positionDiscontinuityPosition);
        }
        break;
      }
      case 1: {
        EventHost self = (EventHost) primary;
        ListenerSet.Event event = (ListenerSet.Event) secondary;
        EventQueue queue = self.eventQueue;
        // Queues the wrapped event under index -1, then flushEvents dispatches it at once rather
        // than waiting for a later flush.
        queue.queueEvent(-1, new EventTask(self, event));
        queue.flushEvents();
        break;
      }
      case 2: {
        ErrorDispatcher self = (ErrorDispatcher) primary;
        FrameProcessingError error = (FrameProcessingError) secondary;
        // Converts the raw frame processing error to VideoFrameProcessingException before the
        // listener receives it.
        self.listener.onError(VideoFrameProcessingException.from(error));
        break;
      }
      case 3: {
        MainThreadReply self = (MainThreadReply) primary;
        Object data = secondary;
        ((MethodChannel.Result) self.delegate).success(data);
        break;
      }
      case 4: {
        MainActivity self = (MainActivity) primary;
        MethodChannel.Result reply = (MethodChannel.Result) secondary;
        // Each allowed name gets one entry, in the set's iteration order, which the LinkedHashMap
        // keeps.
        final Context ctx = self.getApplicationContext();
        final Map<String, String> out = new LinkedHashMap<>();
        Set<String> names = VaultStorage.allowedNames;
        for (String name : names) {
          byte[] header = VaultStorage.vaultMagic;
          // Stays null for this name on any failure: a missing file, a file that is too short, a
          // wrong header, an IV under 12 bytes, or a decryption error such as a tag mismatch,
          // which the catch swallows.
          String value = null;
          try {
            if (names.contains(name)) {
              File file = VaultStorage.getVaultFile(ctx, name);
              if (file.exists()) {
                byte[] data = FileIo.readBytes(file);
                // 29 is the smallest possible tail: 1 IV length byte, a 12-byte IV and a 16-byte
                // GCM tag.
                if (data.length >= header.length + 29) {
                  boolean headerMatches = true;
                  for (int i = 0; i < header.length; i++) {
                    if (data[i] != header[i]) {
                      headerMatches = false;
                      break;
                    }
                  }
                  if (headerMatches) {
                    // Layout: header, one IV length byte, IV, then ciphertext with the GCM tag.
                    int ivLength = data[header.length] & 0xff;
                    // Example: a 12-byte IV occupies header.length+1 up to header.length+13, and
                    // the body runs from there to the end and must hold at least the 16-byte tag.
                    if (ivLength >= 12 && data.length >= header.length + 1 + ivLength + 16) {
                      int ivStart = header.length + 1;
                      int ivEnd = header.length + 1 + ivLength;
                      RangeChecks.checkToIndex(ivEnd, data.length);
                      byte[] iv = Arrays.copyOfRange(data, ivStart, ivEnd);
                      int bodyStart = header.length + 1 + ivLength;
                      int bodyEnd = data.length;
                      RangeChecks.checkToIndex(bodyEnd, data.length);
                      byte[] body = Arrays.copyOfRange(data, bodyStart, bodyEnd);
                      SecretKey key = VaultStorage.getOrCreateKey();
                      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                      cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
                      // The associated data must match what was used when encrypting, or doFinal
                      // throws and the value stays null.
                      cipher.updateAAD(VaultStorage.buildAad(name));
                      byte[] plain = cipher.doFinal(body);
                      value = new String(plain, StandardCharsets.UTF_8);
                    }
                  }
                }
              }
            }
          } catch (Exception ignore) { }
          out.put(name, value);
        }
        // The reply is answered through kind 7 on the UI thread, not from this branch.
        self.runOnUiThread(new TaggedTask(7, reply, out));
        break;
      }
      case 5: {
        MethodChannel.Result reply = (MethodChannel.Result) primary;
        Map<String,String> out = (Map<String,String>) secondary;
        // A null reply drops the map without error.
        if (reply != null) reply.success(out);
        break;
      }
      case 6: {
        MethodChannel.Result reply = (MethodChannel.Result) primary;
        ExportOutcome result = (ExportOutcome) secondary;
        // The caller reads these four keys; kind 8 sends the same keys from an ExportOutcome.
        reply.success(MapBuilder.mapOf(new KeyValue[] {
          new KeyValue("success", result.success),
          new KeyValue("filePath", result.filePath),
          new KeyValue("durationSec", result.durationSec),
          new KeyValue("error", result.error)
        }));
        break;
      }
      case 7: {
        MethodChannel.Result reply = (MethodChannel.Result) primary;
        LinkedHashMap out = (LinkedHashMap) secondary;
        // Receives the ordered map built by kind 4.
        reply.success(out);
        break;
      }
      case 8: {
        MethodChannel.Result reply = (MethodChannel.Result) primary;
        ExportOutcome result = (ExportOutcome) secondary;
        reply.success(MapBuilder.mapOf(new KeyValue[] {
          new KeyValue("success", result.success),
          new KeyValue("filePath", result.filePath),
          new KeyValue("durationSec", result.durationSec),
          new KeyValue("error", result.error)
        }));
        break;
      }
      case 9: {
        MainActivity self = (MainActivity) primary;
        android.location.Location loc = (android.location.Location) secondary;
        MethodChannel channel = self.appChannel;
        // With no channel set, the location update is dropped.
        if (channel != null) {
          // Location speed is in metres per second, so multiplying by 3.6 gives km/h: 10 m/s
          // becomes 36.0. A negative result is clamped to 0.
          double speedKmh = loc.getSpeed() * 3.6;
          if (speedKmh < 0) speedKmh = 0.0;
          Map<String, Object> payload = MapBuilder.mapOf(new KeyValue[]{
              new KeyValue("lat", loc.getLatitude()),
              new KeyValue("lng", loc.getLongitude()),
              new KeyValue("speedKmh", speedKmh),
              new KeyValue("bearing", (double) loc.getBearing()),
              new KeyValue("accuracy", (double) loc.getAccuracy())
          });
          // Passes no callback, so no result from the other side is awaited.
          channel.invokeMethod("onLocationUpdate", payload, null);
        }
        break;
      }
      case 10: {
        BuildRequest self = (BuildRequest) primary;
        BuildCallback callback = (BuildCallback) secondary;
        // Builds the request and passes the result to the callback on this thread.
        callback.onComplete(self.build());
        break;
      }
      case 11: {
        ProgressivePeriod self = (ProgressivePeriod) primary;
        SeekMap seekMap = (SeekMap) secondary;
        // Uses the given seek map only when no initial map was set; otherwise it uses an
        // unseekable table with the unset duration.
        self.displaySeekMap = self.initialSeekMap == null ? seekMap : new UnseekableSeekTable(-9223372036854775807L);
        self.durationUs = seekMap.getDurationUs();
        // Live means the length is unknown and the seek map reports the unset duration; dataType
        // is then 7 for live and 1 otherwise.
        self.isLive = !self.isLengthKnown && seekMap.getDurationUs() == -9223372036854775807L;
        self.dataType = !self.isLive ? 1 : 7;
        // An attached listener gets the duration, seekability and liveness now; otherwise
        // refreshState runs instead.
        if (self.isListening) self.sourceListener.onSourceInfo(self.durationUs, seekMap.isSeekable(), self.isLive);
        else self.refreshState();
        break;
      }
      case 12: {
        TypefaceTarget target = (TypefaceTarget) primary;
        Typeface typeface = (Typeface) secondary;
        target.applyTypeface(typeface);
        break;
      }
      case 13: {
        String text = (String) primary;
        Context service = (RostamFloatingOrbService) secondary;
        // Text entry works only through the running screen-reader instance; with no instance, no
        // active window or no editable node, didSetText stays false.
        RostamScreenReaderService screenReader = RostamScreenReaderService.instance;
        boolean didSetText;
        if (screenReader != null) {
          AccessibilityNodeInfo root = screenReader.getRootInActiveWindow();
          if (root != null) {
            // Prefer the focused input field, else the first editable node found.
            AccessibilityNodeInfo target = root.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
            if (target == null && (target = NodeFinder.findEditable(root, 0)) == null) {
              didSetText = false;
            } else {
              try {
                Bundle args = new Bundle();
                // The key is the value of AccessibilityNodeInfo's set-text argument constant;
                // performAction reports whether the node accepted the text.
                args.putCharSequence("ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE", text);
                didSetText = target.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args);
              } catch (Exception ignored) {
                didSetText = false;
              }
            }
          } else {
            didSetText = false;
          }
        } else {
          didSetText = false;
        }
        // Shows one of two messages, chosen by didSetText.
        Toast.makeText(service.getApplicationContext(),
            didSetText
            ? "پاسخ مستقیم داخل کادر چت قرار گرفت ✓"
            : "پاسخ کپی شد — در کادر چت Paste بزنید ✓",
            Toast.LENGTH_SHORT).show();
        break;
      }
      case 14: {
        ValueMapper self = (ValueMapper) primary;
        String cleaned = (String) secondary;
        self.map(cleaned);
        break;
      }
      case 15: {
        RostamInstagramSyncActivity self = (RostamInstagramSyncActivity) primary;
        String jsonRaw = (String) secondary;
        // Cancels the scheduled check so it cannot fire after this result, then clears the sync
        // state before the JSON is read.
        if (self.pendingCheck != null) self.handler.removeCallbacks(self.pendingCheck);
        self.pendingCheck = null;
        self.syncing = false;
        // Throws if syncButton was never set, before the button is touched.
        if (self.syncButton == null) throw new IllegalStateException("lateinit property syncButton has not been initialized");
        self.syncButton.setEnabled(true);
        if (self.syncButton == null) throw new IllegalStateException("lateinit property syncButton has not been initialized");
        self.syncButton.setText("همگام\u200cسازی و دریافت اطلاعات واقعی این پیج ✓");
        try {
          JSONObject json = new JSONObject(jsonRaw);
          // When ok is true, returns the raw JSON as sync_result_json with RESULT_OK and closes
          // the activity; otherwise the error field, or the built-in message, goes to statusText
          // and a long toast.
          if (json.optBoolean("ok", false)) {
            android.content.Intent result = new android.content.Intent();
            result.putExtra("sync_result_json", jsonRaw);
            self.setResult(android.app.Activity.RESULT_OK, result);
            self.finish();
          } else {
            String errMsg = json.optString("error", "اطلاعات پروفایل روی صفحه پیدا نشد. لطفاً وارد صفحه پروفایل پیج خود شوید و دوباره بزنید.");
            if (self.statusText == null) throw new IllegalStateException("lateinit property statusText has not been initialized");
            self.statusText.setText(errMsg);
            android.widget.Toast.makeText(self, errMsg, android.widget.Toast.LENGTH_LONG).show();
          }
        } catch (Exception e) {
          // Unparsable JSON only shows a short toast; the button has already been re-enabled
          // above.
          android.widget.Toast.makeText(self, "خطا در پردازش اطلاعات صفحه اینستاگرام.", android.widget.Toast.LENGTH_SHORT).show();
        }
        break;
      }
      case 16: {
        RostamNotificationSyncJobService self = (RostamNotificationSyncJobService) primary;
        android.app.job.JobParameters params = (android.app.job.JobParameters) secondary;
        try {
          // A stop request skips the update check.
          if (!self.stopRequested) {
            android.content.Context ctx = self.getApplicationContext();
            RostamPushHelper.checkForUpdates(ctx);
          }
        } finally {
          // The finally block reports the job as done with no reschedule, even if checkForUpdates
          // throws.
          self.jobFinished(params, false);
        }
        break;
      }
      case 17: {
        RostamWakeWordService self = (RostamWakeWordService) primary;
        String matchedPhrase = (String) secondary;
        // A stored pendingPhrase takes priority over the matched phrase; pendingRemainder is
        // passed unchanged.
        String phrase = self.pendingPhrase != null ? self.pendingPhrase : matchedPhrase;
        self.activateWake(phrase, self.pendingRemainder);
        break;
      }
      case 18: {
        TrackComposer self = (TrackComposer) primary;
        ItemBuilder item = (ItemBuilder) secondary;
        // Entries are appended to the session config before the state switch, so they are kept
        // whichever state follows.
        SessionHolder sessionHolder = self.sessionHolder;
        ReadOnlyList entries = item.build();
        KeyValue encoderNames = self.encoderNames;
        String audioEncoderName = (String) encoderNames.first;
        String videoEncoderName = (String) encoderNames.second;
        ExportSession holder = (ExportSession) sessionHolder.session;
        holder.config.entryBuilder.addAll(entries);
        // A null encoder name keeps the existing config value.
        if (audioEncoderName != null) holder.config.audioEncoderName = audioEncoderName;
        if (videoEncoderName != null) holder.config.videoEncoderName = videoEncoderName;
        // Clears any earlier error before the next step.
        holder.lastError = null;
        // States move 1 to 2, 2 to 3, 3 to 4 and 5 to 6; state 6 sets mode 1 and advances, and any
        // other state advances directly.
        switch (holder.state) {
          case 1: {
            // Builds a copy of the composition in which every clip has audio removed and the first
            // clip of each sequence is re-clipped; the copy must pass validate.
            holder.state = 2;
            ClipComposition original = holder.sequence;
            ClipComposition copy = original.copy();
            final ReadOnlyList oldItems = original.items;
            final java.util.List<TrackSequence> newItems = new ArrayList<>();
            for (int i = 0; i < oldItems.size(); i++) {
              final ReadOnlyList clips = ((TrackSequence) oldItems.get(i)).clips;
              final java.util.List<MediaClip> newClips = new ArrayList<>();
              for (int j = 0; j < clips.size(); j++) {
                final MediaClip clip = (MediaClip) clips.get(j);
                ClipBuilder builder = clip.toBuilder();
                MediaItem clipItem = clip.mediaItem;
                if (j == 0) {
                  // Rebuild the first clip with its start offset.
                  MediaItem.ClippingConfiguration.Builder offsetBuilder = clipItem.clippingConfiguration.buildUpon();
                  // The offset is toMicros(0) plus the clip's existing start position, forced to
                  // be non-negative before it is set.
                  long startOffset = TimeMath.ensureNonNegative(TimeMath.toMicros(0) + clipItem.clippingConfiguration.startPositionUs);
                  Checks.checkArgument(startOffset >= 0);
                  offsetBuilder.setStartPositionUs(startOffset);
                  final MediaItem.ClippingConfiguration spec = offsetBuilder.build();
                  MediaItem.Builder itemBuilder = clipItem.buildUpon();
                  itemBuilder.setClippingConfiguration(spec);
                  builder.mediaItem = itemBuilder.build();
                }
                // Set on every clip, not only the first one.
                builder.removeAudio = true;
                MediaItem source = builder.mediaItem;
                boolean removeAudio = builder.removeAudio;
                boolean removeVideo = builder.removeVideo;
                long durationUs = builder.durationUs;
                int frameRate = builder.frameRate;
                EffectList effects = builder.effects;
                newClips.add(new MediaClip(source, removeAudio, removeVideo, durationUs, frameRate, effects));
              }
              // Each rebuilt sequence gets 0 as its first argument.
              TrackSequence newTrack = new TrackSequence(0, newClips);
              newItems.add(newTrack);
            }
            // A composition with no sequences fails here.
            Checks.checkArgument("The composition must contain at least one EditedMediaItemSequence.", !newItems.isEmpty());
            copy.items = ReadOnlyList.copyOf(newItems);
            copy.validate();
            ExportOp op = holder.pendingOp;
            // The pending operation must be in phase 1 and is moved to phase 2.
            Checks.checkState(op.phase == 1);
            op.phase = 2;
            throw null;
          }
          case 2: {
            // Leaving state 2 drops the pending operation.
            holder.pendingOp = null;
            holder.state = 3;
            throw null;
          }
          case 3: {
            holder.state = 4;
            throw null;
          }
          case 5: {
            holder.state = 6;
            ClipComposition composition = holder.sequence;
            // Reads the first clip of the first sequence, so the composition needs at least one
            // sequence with a clip.
            MediaClip firstClip = (MediaClip) ((TrackSequence) composition.items.get(0)).clips.get(0);
            throw null;
          }
          case 6: {
            // Mode 1 is set before advance so that advance sees it.
            holder.config.mode = 1;
            ExportSession.advance(holder);
            break;
          }
          default: {
            ExportSession.advance(holder);
            break;
          }
        }
        break;
      }
      default: {
        // Any kind without its own case lands here; an exception from the task goes to report
        // instead of propagating out of run.
        ExecutorHolder holder = (ExecutorHolder) primary;
        BackgroundTask task = (BackgroundTask) secondary;
        try {
          task.run();
        } catch (Exception e) {
          holder.report(e);
        }
        break;
      }
    }
  }
}
