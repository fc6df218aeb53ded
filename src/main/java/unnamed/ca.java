package unnamed;

/** An immutable string of bytes: size() of them, f(i) the byte at index i. */
public final class ca {
    private final byte[] bytes;

    public ca(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public int size() {
        return bytes.length;
    }

    public byte f(int index) {
        return bytes[index];
    }
}
