/*
 * Host stand-in for Fabric's PayloadTypeRegistry: each payload id's codec, per direction. A payload
 * crosses the stand-in network by being encoded with its codec and decoded on the other side.
 */
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
	private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry("S2C"), C2S = new PayloadTypeRegistry("C2S");
	private final String side;
	private final Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

	private PayloadTypeRegistry(String side) {
		this.side = side;
	}

	public static PayloadTypeRegistry playS2C() { return S2C; }

	public static PayloadTypeRegistry playC2S() { return C2S; }

	public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
		if (codecs.putIfAbsent(id.comp_2242(), codec) != null)
			throw new IllegalArgumentException("Packet type " + id.comp_2242() + " is already registered!");
	}

	/** Encodes the payload with its codec and decodes a copy, as the far side receives it. */
	@SuppressWarnings("unchecked")
	public <T extends class_8710> T transfer(T payload) {
		var codec = (class_9139<class_9129, T>) codecs.get(payload.method_56479().comp_2242());
		if (codec == null)
			throw new IllegalArgumentException("Payload " + payload.method_56479().comp_2242() + " is not registered " + side);
		class_9129 buf = new class_9129();
		codec.encode(buf, payload);
		T copy = codec.decode(buf);
		if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.method_56479().comp_2242() + " left bytes unread");
		return copy;
	}
}
