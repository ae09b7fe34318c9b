/*
 * Host stand-in for Minecraft's PacketCodec (intermediary class_9139): encodes a value into a buffer
 * and decodes it back.
 */
package net.minecraft;

public interface class_9139<B, V> {
	V decode(B buf);

	void encode(B buf, V value);

	interface ValueFirstEncoder<B, V> { void encode(V value, B buf); }

	interface Decoder<B, V> { V decode(B buf); }

	/** of(encoder, decoder). */
	static <B, V> class_9139<B, V> method_56438(ValueFirstEncoder<B, V> encoder, Decoder<B, V> decoder) {
		return new class_9139<>() {
			@Override public V decode(B buf) { return decoder.decode(buf); }
			@Override public void encode(B buf, V value) { encoder.encode(value, buf); }
		};
	}

	/** unit(value): writes nothing and always reads the same value. */
	static <B, V> class_9139<B, V> method_56431(V value) {
		return new class_9139<>() {
			@Override public V decode(B buf) { return value; }
			@Override public void encode(B buf, V v) { }
		};
	}
}
