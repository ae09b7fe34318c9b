/*
 * Builds the guild details for a trainer card by calling the static of(UUID) method of the Guilds
 * API reflectively. It then reads each property through no-arg getters on whatever object comes
 * back. A null result, a missing library or any reflection error all yield GuildInfo.EMPTY. Only
 * the first failure that is not a missing class is logged.
 */
package com.melmenix.server;

import com.melmenix.MelmeNix;
import com.melmenix.net.TcPackets;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Guilda do treinador. Conversa com o Guilds por REFLEXAO na API publica
 * {@code com.guilds.api.GuildsApi}, como o {@link LuckBridge}.
 * Sem o Guilds instalado (ou sem o jogador estar em guilda), volta {@link TcPackets.GuildInfo#EMPTY}.
 */
final class GuildBridge {

    private static boolean warned;

    private GuildBridge() {}

    static TcPackets.GuildInfo of(UUID player) {
        try {
            Class<?> api = Class.forName("com.guilds.api.GuildsApi");
            Object info = api.getMethod("of", UUID.class).invoke(null, player);
            // A null result means the player is in no guild, and it is not treated as an error.
            if (info == null) return TcPackets.GuildInfo.EMPTY;
            Class<?> c = info.getClass();
            // The member count is unboxed from Integer. A null count throws inside the try and
            // falls to the generic catch, so the whole result becomes EMPTY.
            return new TcPackets.GuildInfo(
                    str(c, info, "name"),
                    str(c, info, "tag"),
                    str(c, info, "role"),
                    str(c, info, "leader"),
                    str(c, info, "motd"),
                    str(c, info, "description"),
                    (Integer) c.getMethod("members").invoke(info));
        } catch (ClassNotFoundException e) {
            // Guilds nao instalado -> silencioso
            return TcPackets.GuildInfo.EMPTY;
        } catch (Throwable t) {
            if (!warned) {
                warned = true;
                MelmeNix.LOGGER.warn("Guilds lookup failed: {}", t.toString());
            }
            return TcPackets.GuildInfo.EMPTY;
        }
    }

    private static String str(Class<?> c, Object o, String method) throws Exception {
        Method m = c.getMethod(method);
        Object v = m.invoke(o);
        // Null properties become empty strings, so a GuildInfo built here never carries null text
        // fields.
        return v == null ? "" : v.toString();
    }
}
