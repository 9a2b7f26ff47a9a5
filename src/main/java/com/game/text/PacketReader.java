/*
 * Reads big-endian primitives from a DataInputStream built over a byte array, an InputStream or an
 * existing stream. It adds a length-prefixed byte array, a string format with two encodings, and a
 * read of everything currently available.
 */
package com.game.text;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class PacketReader
{
	private DataInputStream input = null;
	public PacketReader(DataInputStream type) {
		this.input = type;
	}
	public PacketReader(byte[] inputBytes) {
		input = new DataInputStream(new ByteArrayInputStream(inputBytes));
	}
	public PacketReader(InputStream inputStream) {
		this.input = new DataInputStream(inputStream);
	}
	public final boolean readBoolean() throws IOException
	{
		return input.readBoolean();
	}
	public final byte readByte() throws IOException
	{
		return input.readByte();
	}
	public final short readUnsignedByte() throws IOException
	{
		return (short)input.readUnsignedByte();
	}
	/**
	 * The 4-byte length is read first and negative values are rejected. The initial buffer is
	 * capped at available(), and data is read in chunks of at most 8192 bytes, so a large declared
	 * length is not allocated before its data arrives. A stream that ends early throws
	 * EOFException.
	 */
	public final byte[] readByteArray() throws IOException
	{
		int l = input.readInt();
		if (l < 0)
		{
			throw new IOException("Invalid array length: " + l);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(l, Math.max(input.available(), 0)));
		byte[] chunk = new byte[Math.min(l, 8192)];
		int remaining = l;
		while (remaining > 0)
		{
			int n = input.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0)
			{
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	/**
	 * Sizes the array from available() and fills it with a single read. Checked exceptions are
	 * rethrown through sneakyThrow without a throws clause.
	 */
	public final byte[] readRemaining()
	{
		try
		{
			byte[] data = new byte[input.available()];
			input.read(data);
			return data;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	public final short readShort() throws IOException
	{
		return input.readShort();
	}
	public final int readUnsignedShort() throws IOException
	{
		return input.readUnsignedShort();
	}
	public final long readLong() throws IOException
	{
		return input.readLong();
	}
	public final int readInt() throws IOException
	{
		return input.readInt();
	}
	public final String readString() throws IOException
	{
		String result = "";
		// A zero prefix means a readUTF string follows with its own 2-byte length. Otherwise the
		// prefix is the character count, and each following byte indexes FontSet.CHARSET. For
		// example, prefix 2 then bytes 0 and 5 yields the characters at positions 0 and 5.
		short l = (short)input.readUnsignedByte();
		if (l == 0)
		{
			result = input.readUTF();
		}
		else
		{
			for (int i = 0; i < l; ++i)
			{
				int n2 = input.readUnsignedByte();
				result = result + (FontSet.CHARSET.charAt(n2));
			}
		}
		return result;
	}
	/**
	 * Any exception from closing the stream is swallowed.
	 */
	public final void close()
	{
		try
		{
			if (input != null)
			{
				input.close();
			}
		}
		catch (Exception exception)
		{
			// empty catch block
		}
	}

	// ném lại lỗi mà không cần khai báo throws
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
