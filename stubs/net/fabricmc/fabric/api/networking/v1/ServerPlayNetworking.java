/*
 * Host stand-in for Fabric's ServerPlayNetworking: global receivers for client-to-server payloads,
 * run on the server thread with the sending player, and sends to a player's connected client.
 */
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
	private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ServerPlayNetworking() {}

	public interface Context {
		class_3222 player();
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends class_8710> {
		void receive(T payload, Context context);
	}

	public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
	}

	/** Host side: whether the server has a receiver for the id. */
	public static boolean hasReceiver(class_2960 id) { return RECEIVERS.containsKey(id); }

	public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
		return player.clientChannels.contains(id.comp_2242());
	}

	public static void send(class_3222 player, class_8710 payload) {
		class_8710 copy = PayloadTypeRegistry.playS2C().transfer(payload);
		var connection = player.connection;
		if (connection != null && !player.method_14239()) connection.accept(copy);
	}

	/** Host side: a payload from this player's client arrives; its receiver runs on the server thread. */
	@SuppressWarnings("unchecked")
	public static void receive(class_3222 player, class_8710 payload) {
		class_8710 copy = PayloadTypeRegistry.playC2S().transfer(payload);
		var handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(copy.method_56479().comp_2242());
		if (handler != null) player.method_5682().execute(() -> handler.receive(copy, () -> player));
	}
}
