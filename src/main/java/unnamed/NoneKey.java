/*
 * A shared key whose instances all compare equal to one another and share a single fixed hash
 * code. Loading the class calls Keys.keyFor with 1, 2 and 3.
 */
package unnamed;

public final class NoneKey {

    public static final NoneKey INSTANCE = new NoneKey();

    static {
        Keys.keyFor(1);
        Keys.keyFor(2);
        Keys.keyFor(3);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        NoneKey noneKey = (NoneKey) obj;
        return true;
    }

    @Override
    public final int hashCode() {
        return 29791;
    }
}
