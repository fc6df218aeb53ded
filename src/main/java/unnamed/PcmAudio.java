/*
 * Holds shared static state for PCM audio capture, plus two helpers that work only on their
 * arguments. The capture thread reference, the two atomic flags and the volatile generation
 * counter can be read across threads. stopCapture clears both flags, increments generation and
 * waits briefly for the thread. normalizePcm scales quiet 16-bit samples toward a fixed peak, and
 * toWavBytes wraps raw samples in a WAV container.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PcmAudio {
   public static volatile Thread captureThread;
   public static final Handler mainHandler;
   public static final AtomicBoolean running;
   public static final AtomicBoolean stopRequested;
   public static volatile int generation;

   // Boosts quiet 16-bit little-endian PCM so that its peak approaches 24500.
   public static final byte[] normalizePcm(byte[] pcm) {
      // Input shorter than 4 bytes, which is fewer than two samples, is returned as the same
      // array.
      if (pcm.length < 4) {
         return pcm;
      } else {
         int index = 0;
         int peak = 0;

         while(true) {
            int next = index + 1;
            // Once no full sample remains, peak holds the largest absolute sample value in the
            // input.
            if (next >= pcm.length) {
               // Only peaks in [500, 19000) are boosted; near-silence and already loud audio are
               // returned unchanged. Example: peak 4900 gives gain 24500/4900 = 5.0, while peak
               // 2000 gives 12.25, which is clamped to 5.5.
               if (peak >= 500 && peak < 19000) {
                  double gain = MathUtils.clamp(24500.0 / peak, 1.0, 5.5);
                  byte[] out = new byte[pcm.length];

                  for(int i = 0; i + 1 < pcm.length; i += 2) {
                     // The low byte is masked and the high byte sign-extended to rebuild the
                     // signed little-endian sample. It is then scaled and clamped to ±32767, so
                     // loud samples clip instead of wrapping around.
                     int sample = MathUtils.clamp((int)((pcm[i] & 255 | pcm[i + 1] << 8) * gain), -32767, 32767);
                     out[i] = (byte)(sample & 255);
                     // With an odd input length the trailing byte is not written and stays zero in
                     // out.
                     out[i + 1] = (byte)(sample >> 8 & 255);
                  }

                  return out;
               }

               return pcm;
            }

            int amplitude = Math.abs(pcm[index] & 255 | pcm[next] << 8);
            if (amplitude > peak) {
               peak = amplitude;
            }

            index += 2;
         }
      }
   }

   public static final void stopCapture() {
      running.set(false);
      stopRequested.set(false);
      ++generation;

      try {
         Thread thread = captureThread;
         if (thread != null) {
            // Waits at most 250 ms, so the thread may still be running afterwards; any exception,
            // including interruption, is ignored.
            thread.join(250L);
         }
      } catch (Exception e) {
      }

      // The reference is cleared even when the join timed out.
      captureThread = null;
   }

   // Prepends a 44-byte WAV header for 16 kHz mono 16-bit PCM.
   public static final byte[] toWavBytes(byte[] pcm) {
      int pcmLength = pcm.length;
      // 36 is the header size after the RIFF id and size fields, so riffSize equals pcm length +
      // 36.
      byte headerRest = 36;
      int riffSize = pcmLength + headerRest;
      // WAV stores its integer fields little-endian, which this byte order provides for putInt and
      // putShort.
      ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
      Charset charset = AsciiCharsets.ASCII;
      byte[] tag = "RIFF".getBytes(charset);
      header.put(tag);
      header.putInt(riffSize);
      tag = "WAVE".getBytes(charset);
      header.put(tag);
      tag = "fmt ".getBytes(charset);
      header.put(tag);
      // The fmt chunk is 16 bytes long, and it is followed by format code 1 (PCM) and a channel
      // count of 1.
      header.putInt(16);
      header.putShort((short)1);
      header.putShort((short)1);
      header.putInt(16000);
      // Byte rate 32000 = 16000 samples/s × 1 channel × 2 bytes, and block align 2 = 1 channel × 2
      // bytes.
      header.putInt(32000);
      header.putShort((short)2);
      header.putShort((short)16);
      tag = "data".getBytes(charset);
      header.put(tag);
      header.putInt(pcm.length);
      byte[] headerBytes = header.array();
      byte[] wav = new byte[pcm.length + 44];
      System.arraycopy(headerBytes, 0, wav, 0, 44);
      System.arraycopy(pcm, 0, wav, 44, pcm.length);
      return wav;
   }

   static {
      mainHandler = new Handler(Looper.getMainLooper());
      running = new AtomicBoolean(false);
      stopRequested = new AtomicBoolean(false);
   }
}
