/*
 * Writes raw bytes and 16- and 32-bit integers to a wrapped stream in a byte order chosen per
 * instance, all through an inner DataOutputStream over the same target. The multi-byte methods
 * read the mutable byteOrder field on each call, so the order can change between writes. The
 * unsigned variants check the upper bound before narrowing and passing the value on. If byteOrder
 * is null, writeShort and writeInt write nothing.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public final class ByteOrderOutputStream extends FilterOutputStream {
    public ByteOrder byteOrder;
    /**
     * Every write goes through this wrapper rather than FilterOutputStream's out field, though
     * both reach the same stream.
     */
    public final DataOutputStream dataOut;

    public ByteOrderOutputStream(OutputStream out, ByteOrder byteOrder) {
        super(out);
        this.dataOut = new DataOutputStream(out);
        this.byteOrder = byteOrder;
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        this.dataOut.write(buffer);
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        this.dataOut.write(buffer, offset, length);
    }

    public final void writeByte(int val) throws IOException {
        this.dataOut.write(val);
    }

    public final void writeShort(short val) throws IOException {
        if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
            // Little-endian emits the low byte first: 0x1234 goes out as 0x34, then 0x12.
            this.dataOut.write(val & 255);
            this.dataOut.write((val >>> 8) & 255);
            return;
        }
        if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            this.dataOut.write((val >>> 8) & 255);
            this.dataOut.write(val & 255);
        }
    }

    public final void writeInt(int val) throws IOException {
        // For 0x11223344, little-endian emits 44 33 22 11 and big-endian emits 11 22 33 44.
        if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
            this.dataOut.write(val & 255);
            this.dataOut.write((val >>> 8) & 255);
            this.dataOut.write((val >>> 16) & 255);
            this.dataOut.write((val >>> 24) & 255);
            return;
        }
        if (this.byteOrder == ByteOrder.BIG_ENDIAN) {
            this.dataOut.write((val >>> 24) & 255);
            this.dataOut.write((val >>> 16) & 255);
            this.dataOut.write((val >>> 8) & 255);
            this.dataOut.write(val & 255);
        }
    }

    public final void writeUnsignedShort(int val) throws IOException {
        // Values from 32768 to 65535 turn negative when cast to short, but the same two low bytes
        // are written; for example, 65535 writes FF FF.
        if (val <= 65535) {
            writeShort((short) val);
        } else {
            ErrorReporter.fail("val is larger than the maximum value of a 16-bit unsigned integer");
        }
    }

    public final void writeUnsignedInt(long val) throws IOException {
        // The int cast keeps the low 32 bits, so 4294967295 is written as FF FF FF FF.
        if (val <= 4294967295L) {
            writeInt((int) val);
        } else {
            ErrorReporter.fail("val is larger than the maximum value of a 32-bit unsigned integer");
        }
    }
}
