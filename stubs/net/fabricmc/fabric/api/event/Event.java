/*
 * Host stand-in for Fabric's Event: keeps every registered callback so the host can fire them.
 */
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
	private final List<T> handlers = new CopyOnWriteArrayList<>();

	public void register(T handler) { handlers.add(handler); }

	/** Host side: the callbacks in registration order. */
	public List<T> handlers() { return handlers; }
}
