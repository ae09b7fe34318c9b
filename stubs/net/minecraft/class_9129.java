/*
 * Host stand-in for Minecraft's RegistryByteBuf (intermediary class_9129): a growable byte buffer
 * with the game's encodings (VarInt, VarLong, length-prefixed UTF-8 strings with a cap, booleans,
 * UUIDs). Like the game, a string over its cap throws on write and on read.
 */
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Writes values into a byte array that doubles when full and reads them back from a separate read
 * index. Strings over their cap throw IllegalArgumentException on write and IllegalStateException
 * on read here, where the game throws Netty's EncoderException and DecoderException.
 */
public class class_9129 {
	private byte[] data = new byte[64];
	private int writeAt, readAt;

	public int readableBytes() { return writeAt - readAt; }

	private void put(int b) {
		if (writeAt == data.length) data = Arrays.copyOf(data, data.length * 2);
		data[writeAt++] = (byte) b;
	}

	private int get() {
		if (readAt >= writeAt) throw new IndexOutOfBoundsException("read past the end of the buffer");
		return data[readAt++] & 0xFF;
	}

	public class_9129 method_10804(int v) { return method_10791(v & 0xFFFFFFFFL); }

	public int method_10816() {
		long v = readVar(5);
		return (int) v;
	}

	public class_9129 method_10791(long v) {
		while ((v & ~0x7FL) != 0) {
			put((int) (v & 0x7F) | 0x80);
			v >>>= 7;
		}
		put((int) v);
		return this;
	}

	public long method_10792() { return readVar(10); }

	private long readVar(int maxBytes) {
		long v = 0;
		for (int i = 0; i < maxBytes; i++) {
			int b = get();
			v |= (long) (b & 0x7F) << (7 * i);
			if ((b & 0x80) == 0) return v;
		}
		throw new IllegalStateException("VarInt too big");
	}

	public class_9129 method_52964(boolean b) { put(b ? 1 : 0); return this; }

	public boolean readBoolean() { return get() != 0; }

	public class_9129 method_10788(String s, int max) {
		if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		if (b.length > max * 3) throw new IllegalArgumentException("String too big (was " + b.length + " bytes encoded, max " + max * 3 + ")");
		method_10804(b.length);
		for (byte x : b) put(x);
		return this;
	}

	public String method_10800(int max) {
		int n = method_10816();
		if (n > max * 3 || n < 0) throw new IllegalStateException("The received encoded string buffer length is wrong (" + n + ")");
		if (n > readableBytes()) throw new IndexOutOfBoundsException("string past the end of the buffer");
		String s = new String(data, readAt, n, StandardCharsets.UTF_8);
		readAt += n;
		if (s.length() > max) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
		return s;
	}

	public class_9129 method_10797(UUID u) {
		writeLong(u.getMostSignificantBits());
		return writeLong(u.getLeastSignificantBits());
	}

	public UUID method_10790() { return new UUID(readLong(), readLong()); }

	private class_9129 writeLong(long v) {
		for (int i = 7; i >= 0; i--) put((int) (v >>> (i * 8)));
		return this;
	}

	private long readLong() {
		long v = 0;
		for (int i = 0; i < 8; i++) v = v << 8 | get();
		return v;
	}
}
