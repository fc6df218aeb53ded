package unnamed;

/** The mixer of the audio graph's inputs; isEnded() tells that it has mixed everything. */
public final class AudioMixer {
    public boolean ended;

    public boolean isEnded() {
        return ended;
    }
}
