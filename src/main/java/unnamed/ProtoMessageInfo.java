/*
 * Holds a message schema, its pattern string and object table, and decodes a leading integer from
 * the pattern into flags, which getFieldKind reads.
 */
package unnamed;

public final class ProtoMessageInfo {
    public final MessageTemplate schema;
    public final String pattern;
    public final Object[] objects;
    public final int flags;

    public ProtoMessageInfo(MessageFactory factory, String pattern, Object[] objects) {
        this.schema = factory;
        this.pattern = pattern;
        this.objects = objects;
        char firstChar = pattern.charAt(0);
        if (firstChar < 0xD800) {
            this.flags = firstChar;
            return;
        }
        // Chars at or above 0xD800 each add their low 13 bits, least significant first, and the
        // first char below 0xD800 supplies the top bits and ends the number; for chars 0xD801 then
        // 0x0002, value is 0x1801, then 0x1801 | (2 << 13) gives 0x5801.
        int value = firstChar & 0x1FFF;
        int shift = 13;
        int i = 1;
        char nextChar;
        while (true) {
            int next = i + 1;
            nextChar = pattern.charAt(i);
            if (nextChar < 0xD800) {
                break;
            }
            value |= (nextChar & 0x1FFF) << shift;
            shift += 13;
            i = next;
        }
        this.flags = value | (nextChar << shift);
    }

    /**
     * Derives a kind code from the low bits of the flags.
     *
     * @return 1 if bit 0 is set, otherwise 3 if bit 2 is set, otherwise 2
     */
    public final int getFieldKind() {
        int flags = this.flags;
        if ((flags & 1) != 0) {
            return 1;
        }
        return (flags & 4) == 4 ? 3 : 2;
    }
}
