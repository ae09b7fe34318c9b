/*
 * Serves the private mailbox through two packet receivers: RequestMail fetches an inbox, and
 * MailAction performs send, read, delete, closed or admin_delete. Both receivers throttle the
 * player and check op level where needed, then move all store work to TcServer.io. Each worker job
 * ends in reply(), which rebuilds the inbox and switches back to the server thread to send a
 * MailBox with the request's seq, an ok flag and a message. A successful send also posts a
 * clickable chat notice to the recipient if online, and onJoin posts the unread count.
 */
package com.melmenix.server;

import com.melmenix.MelmeNix;
import com.melmenix.net.TcPackets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Cartas: the private mailbox. The inbox is fetched from the store on request.
 * Only a server operator (op level 2) may open another player's mailbox, through
 * /cartas <nick>; such access and moderator deletions are logged.
 */
public final class TcMail {

    private TcMail() {}

    /**
     * Upper bound on the characters clean() keeps.
     */
    static final int MAX_TEXT = 500;
    /**
     * Maximum number of messages requested for one inbox reply.
     */
    static final int INBOX_LIMIT = 100;
    /**
     * Minimum gap between two successful sends by the same player.
     */
    private static final long SEND_PAUSE_MS = 10_000L;

    /** Anti-flood: one message per sender every 10 s. */
    private static final Map<UUID, Long> LAST_SEND = new ConcurrentHashMap<>();
    /** Anti-spam for the mailbox packets themselves. */
    private static final Map<UUID, Long> LAST_REQUEST = new ConcurrentHashMap<>();

    static void register() {
        ServerKey.receiver(TcPackets.RequestMail.ID, (payload, ctx) -> {
            class_3222 p = ctx.player();
            if (tooFast(p)) return;
            String nick = payload.nick().trim();
            // A non-op asking for another player's mailbox is ignored without any reply.
            if (!nick.isEmpty() && !p.method_5687(2)) return;   // /cartas <nick> = op only
            int seq = payload.seq();
            MinecraftServer server = p.method_5682();
            // A plain fetch: ok is true with no status text, and the trimmed nick is passed as
            // modNick.
            TcServer.io(() -> reply(p, server, seq, true, "", nick));
        });
        ServerKey.receiver(TcPackets.MailAction.ID, (payload, ctx) -> {
            class_3222 p = ctx.player();
            if (tooFast(p)) return;
            MinecraftServer server = p.method_5682();
            int seq = payload.seq();
            String type = payload.type();
            // Only the target is trimmed; the body is left for clean() in the send case.
            String a = payload.a().trim(), b = payload.b();
            // Checked before queueing, so a non-op's admin_delete never reaches the worker.
            if (type.equals("admin_delete") && !p.method_5687(2)) return;
            // Identity is taken on the packet thread, so the worker uses plain values.
            UUID me = p.method_5667();
            String myName = p.method_7334().getName();
            TcServer.io(() -> {
                boolean ok = true;
                String msg;
                // A MailException is an expected refusal whose text goes to the player; any other
                // failure is logged and replaced by a generic message.
                try {
                    msg = act(server, p, me, myName, type, a, b);
                } catch (MailException e) {
                    msg = e.getMessage();
                    ok = false;
                } catch (Throwable t) {
                    MelmeNix.LOGGER.warn("mail action '{}' failed: {}", type, t.toString());
                    msg = "Algo deu errado. Tente de novo.";
                    ok = false;
                }
                // Whatever the outcome, the client gets a fresh copy of the sender's own inbox,
                // or, after a moderator's delete, of the moderated player's box named in b.
                reply(p, server, seq, ok, msg, type.equals("admin_delete") ? b.trim() : "");
            });
        });
    }

    /** Drops packets arriving less than 60 ms after the previous one from the same player. */
    private static boolean tooFast(class_3222 p) {
        // put stores this time and returns the previous one in a single step, so even dropped
        // packets restart the window. With one packet every 50 ms, the one at t=0 passes, and at
        // t=50 and t=100 the gap is 50 < 60, so both are dropped.
        long now = System.currentTimeMillis();
        Long last = LAST_REQUEST.put(p.method_5667(), now);
        return last != null && now - last < 60;
    }

