/*
 * Serializes numbers, booleans, raw bytes and strings through a DataOutputStream. The output goes
 * either into an in-memory byte buffer, which can be saved under a name or returned as bytes, or
 * into a stream the caller supplies. Strings of 1 to 255 characters are written one byte per
 * character, as indexes into FontSet.CHARSET. saveTo closes both streams, so it must be the last
 * call.
 */
package com.game.text;

import com.g.entity.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataWriter {
    private ByteArrayOutputStream buffer = null;
    private DataOutputStream stream = null;

    /**
     * Only this constructor creates the buffer that toByteArray and saveTo read.
     */
    public DataWriter() {
        this.buffer = new ByteArrayOutputStream();
        this.stream = new DataOutputStream(this.buffer);
    }

    /**
     * buffer stays null here, so only the write methods, flush and close apply to a stream
     * supplied this way.
     */
    public DataWriter(DataOutputStream dataOutputStream) {
        this.stream = dataOutputStream;
    }

    public final void flush() throws IOException {
        this.stream.flush();
    }

    public final void writeByte(int i) throws IOException {
        this.stream.writeByte(i);
    }

    public final void writeLong(long j) throws IOException {
        this.stream.writeLong(j);
    }

    // Strings of 1..255 chars are stored as indices into the font charset; others as a 0 marker plus UTF.
    public final void writeString(String str) throws IOException {
        // An empty string also takes the marker path: "" becomes byte 0 followed by writeUTF("").
        // For example, "a1" writes 2, 46, 2, because 'a' is at index 46 and '1' at index 2.
        if (str.length() <= 0 || str.length() > 255) {
            this.stream.writeByte(0);
            this.stream.writeUTF(str);
            return;
        }
        this.stream.writeByte(str.length());
        for (int i = 0; i < str.length(); i++) {
            int indexOf = FontSet.CHARSET.indexOf(str.charAt(i));
            // A character not found in the charset becomes index 0, the same byte written for a
            // space.
            if (indexOf < 0) {
                indexOf = 0;
            }
            this.stream.writeByte(indexOf);
        }
    }

    public final void writeBoolean(boolean z) throws IOException {
        this.stream.writeBoolean(z);
    }

    /**
     * Writes each byte with no length prefix, so the reader must know the count.
     */
    public final void writeBytes(byte[] bArr) throws IOException {
        for (int i = 0; i < bArr.length; i++) {
            this.stream.writeByte(bArr[i]);
        }
    }

    public final void writeShort(int i) throws IOException {
        this.stream.writeShort(i);
    }

    /**
     * After a successful save both streams are closed and set to null, so later writes fail. If
     * Canvas.save throws, the error is logged and the streams stay open.
     */
    public final void saveTo(String str) {
        try {
            Canvas.save(str, this.buffer.toByteArray());
            if (this.stream != null) {
                this.stream.close();
                this.stream = null;
            }
            if (this.buffer != null) {
                this.buffer.close();
                this.buffer = null;
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final byte[] toByteArray() {
        return this.buffer.toByteArray();
    }

    public final void close() {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
            if (this.buffer != null) {
                this.buffer.close();
            }
        } catch (Exception e) {
            Util.logError();
        }
    }

    public final void writeInt(int i) throws IOException {
        this.stream.writeInt(i);
    }
}
