/*
 * Picks the trainer's display rank from the ordered rank list in TcConfig. It asks LuckPerms,
 * through reflection, which of those groups the player has and what each one weighs. rank returns
 * only the winner, while explain also lists each matched group with its weight. If LuckPerms is
 * absent, no listed group matches, or any reflective call fails, the first configured rank is
 * used. When the list is empty, that fallback is an empty string.
 */
package com.melmenix.server;

import com.melmenix.MelmeNix;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Rank do treinador. Usa a API do LuckPerms por REFLEXAO: acessamos por nome/Method e
 * degradamos: sem LuckPerms ou sem grupo, volta o primeiro rank da config, em silencio
 * (fora um warn unico se a reflexao falhar). Resolve o MAIOR rank (maior peso) que o jogador
 * tem entre os grupos da lista configurada.
 */
public final class LuckBridge {

    /**
     * Shared across calls, so only the first failure that is not a missing class is logged.
     */
    private static boolean warned;

    private LuckBridge() {}

    /**
     * Decisao do rank com a prova: o grupo vencedor e cada grupo da lista que o jogador TEM
     * (com peso).
     */
    public record Result(String rank, List<String> lines) {}

    public static String rank(UUID id) {
        return resolve(id).rank();
    }

    /** Resumo de uma linha: "vip_plus(peso 20), vip(peso 10) -> vip_plus". */
    public static String explain(UUID id) {
        Result r = resolve(id);
        return r.lines().isEmpty()
                ? "nenhum grupo de rank encontrado -> " + r.rank()
                : String.join(", ", r.lines()) + " -> " + r.rank();
    }

    private static Result resolve(UUID id) {
        List<String> ranks = TcConfig.ranks();
        // Computed before the try block so every exit path, including both catches, can return it.
        String fallback = ranks.isEmpty() ? "" : ranks.get(0);
        List<String> lines = new ArrayList<>();
        try {
            Class<?> providerC = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object lp = providerC.getMethod("get").invoke(null);
            Object users = Class.forName("net.luckperms.api.LuckPerms").getMethod("getUserManager").invoke(lp);
            Object groups = Class.forName("net.luckperms.api.LuckPerms").getMethod("getGroupManager").invoke(lp);
            Object user = ((CompletableFuture<?>) Class.forName("net.luckperms.api.model.user.UserManager")
                    .getMethod("loadUser", UUID.class).invoke(users, id)).join();
            Object cached = Class.forName("net.luckperms.api.model.user.User").getMethod("getCachedData").invoke(user);
            Object perms = Class.forName("net.luckperms.api.cacheddata.CachedDataManager")
                    .getMethod("getPermissionData").invoke(cached);
            Method check = Class.forName("net.luckperms.api.cacheddata.CachedPermissionData")
                    .getMethod("checkPermission", String.class);
            Method asBool = Class.forName("net.luckperms.api.util.Tristate").getMethod("asBoolean");
            Method getGroup = Class.forName("net.luckperms.api.model.group.GroupManager")
                    .getMethod("getGroup", String.class);
            Method getWeight = Class.forName("net.luckperms.api.model.group.Group").getMethod("getWeight");

            String best = null;
            int bestWeight = Integer.MIN_VALUE;
            for (int i = 0; i < ranks.size(); i++) {
                String g = ranks.get(i);
                // Membership is tested as the permission node group.<name>. The Tristate result
                // becomes a boolean, and an undefined result counts as not having the group.
                if ((Boolean) asBool.invoke(check.invoke(perms, "group." + g))) {
                    Object group = getGroup.invoke(groups, g);
                    // A group the manager does not know, or one with no weight set, counts as
                    // weight 0.
                    OptionalInt w = group == null ? OptionalInt.empty() : (OptionalInt) getWeight.invoke(group);
                    int weight = w.orElse(0);
                    lines.add(g + "(peso " + weight + ")");
                    // pega o MAIOR peso; em empate fica o que vem depois na lista da config
                    if (best == null || weight >= bestWeight) {
                        best = g;
                        bestWeight = weight;
                    }
                }
            }
            // If the player holds no listed group, lines is empty and the fallback rank is
            // returned.
            return new Result(best != null ? best : fallback, lines);
        } catch (ClassNotFoundException e) {
            // LuckPerms ausente -> silencioso
            return new Result(fallback, lines);
        } catch (Throwable t) {
            if (!warned) {
                warned = true;
                MelmeNix.LOGGER.warn("LuckPerms rank lookup failed: {}", t.toString());
            }
            // Lines gathered before the failure are kept, so explain can still show the partial
            // matches next to the fallback.
            return new Result(fallback, lines);
        }
    }
}
