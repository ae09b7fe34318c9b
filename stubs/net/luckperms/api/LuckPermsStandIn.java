/*
 * Host stand-in for the LuckPerms plugin: an implementation of the LuckPerms API (the real
 * net.luckperms:api interfaces) registered with LuckPermsProvider. It holds users' groups and the
 * groups' weights, empty until a run feeds them (no group). Only the calls the mod makes are
 * answered; any other throws.
 */
package net.luckperms.api;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;

public final class LuckPermsStandIn {
	private static final Map<UUID, Set<String>> GROUPS = new ConcurrentHashMap<>();
	/** Group name to weight; a known group without a weight maps to null. */
	private static final Map<String, Integer> WEIGHTS = new ConcurrentHashMap<>();
	private static final Map<String, Integer> NO_WEIGHT = new ConcurrentHashMap<>();

	private LuckPermsStandIn() {}

	@SuppressWarnings("unchecked")
	private static <T> T impl(Class<T> type, java.util.function.BiFunction<String, Object[], Object> calls) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
			Object r = calls.apply(m.getName(), args);
			if (r == null && !m.getName().equals("getGroup")) throw new UnsupportedOperationException(m.getName());
			return r;
		});
	}

	/** Registers the stand-in as the loaded LuckPerms. */
	public static void install() {
		GroupManager groups = impl(GroupManager.class, (name, args) -> {
			if (!name.equals("getGroup") || !(WEIGHTS.containsKey(args[0]) || NO_WEIGHT.containsKey(args[0]))) return null;
			String g = (String) args[0];
			return impl(Group.class, (n, a) -> n.equals("getWeight")
					? (WEIGHTS.containsKey(g) ? OptionalInt.of(WEIGHTS.get(g)) : OptionalInt.empty()) : null);
		});
		UserManager users = impl(UserManager.class, (name, args) -> name.equals("loadUser")
				? CompletableFuture.completedFuture(user((UUID) args[0])) : null);
		LuckPermsProvider.register(impl(LuckPerms.class, (name, args) -> switch (name) {
			case "getUserManager" -> users;
			case "getGroupManager" -> groups;
			default -> null;
		}));
	}

	private static User user(UUID id) {
		CachedPermissionData perms = impl(CachedPermissionData.class, (name, args) -> name.equals("checkPermission")
				? (GROUPS.getOrDefault(id, Set.of()).stream().anyMatch(g -> ("group." + g).equals(args[0])) ? Tristate.TRUE : Tristate.UNDEFINED)
				: null);
		CachedDataManager cached = impl(CachedDataManager.class, (name, args) -> name.equals("getPermissionData") ? perms : null);
		return impl(User.class, (name, args) -> name.equals("getCachedData") ? cached : null);
	}

	/** Host side: a group, with its weight or none. */
	public static void group(String name, Integer weight) {
		if (weight == null) NO_WEIGHT.put(name, 0);
		else WEIGHTS.put(name, weight);
	}

	/** Host side: the groups a user is in. */
	public static void member(UUID user, String... groups) { GROUPS.put(user, Set.of(groups)); }
}
