/*
 * Holds the description of one media track in seventeen final fields, from timing and audio
 * parameters to language, codec strings and DRM data. The constructor stores every field and then
 * walks the metadata entries twice, once for label against each entry's first value and once for
 * codecs against each entry's second value. equals and hashCode cover all seventeen fields, so two
 * formats compare equal only when every field matches.
 */
package unnamed;

import androidx.media3.common.DrmInitData;

import com.google.common.collect.UnmodifiableListIterator;

import java.util.Objects;

public final class TrackFormat {

  public final ReadOnlyList metadata;
  public final long timestampOffsetUs;
  public final long durationUs;
  public final int sampleRate;
  public final int channelCount;
  public final int pcmEncoding;
  public final String language;
  public final String label;
  public final int selectionFlags;
  public final DrmInitData drmInitData;
  public final int roleFlags;
  public final int bitrate;
  public final int accessibility;
  public final String mimeType;
  public final String codecs;
  /**
   * A value of 1 turns off the metadata walk in checkEntriesConsistent.
   */
  public final int maxInputSize;
  public final ExportFailure colorInfo;

  public TrackFormat(
      ReadOnlyList metadata,
      long timestampOffsetUs,
      long durationUs,
      int sampleRate,
      int channelCount,
      int pcmEncoding,
      String language,
      String label,
      int selectionFlags,
      DrmInitData drmInitData,
      int roleFlags,
      int bitrate,
      int accessibility,
      String mimeType,
      String codecs,
      int maxInputSize,
      ExportFailure colorInfo) {
    this.metadata = metadata;
    this.timestampOffsetUs = timestampOffsetUs;
    this.durationUs = durationUs;
    this.sampleRate = sampleRate;
    this.channelCount = channelCount;
    this.pcmEncoding = pcmEncoding;
    this.language = language;
    this.label = label;
    this.selectionFlags = selectionFlags;
    this.drmInitData = drmInitData;
    this.roleFlags = roleFlags;
    this.bitrate = bitrate;
    this.accessibility = accessibility;
    this.mimeType = mimeType;
    this.codecs = codecs;
    this.maxInputSize = maxInputSize;
    this.colorInfo = colorInfo;
    // Runs after every field is assigned; mode 1 reads KeyValue.first and mode 2 reads
    // KeyValue.second.
    checkEntriesConsistent(label, maxInputSize, metadata, 1);
    checkEntriesConsistent(codecs, maxInputSize, metadata, 2);
  }

  public static void checkEntriesConsistent(String name, int maxInputSize, ReadOnlyList metadata, int mode) {
    // The walk runs only for a non-null name and a maxInputSize other than 1; an empty metadata
    // list leaves the loop at once.
    if (name != null && maxInputSize != 1) {
      // Walks the entries and stops as soon as set and unset values are mixed; nothing is reported.
      int populatedSelector = 0;
      UnmodifiableListIterator it = metadata.listIterator(0);
      while (it.hasNext()) {
        KeyValue val = (KeyValue) it.next();
        Object currVal = mode == 1 ? val.first : val.second;
        // populatedSelector is 0 before any entry, 1 while the entries seen were set and 2 while
        // they were null; for values a, b, null it goes from 0 to 1, stays at 1, then stops at the
        // null.
        if (currVal == null) {
          if (populatedSelector == 1) {
            break;
          }
          populatedSelector = 2;
        } else {
          if (populatedSelector == 2) {
            break;
          }
          populatedSelector = 1;
        }
      }
    }
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof TrackFormat) {
      TrackFormat trackFormat = (TrackFormat) obj;
      // Reference fields go through Objects.equals, so a null field matches only a null field;
      // primitive fields compare with ==.
      if (Objects.equals(this.metadata, trackFormat.metadata) &&
          this.timestampOffsetUs == trackFormat.timestampOffsetUs &&
          this.durationUs == trackFormat.durationUs &&
          this.sampleRate == trackFormat.sampleRate &&
          this.channelCount == trackFormat.channelCount &&
          this.pcmEncoding == trackFormat.pcmEncoding &&
          Objects.equals(this.language, trackFormat.language) &&
          Objects.equals(this.label, trackFormat.label) &&
          this.selectionFlags == trackFormat.selectionFlags &&
          Objects.equals(this.drmInitData, trackFormat.drmInitData) &&
          this.roleFlags == trackFormat.roleFlags &&
          this.bitrate == trackFormat.bitrate &&
          this.accessibility == trackFormat.accessibility &&
          Objects.equals(this.mimeType, trackFormat.mimeType) &&
          Objects.equals(this.codecs, trackFormat.codecs) &&
          this.maxInputSize == trackFormat.maxInputSize &&
          Objects.equals(this.colorInfo, trackFormat.colorInfo)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int hash = Objects.hashCode(this.metadata);
    // Casting a long to int keeps only its low 32 bits, so offsets or durations that differ only
    // above bit 31, such as 5 and 0x100000005, hash alike while equals still tells them apart.
    hash = hash * 0x1F + (int) this.timestampOffsetUs;
    hash = hash * 0x1F + (int) this.durationUs;
    hash = hash * 0x1F + this.sampleRate;
    hash = hash * 0x1F + this.channelCount;
    hash = hash * 0x1F + this.pcmEncoding;
    // Objects.hashCode maps a null field to 0.
    hash = hash * 0x1F + Objects.hashCode(this.language);
    hash = hash * 0x1F + Objects.hashCode(this.label);
    hash = hash * 0x1F + this.selectionFlags;
    hash = hash * 0x1F + Objects.hashCode(this.drmInitData);
    hash = hash * 0x1F + this.roleFlags;
    hash = hash * 0x1F + this.bitrate;
    hash = hash * 0x1F + this.accessibility;
    hash = hash * 0x1F + Objects.hashCode(this.mimeType);
    hash = hash * 0x1F + Objects.hashCode(this.codecs);
    hash = hash * 0x1F + this.maxInputSize;
    return hash * 0x1F + Objects.hashCode(this.colorInfo);
  }
}
