/*
 * Represents a game message that is either built for sending or parsed from received bytes. The
 * one-argument constructor gives it only a DataWriter and the byte-array constructor only a
 * PacketReader, so a given instance supports only the write methods or only the read methods. The
 * static factories create write packets with a fixed type and put a sub-type byte first in the
 * body. encode frames the buffered body and shifts its bytes by a key-derived amount. send waits
 * briefly for a connection, hands the packet to Network, then closes it.
 */
package com.game.text;

import com.app.GameApp;
import com.g.entity.Util;

import java.io.IOException;

public final class Packet implements Cloneable
{
    private PacketReader reader = null;
    private DataWriter writer = null;
  // type of this packet
    public byte type;
	public Packet(byte type) {
		this.type = type;
		this.writer = new DataWriter();
	}
	public Packet(byte type, byte[] arr) {
		this.type = type;
		this.reader = new PacketReader(arr);
	}
	
    /**
     * The six factories differ only in the type byte. Argument t becomes the first body byte, so
     * the receiver reads it before anything written later.
     */
    public static Packet newPacketA(byte t) throws IOException
    {
        Packet packet = new Packet((byte)-125);
        packet.writeByte(t);
        return packet;
    }
    public static Packet newPacketB(byte t) throws IOException
    {
        Packet packet = new Packet((byte)-124);
        packet.writeByte(t);
        return packet;
    }
    public static Packet newPacketC(byte t) throws IOException
    {
        Packet packet = new Packet((byte)-123);
        packet.writeByte(t);
        return packet;
    }
    public static Packet newPacketD(byte t) throws IOException
    {
        Packet packet = new Packet((byte)-122);
        packet.writeByte(t);
        return packet;
    }
    public static Packet newPacketE(byte t) throws IOException
    {
        Packet packet = new Packet((byte)-112);
        packet.writeByte(t);
        return packet;
    }
    public static Packet newPacketF(byte t) throws IOException
    {
        Packet packet = new Packet((byte)-111);
        packet.writeByte(t);
        return packet;
    }
	/**
	 * Releases whichever of the two streams this packet owns. Both encode and send call it, so the
	 * packet cannot be reused afterwards.
	 */
	public final void close() {
		if (reader != null)
			reader.close();
		if (writer != null)
			writer.close();
	}

	/**
	 * Returns null when the packet has no writer, meaning it was built from received bytes.
	 */
	public final byte[] encode(String key) {
		byte[] keys = null;
		try {
			if (writer != null) {
				writer.flush();
				keys = writer.toByteArray();
				DataWriter dos = new DataWriter();
				// Bodies over 65535 bytes cannot fit the unsigned 2-byte length. They get a -128
				// marker, then the type, then a 4-byte length; otherwise the header is the type
				// followed by a 2-byte length.
				if (keys.length > 65535) {
					dos.writeByte(-128);
					dos.writeByte(type);
					dos.writeInt(keys.length);
				} else {
					dos.writeByte(type);
					dos.writeShort(keys.length);
				}
				// --------- write content
				for (int i = 0; i < keys.length; i++) {
					// Each body byte is lowered by the key length minus one. With a 5-character
					// key, byte 10 becomes 6. writeByte keeps only the low 8 bits, so values wrap
					// around.
					int temp = keys[i] - (key.length() - 1);
					dos.writeByte(temp);
				}
				keys = dos.toByteArray();
				dos.close();
			}
		} catch (Exception ex) {
			Util.logError();
		}
		close();
		return keys;
	}
	public final void writeBoolean(boolean b) throws IOException {
		this.writer.writeBoolean(b);
	}
	public final void writeByte(int b) throws IOException {
		this.writer.writeByte(b);
	}
	public final void writeLong(long l) throws IOException {
		this.writer.writeLong(l);
	}
	public final void writeShort(int s) throws IOException {
		this.writer.writeShort(s);
	}
	public final void writeString(String s) throws IOException {
		this.writer.writeString(s);
	}
	public final void writeInt(int i) throws IOException {
		this.writer.writeInt(i);
	}
	public final boolean readFlag() throws IOException {
		return reader.readBoolean();
	}
	public final byte readByte() throws IOException {
		return reader.readByte();
	}

	public final short readUnsignedByte() throws IOException {
		return reader.readUnsignedByte();
	}
	public final byte[] readByteArray() throws IOException {
		return reader.readByteArray();
	}
	public final byte[] readRemaining() {
		return reader.readRemaining();
	}
	public final short readShort() throws IOException {
		return reader.readShort();
	}
	public final int readUnsignedShort() throws IOException {
		return reader.readUnsignedShort();
	}
	public final long readLong() throws IOException {
		return reader.readLong();
	}
	public final int readInt() throws IOException {
		return reader.readInt();
	}
	public final String readString() throws IOException {
		return reader.readString();
	}
	/**
	 * Send this packet
	 */
	public final void send() {
		if (!Network.getInstance().isConnected()) {
			try {
				// -------------------------------------------------- try
				// connecting server again if for some reason it is not
				// connected before
				if (!Network.getInstance().isConnecting()) {
					GameApp.getInstance().reconnect();
				}
				// Polls at most 4 times, 500 ms apart, so it waits about 2 seconds. The send below
				// runs whether or not the connection came up.
				int count = 4;
				while (count > 0 && !Network.getInstance().isConnected()) {
					count--; // ---------- Wait for connecting ----------------
					Util.sleep(500L);
				}
			} catch (Exception ex) {
				Util.logError();
			}
		}
		// ---------------------------------------------------- Send this packet
		Network.getInstance().send(this);
		close();
	}

}
