/*
 * Registers the "melmenix" command with its admin subcommands, and the "cartas" mailbox
 * command, in the command dispatcher. A plain call checks the source and sends the client an
 * OpenCard packet. Admin subcommands (badge give/take, reloadwords, debugrank, season, bio clear)
 * each add an op-level 2 check. Subcommands that touch the store read their arguments first, then
 * hand TcServer.runAsync a callable that returns the text to report or throws
 * IllegalArgumentException with the reason. The command then returns 1 at once, without waiting
 * for that work.
 */
package com.melmenix.server;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.melmenix.net.TcPackets;

import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** /melmenix – opens the card UI. */
public final class TcCommand {

    /**
     * Static-only class; the private constructor prevents instances.
     */
    private TcCommand() {}

    /**
     * Only subscribes to the registration event; nothing reaches a dispatcher until the callback
     * fires, and the whole tree is built anew each time it does.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) -> {
            // ServerKey.ok() guards the root, so when it fails no melmenix subcommand is
            // reachable, not even for ops. The gym arguments are bounded to 1..8 by the integer
            // argument type, so badge() never sees 0 or 9.
            LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("melmenix")
                    .requires(s -> ServerKey.ok())
                    .executes(ctx -> open(ctx.getSource()))
                    // Badge admin, available in-game (op level 2).
                    .then(class_2170.method_9247("badge")
                            .requires(s -> s.method_9259(2))
                            .then(class_2170.method_9247("give")
                                    .then(class_2170.method_9244("nick", StringArgumentType.word())
                                            .then(class_2170.method_9244("gym", IntegerArgumentType.integer(1, 8))
                                                    .executes(ctx -> badge(ctx, true)))))
                            .then(class_2170.method_9247("take")
                                    .then(class_2170.method_9244("nick", StringArgumentType.word())
                                            .then(class_2170.method_9244("gym", IntegerArgumentType.integer(1, 8))
                                                    .executes(ctx -> badge(ctx, false))))))
                    .then(class_2170.method_9247("reloadwords")
                            .requires(s -> s.method_9259(2))
                            .executes(ctx -> {
                                // Runs synchronously inside the command, unlike the store-backed
                                // subcommands; the returned count is reported as the number of
                                // entries.
                                int n = WordFilter.load();
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                        "Lista de palavras bloqueadas recarregada: " + n + " entradas."), true);
                                return 1;
                            }))
                    .then(class_2170.method_9247("debugrank")
                            .requires(s -> s.method_9259(2))
                            .then(class_2170.method_9244("nick", StringArgumentType.word())
                                    .executes(ctx -> {
                                        // The nick is read before going async, so the worker
                                        // lambda captures only a plain string and never touches
                                        // the command context.
                                        String nick = StringArgumentType.getString(ctx, "nick");
                                        TcServer.runAsync(ctx.getSource(), () -> {
                                            UUID u = TcServer.store().findByName(nick);
                                            // An unknown name ends the job with this message
                                            // instead of a result text.
                                            if (u == null) throw new IllegalArgumentException("Jogador desconhecido");
                                            return nick + ": " + LuckBridge.explain(u);
                                        });
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("season")
                            .requires(s -> s.method_9259(2))
                            .then(class_2170.method_9244("name", StringArgumentType.word())
                                    .executes(ctx -> {
                                        // cleanSeason is applied once, before queueing, and the
                                        // same value is echoed back, so the reply shows exactly
                                        // what was passed to setSeason.
                                        String season = TcStore.cleanSeason(StringArgumentType.getString(ctx, "name"));
                                        TcServer.runAsync(ctx.getSource(), () -> {
                                            TcServer.store().setSeason(season);
                                            return "Temporada atual: " + season;
                                        });
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("bio")
                            .requires(s -> s.method_9259(2))
                            .then(class_2170.method_9247("clear")
                                    .then(class_2170.method_9244("nick", StringArgumentType.word())
                                            .executes(ctx -> {
                                                String nick = StringArgumentType.getString(ctx, "nick");
                                                TcServer.runAsync(ctx.getSource(), () -> {
                                                    UUID u = TcServer.store().findByName(nick);
                                                    if (u == null) throw new IllegalArgumentException("Jogador desconhecido");
                                                    // The bio is overwritten with an empty string; no
                                                    // other field is written here.
                                                    TcServer.store().setBio(u, "");
                                                    return "Bio limpa: " + nick;
                                                });
                                                return 1;
                                            }))));
            // /cartas – the private mailbox. Without arguments it opens the own inbox;
            // /cartas <nick> (op only) opens another player's mailbox.
            dispatcher.register(class_2170.method_9247("cartas")
                    .requires(s -> ServerKey.ok())
                    .executes(ctx -> openMail(ctx.getSource(), ""))
                    .then(class_2170.method_9244("nick", StringArgumentType.word())
                            .requires(s -> s.method_9259(2))
                            .executes(ctx -> openMail(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "nick")))));

            // Both commands are registered inside the same callback, so they always appear
            // together; their order does not matter because their literals differ.
            dispatcher.register(root);
        });
    }

    /**
     * Returns 0 with an error message when the source has no player, or when the player's client
     * cannot receive OpenCard. Otherwise it sends OpenCard(0, "") and returns 1.
     */
    private static int open(class_2168 src) {
        class_3222 p = src.method_44023();
        if (p == null) { src.method_9213(class_2561.method_43470("Só jogadores.")); return 0; }
        if (!ServerPlayNetworking.canSend(p, TcPackets.OpenCard.ID)) {
            src.method_9213(class_2561.method_43470("Atualize o Trainer Card!"));
            return 0;
        }
        ServerPlayNetworking.send(p, new TcPackets.OpenCard(0, ""));
        return 1;
    }

    /**
     * Same checks as open(); only the packet differs, carrying 4 and the given nick. The op check
     * for a nick sits on the command node, and TcMail checks op level again when a RequestMail
     * carries a non-empty nick.
     */
    private static int openMail(class_2168 src, String nick) {
        class_3222 p = src.method_44023();
        if (p == null) { src.method_9213(class_2561.method_43470("Só jogadores.")); return 0; }
        if (!ServerPlayNetworking.canSend(p, TcPackets.OpenCard.ID)) {
            src.method_9213(class_2561.method_43470("Atualize o Trainer Card!"));
            return 0;
        }
        ServerPlayNetworking.send(p, new TcPackets.OpenCard(4, nick));
        return 1;
    }

    /** Grants or revokes a gym badge for the current season, off the server thread. */
    private static int badge(CommandContext<class_2168> ctx,
                             boolean give) {
        // Arguments are read on the calling thread; the lookup, the season read and the badge
        // write all happen in the async job.
        String nick = StringArgumentType.getString(ctx, "nick");
        int gym = IntegerArgumentType.getInteger(ctx, "gym");
        TcServer.runAsync(ctx.getSource(), () -> {
            TcStore.Backend store = TcServer.store();
            UUID u = store.findByName(nick);
            if (u == null) {
                throw new IllegalArgumentException("Jogador desconhecido "
                        + "(precisa já ter entrado em algum servidor da rede)");
            }
            // The season is read from the store when the job runs and passed through cleanSeason,
            // so it takes the same form as values saved by the season subcommand.
            String season = TcStore.cleanSeason(store.season());
            store.setBadge(u, season, gym, give);
            // Example: give for gym 3 in season "1" reports "Insígnia 3 (temporada 1) — nick",
            // while take reports "Insígnia removida: 3 (temporada 1) — nick".
            return (give ? "Insígnia " : "Insígnia removida: ") + gym
                    + " (temporada " + season + ") — " + nick;
        });
        return 1;
    }
}
