package unnamed;

/** Creates the mixer of an audio graph. */
public interface AudioMixerFactory {
}