    // ---- the action, on the async worker ----
    private static String act(MinecraftServer server, class_3222 player, UUID me,
                              String myName, String type, String arg, String body) throws Exception {
        // Cheap checks on the text and the target run first, then the pause, the lookup and the
        // word filter; the store write comes last.
        TcStore.Backend store = TcServer.store();
        switch (type) {
            case "send" -> {
                String text = clean(body);
                if (text.isEmpty()) throw new MailException("Escreva uma mensagem.");
                if (arg.isEmpty()) throw new MailException("Diga para quem é a mensagem.");
                long now = System.currentTimeMillis();
                Long last = LAST_SEND.get(me);
                // Example: a send 4,000 ms after the last successful one is refused, and one after
                // 10,000 ms passes.
                if (last != null && now - last < SEND_PAUSE_MS) {
                    throw new MailException("Aguarde alguns segundos para enviar outra mensagem.");
                }
                UUID to = store.findByName(arg);
                if (to == null) throw new MailException("Jogador desconhecido: " + arg);
                if (to.equals(me)) throw new MailException("Você não pode enviar mensagem para si mesmo.");
                // blocked words
                if (WordFilter.blocked(text)) {
                    MelmeNix.LOGGER.info("[mail] message from {} to {} refused by the word filter", myName, arg);
                    throw new MailException("Mensagem não permitida.");
                }
                // Prefers the recipient's stored name and falls back to the name the sender typed.
                String name = store.get(to) != null && !store.get(to).name.isEmpty()
                        ? store.get(to).name : arg;
                // A null code means delivered; any other code becomes a refusal, and codes not
                // listed read as an unknown player.
                String code = store.mailSend(me, myName, to, text);
                if (code != null) {
                    String reason = switch (code) {
                        case "closed" -> name + " não está recebendo mensagens.";
                        case "full" -> "A caixa de " + name + " está cheia.";
                        case "pending" -> "Essa pessoa já tem uma mensagem sua não lida, não é possível enviar outra.";
                        default -> "Jogador desconhecido: " + arg;
                    };
                    throw new MailException(reason);
                }
                // Set only after delivery, so a failed send does not make the sender wait.
                LAST_SEND.put(me, now);
                notifyRecipient(server, to, myName);
                return "Mensagem enviada para " + name + ".";
            }
            case "read" -> {
                store.mailMarkRead(me, arg);
                return "";                       // silent: only refresh
            }
            case "delete" -> {
                store.mailDelete(me, arg);
                return "Mensagem apagada.";
            }
            case "closed" -> {
                // Only "1" closes the mailbox; any other value opens it.
                boolean closed = arg.equals("1");
                store.mailSetClosed(me, closed);
                return closed ? "Caixa fechada: ninguém pode enviar mensagens para você."
                        : "Caixa aberta: você volta a receber mensagens.";
            }
            case "admin_delete" -> {
                // moderator deletion of any message, logged for accountability
                store.mailDelete(null, arg);
                MelmeNix.LOGGER.info("[mail] {} deleted message {}", myName, arg);
                return "Mensagem apagada (moderação).";
            }
            default -> throw new MailException("Ação desconhecida.");
        }
    }

    /**
     * Strips control chars and § color codes, collapses whitespace runs into a single
     * space, cuts at {@link #MAX_TEXT}.
     */
    static String clean(String raw) {
        // Walks the input until MAX_TEXT characters are kept. Whitespace only sets a flag, and one
        // space is written just before the next kept character, so leading and trailing runs
        // disappear. Example: "  a \n\n b§c " becomes "a bc".
        StringBuilder sb = new StringBuilder();
        boolean space = false;
        for (int i = 0; i < raw.length() && sb.length() < MAX_TEXT; i++) {
            char c = raw.charAt(i);
            // Control characters that are also whitespace, such as tab and newline, are not
            // dropped here; the whitespace branch turns them into the space flag.
            if (c == '§' || (Character.isISOControl(c) && !Character.isWhitespace(c))) continue;
            if (Character.isWhitespace(c)) { space = true; continue; }
            if (space && sb.length() > 0) sb.append(' ');
            space = false;
            sb.append(c);
        }
        return sb.toString().trim();
    }

