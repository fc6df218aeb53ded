/*
 * Holds a message schema, its info string and object table, and decodes the leading value of the
 * info string into flags when constructed.
 */
package unnamed;

public final class MessageInfoParser {
    public final Object[] objects;
    public final MessageTemplate schema;
    public final String info;
    public final int flags;

    public MessageInfoParser(MessageTemplate messageSchema, String info, Object[] objects) {
        this.schema = messageSchema;
        this.info = info;
        this.objects = objects;
        // The leading value is packed in 13-bit chunks; chars from 0xD800 up carry a continuation.
        int first = info.charAt(0);
        // Each char at or above 0xD800 gives its low 13 bits and says another char follows, and
        // the first char below 0xD800 ends the value. For example, 0xD801 then 2 gives 1 | (2 <<
        // 13) = 16385. An empty string, or one that ends inside a continuation, throws from
        // charAt.
        if (first >= 55296) {
            int value = first & 8191;
            int shift = 13;
            int index = 1;
            while (true) {
                int next = index + 1;
                char ch = info.charAt(index);
                if (ch < 55296) {
                    this.flags = value | (ch << shift);
                    return;
                } else {
                    value |= (ch & 8191) << shift;
                    shift += 13;
                    index = next;
                }
            }
        } else {
            this.flags = first;
        }
    }
}
