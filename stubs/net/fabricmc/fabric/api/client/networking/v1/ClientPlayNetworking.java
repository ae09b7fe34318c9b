/*
 * Host stand-in for Fabric's ClientPlayNetworking: client receivers for server-to-client payloads,
 * and sends to the server as the connected player. canSend answers whether the server registered a
 * receiver for the id.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
	private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ClientPlayNetworking() {}

	public interface Context {
		class_310 client();
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends class_8710> {
		void receive(T payload, Context context);
	}

	public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
	}

	/** Host side: the ids this client can receive. */
	public static Set<class_2960> channels() { return RECEIVERS.keySet(); }

	public static boolean canSend(class_8710.class_9154<?> id) {
		return class_310.method_1551().serverPlayer() != null && ServerPlayNetworking.hasReceiver(id.comp_2242());
	}

	public static void send(class_8710 payload) {
		var player = class_310.method_1551().serverPlayer();
		if (player == null) throw new IllegalStateException("Cannot send packets when not in game!");
		ServerPlayNetworking.receive(player, payload);
	}

	/** Host side: a payload from the server reaches this client (on the network side, as in the game). */
	@SuppressWarnings("unchecked")
	public static void receive(class_8710 payload) {
		var handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
		if (handler != null) handler.receive(payload, class_310::method_1551);
	}
}