    private static void reply(class_3222 p, MinecraftServer server, int seq,
                              boolean ok, String message, String modNick) {
        // Set in every branch, so the send below always has a packet.
        TcPackets.MailBox box;
        try {
            TcStore.Backend store = TcServer.store();
            boolean mod = !modNick.isEmpty();
            UUID owner = p.method_5667();
            String ownerName = p.method_7334().getName();
            // Moderator view: the owner becomes the named player, both names are logged, and the
            // unread count is sent as 0.
            if (mod) {
                // privacy: only an op requests this, and every access is logged
                owner = store.findByName(modNick);
                if (owner == null) throw new MailException("Jogador desconhecido: " + modNick);
                ownerName = store.get(owner) != null && !store.get(owner).name.isEmpty()
                        ? store.get(owner).name : modNick;
                MelmeNix.LOGGER.info("[mail] {} opened the mailbox of {}",
                        p.method_7334().getName(), ownerName);
            }
            List<TcPackets.MailEntry> items = new ArrayList<>();
            for (TcStore.MailMsg m : store.mailInbox(owner, INBOX_LIMIT)) {
                items.add(new TcPackets.MailEntry(m.id(), m.fromName(), m.text(), m.sentAt(), m.read()));
            }
            // A missing profile counts as an open mailbox.
            TcStore.Profile prof = store.get(owner);
            box = new TcPackets.MailBox(seq, ok, message,
                    prof != null && prof.mailClosed,
                    mod ? 0 : store.mailUnread(owner),   // no unread count when an op browses
                    ownerName, mod, items);
        } catch (MailException e) {
            // An unknown nick gives an empty failed box carrying the reason; any other failure
            // logs a warning and sends a fixed text.
            box = new TcPackets.MailBox(seq, false, e.getMessage(), false, 0, "", false, List.of());
        } catch (Throwable t) {   // DB outage etc: fail quietly with a warning
            MelmeNix.LOGGER.warn("could not build the mailbox: {}", t.toString());
            box = new TcPackets.MailBox(seq, false, "Correio indisponível no momento.",
                    false, 0, "", false, List.of());
        }
        // Effectively final copy, so the lambda can capture it.
        TcPackets.MailBox out = box;
        // The send runs on the server thread and is skipped when p.method_14239() is true.
        server.execute(() -> {
            if (!p.method_14239()) ServerPlayNetworking.send(p, out);
        });
    }

    // ---- notification: a quiet chat line, only if the recipient is online ----

    private static void notifyRecipient(MinecraftServer server, UUID to, String fromName) {
        // The lookup and the chat line run on the server thread; if the recipient is not found
        // there, no notice is sent.
        server.execute(() -> {
            class_3222 recipient = server.method_3760().method_14602(to);
            if (recipient != null) {
                recipient.method_43496(class_2561
                        .method_43470("Você recebeu uma mensagem de " + fromName + ". ")
                        .method_27692(class_124.field_1054)
                        .method_10852(openButton()));
            }
        });
    }

    /**
     * Builds a new component on each call, styled with the "/cartas" command and a hover text,
     * which opens the clicker's own inbox.
     */
    private static class_2561 openButton() {
        return class_2561.method_43470("[Abrir correio]")
                .method_27694(st -> st
                        .method_10977(class_124.field_1060).method_10982(true)
                        .method_10958(new class_2558(
                                class_2558.class_2559.field_11750, "/cartas"))
                        .method_10949(new class_2568(
                                class_2568.class_5247.field_24342,
                                class_2561.method_43470(
                                        "Abrir o correio no Trainer Card"))));
    }

    /** Quiet join notification: only when there's something unread. */
    static void onJoin(class_3222 p) {
        MinecraftServer server = p.method_5682();
        UUID id = p.method_5667();
        try {
            // The store is read on the thread that calls onJoin; only the chat line moves to the
            // server thread. Example: 1 gives "Você tem 1 mensagem no correio.", and 3 gives "3
            // mensagens".
            int unread = TcServer.store().mailUnread(id);
            if (unread > 0) {
                server.execute(() -> {
                    if (!p.method_14239()) {
                        p.method_43496(class_2561
                                .method_43470("Você tem " + unread
                                        + (unread == 1 ? " mensagem" : " mensagens")
                                        + " no correio. ")
                                .method_27692(class_124.field_1054)
                                .method_10852(openButton()));
                    }
                });
            }
        } catch (Throwable ignored) {
            // silent: without the backend the join goes on without the notice
        }
    }

    /** Expected failure of a mailbox action; its message is shown to the player. */
    private static final class MailException extends RuntimeException {
        /**
         * Built without a cause, suppression or stack trace, so throwing it for ordinary refusals
         * costs little.
         */
        MailException(String m) { super(m, null, false, false); }
    }
}
