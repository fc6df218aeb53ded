package unnamed;

/** An input's audio format cannot be handled. */
public final class InputException extends Exception {
    public InputException(String message, InputState format) {
        super(message + ", " + format.sampleRate + " Hz, " + format.channelCount + " channels, encoding " + format.encoding);
    }
}
