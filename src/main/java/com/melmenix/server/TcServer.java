/*
 * Runs the server side of the trainer card: it records player joins and leaves as profile touches,
 * answers card requests, and saves bio, about and favorite edits sent by clients. Handlers on the
 * game thread copy what they need from live players, then pass store and file work to a small
 * daemon pool. Results come back to the game thread through server.execute before anything is sent
 * to a player. Join, leave and card handlers do nothing until ServerKey.ok() is true, and that
 * check only runs after SERVER_STARTED. Skins and per-player request times sit in shared
 * concurrent maps that both threads use.
 */
package com.melmenix.server;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.pokedex.PokedexManager;
import com.cobblemon.mod.common.api.pokedex.entry.DexEntries;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.melmenix.MelmeNix;
import com.melmenix.net.TcPackets;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.DateTimeException;
import java.time.MonthDay;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/** Server plumbing: join tracking, card requests, and the bio, about and favorite handlers. */
public final class TcServer {

    /** I/O pool — store and stats work doesn't run on the game thread. */
    private static final ExecutorService ASYNC = Executors.newFixedThreadPool(3,
            r -> { var t = new Thread(r, "melmenix-io"); t.setDaemon(true); return t; });

    /** UUID → {texture value, signature}; cached so each skin is fetched at most once. */
    private static final Map<UUID, String[]> SKINS = new ConcurrentHashMap<>();
    /**
     * Time in milliseconds of each player's last card request. request() writes it on every call,
     * including calls it drops, and disconnect removes the entry.
     */
    private static final Map<UUID, Long> LAST_REQUEST = new ConcurrentHashMap<>();

    private TcServer() {}

    /**
     * init() is synchronized and returns at once when a backend is already set, so calling it on
     * every access is cheap and guarantees get() is not null.
     */
    static TcStore.Backend store() { TcStore.init(); return TcStore.get(); }

    /**
     * Config and word filter load before any handler is registered, so the handlers and
     * sanitizeBio read loaded settings.
     */
    public static void register() {
        TcConfig.load();
        MelmeNix.LOGGER.info("Mail word filter: {} entries", WordFilter.load());
        TcMail.register();
        // The key check runs on the pool because keyValid goes through the store. Backfill only
        // runs when the key is accepted, so a rejected server never scans playerdata.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> ASYNC.execute(() -> {
            ServerKey.start(hash -> store().keyValid(hash, "melmenix"));
            if (ServerKey.ok()) backfill(server); // walks this world's playerdata
        }));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> TcStore.close());

        // Each join saves the profile name, a first-seen time from the playerdata .dat and
        // advancements, the current play-time stat and lastJoin set to now.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            if (!ServerKey.ok()) return; // dormant: cards don't exist in this session
            var p = handler.method_32311();
            // Fills the skin cache from the joining player's own profile, so their later cards
            // skip the blocking session lookup.
            rememberSkin(p);
            touch(new TcStore.Touch(p.method_5667(), p.method_7334().getName(),
                    firstSeen(server, p.method_5667(),
                            server.method_27050(class_5218.field_24182).resolve(p.method_5667() + ".dat")),
                    playedTicks(p), nowSec(), 0));
            ASYNC.execute(() -> TcMail.onJoin(p));
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            if (!ServerKey.ok()) return;
            var p = handler.method_32311();
            // A leave sends an empty name and zero firstJoin and lastJoin, with the final
            // play-time and lastLeave set to now.
            touch(new TcStore.Touch(p.method_5667(), "", 0, playedTicks(p), 0, nowSec()));
            // Drops the rate-limit entry so the map only holds players who have requested cards
            // since they joined.
            LAST_REQUEST.remove(p.method_5667());
        });

        // Client-driven requests go through the 80 ms rate limit. Surrounding spaces in the nick
        // are trimmed, and an empty nick asks for the viewer's own card.
        ServerKey.receiver(TcPackets.RequestCard.ID, (payload, ctx) ->
                request(ctx.player(), payload.seq(), payload.nick().trim()));

        ServerKey.receiver(TcPackets.SetBio.ID, (payload, ctx) -> {
            var p = ctx.player();
            var id = p.method_5667();
            // Sanitizing happens before the hand-off, so the pool only ever saves the cleaned
            // text.
            String bio = sanitizeBio(payload.bio());
            var server = p.method_5682();
            ASYNC.execute(() -> {
                try { store().setBio(id, bio); } catch (Throwable t) {
                    MelmeNix.LOGGER.warn("could not save bio: {}", t.toString()); }
                // This refresh skips the rate limit and runs even when the save failed, so the
                // client always gets a card that shows what is actually stored.
                server.execute(() -> request(p, payload.seq(), "", false)); // sends back the card with the saved bio
            });
        });

        // profile details: discord handle and birthday
        ServerKey.receiver(TcPackets.SetAbout.ID, (payload, ctx) -> {
            var p = ctx.player();
            var id = p.method_5667();
            // An empty handle is kept and stored as a clear. Any other handle is lowercased and
            // must be 2 to 32 of a-z, 0-9, '_' or '.'. For example "Ash.K" becomes "ash.k" and is
            // saved, while "a" becomes null, which keeps the stored handle.
            String discord = payload.discord().trim();
            if (!discord.isEmpty()) {
                discord = discord.toLowerCase(Locale.ROOT);
                if (!discord.matches("[a-z0-9_.]{2,32}")) discord = null; // inválido → mantém o atual
            }
            int day = payload.day(), month = payload.month();
            // 0/0 means clear the birthday. Any other pair must be a real month-day, so 29/2
            // passes, while 31/4 throws and keeps the stored birthday.
            boolean okDate = (day == 0 && month == 0);
            if (!okDate) try { MonthDay.of(month, day); okDate = true; } catch (DateTimeException e) { okDate = false; }
            String fd = discord;
            boolean ok = okDate;
            boolean pub = payload.discordPublic();
            var server = p.method_5682();
            ASYNC.execute(() -> {
                try {
                    // Reads the current profile so that rejected fields keep their stored values.
                    // orEmpty lets a first save work for a player with no profile yet.
                    var cur = orEmpty(store().get(id));
                    store().setAbout(id, fd == null ? cur.discord : fd,
                            pub, ok ? day : cur.birthDay, ok ? month : cur.birthMonth);
                } catch (Throwable t) {
                    MelmeNix.LOGGER.warn("could not save profile details: {}", t.toString()); }
                server.execute(() -> request(p, payload.seq(), "", false));
            });
        });

        // favorite pokémon, picked from the player's own pokémon and stored
        ServerKey.receiver(TcPackets.RequestFavorites.ID, (payload, ctx) ->
                ServerPlayNetworking.send(ctx.player(), TcFavorites.list(ctx.player())));
        ServerKey.receiver(TcPackets.SetFavorite.ID, (payload, ctx) -> {
            var p = ctx.player();
            var id = p.method_5667();
            TcStore.Fav fav = null;
            // NONE leaves fav null, which clears the favorite. Anything else must match a pokémon
            // the player still has.
            if (!payload.pokemon().equals(TcPackets.NONE)) {
                var mon = TcFavorites.find(p, payload.pokemon());
                // No card is sent back in this case, so the client gets no reply.
                if (mon == null) return; // no longer has it — ignore
                // The snapshot is taken on the game thread because it reads the live pokémon. The
                // pool only receives the finished copy.
                fav = TcFavorites.snapshot(mon);
            }
            var ffav = fav;
            var server = p.method_5682();
            ASYNC.execute(() -> {
                try { store().setFavorite(id, ffav); } catch (Throwable t) {
                    MelmeNix.LOGGER.warn("could not save favorite: {}", t.toString()); }
                server.execute(() -> request(p, payload.seq(), "", false));
            });
        });
    }

    /** I/O off the game thread, for other handlers. */
    static void io(Runnable r) { ASYNC.execute(r); }

    /**
     * Saves as a single-entry batch on the pool. A failure is only logged and is never retried.
     */
    private static void touch(TcStore.Touch t) {
        ASYNC.execute(() -> {
            try { store().touch(List.of(t)); } catch (Throwable e) {
                MelmeNix.LOGGER.warn("could not update profile: {}", e.toString()); }
        });
    }

    /**
     * Runs command work on the pool and reports back on the game thread. The returned string goes
     * to the source as feedback, and any throwable becomes an error message.
     */
    static void runAsync(class_2168 src, Callable<String> work) {
        var server = src.method_9211();
        ASYNC.execute(() -> {
            try {
                String msg = work.call();
                server.execute(() -> src.method_9226(() -> class_2561.method_43470(msg), true));
            } catch (Throwable t) {
                MelmeNix.LOGGER.warn("command failed: {}", t.toString());
                // Only IllegalArgumentException text reaches the player. Every other failure shows
                // just its class name, after the "Falhou: " prefix.
                String why = t instanceof IllegalArgumentException ? t.getMessage() : t.getClass().getSimpleName();
                server.execute(() -> src.method_9213(class_2561.method_43470("Falhou: " + why)));
            }
        });
    }

    private static void request(class_3222 viewer, int seq, String nick) {
        request(viewer, seq, nick, true);
    }

    /** The rate limit applies only when {@code limit} is set; refreshes after a save pass without it. */
    private static void request(class_3222 viewer, int seq, String nick, boolean limit) {
        // The time is stored before the check, so every request, even a dropped one, restarts the
        // 80 ms window. Requests at 0, 50 and 100 ms are all dropped after the first, because each
        // gap is under 80 ms.
        long now = System.currentTimeMillis();
        var last = LAST_REQUEST.put(viewer.method_5667(), now);
        if (limit && last != null && now - last < 80) return; // spray de hover: ignora sem responder

        var server = viewer.method_5682();
        // The online names and ids are copied on the game thread so that the pool stages never
        // touch the player list.
        Set<String> onlineNames = new HashSet<>();
        Set<UUID> onlineIds = new HashSet<>();
        for (var o : server.method_3760().method_14571()) {
            onlineNames.add(o.method_7334().getName().toLowerCase(Locale.ROOT));
            onlineIds.add(o.method_5667());
        }
        var viewerId = viewer.method_5667();

        // Name lookup runs on the pool. An unknown name ends as notFound with suggestions. A found
        // target is read on the server executor and then built into the card on the pool again.
        CompletableFuture.supplyAsync(() -> resolve(viewerId, nick, onlineNames), ASYNC)
                // back on the game thread for the live player and pokédex reads
                .thenCompose(r -> r.target() == null
                        ? CompletableFuture.completedFuture(TcPackets.CardData.notFound(seq, r.suggestions()))
                        : CompletableFuture.supplyAsync(() -> gather(server, r, onlineIds), server)
                                .thenApplyAsync(p -> finish(seq, viewerId, p, server), ASYNC))
                .handle((card, ex) -> {
                    // Any failure in any stage becomes a notFound card with no suggestions, so the
                    // client always gets a reply.
                    if (ex != null) {
                        MelmeNix.LOGGER.warn("card lookup failed: {}", ex.toString());
                        return TcPackets.CardData.notFound(seq, List.of());
                    }
                    return card;
                })
                .thenAcceptAsync(card -> {
                    // Sending happens on the server thread, and the card is not sent when
                    // viewer.method_14239() is true.
                    if (!viewer.method_14239()) ServerPlayNetworking.send(viewer, card);
                }, server);
    }

    /** Everything from async I/O: store profile, sorted suggestions, resolved target. */
    private record Resolved(UUID target, TcStore.Profile profile, List<String> suggestions, String season) {}
    /** The resolution plus what was read on the game thread: dex counts and live play time. */
    private record Partial(Resolved r, int[] dex, long liveTicks, boolean live) {}

    /**
     * Turns checked store exceptions into IllegalStateException so they can travel through the
     * CompletableFuture chain.
     */
    private static Resolved resolve(UUID viewerId, String nick, Set<String> onlineNames) {
        try { return resolveFromStore(viewerId, nick, onlineNames); }
        catch (Exception e) { throw new IllegalStateException(e); } // CompletableFuture only carries unchecked
    }

    /**
     * The season is read and cleaned on every request, so badge counts always use the store's
     * current season.
     */
    private static Resolved resolveFromStore(UUID viewerId, String nick, Set<String> onlineNames) throws Exception {
            var s = store();
            String season = TcStore.cleanSeason(s.season());
            // An empty nick shows the viewer's own card, with no suggestions and an empty profile
            // if none is stored.
            if (nick.isEmpty()) {
                return new Resolved(viewerId, orEmpty(s.get(viewerId)), List.of(), season);
            }
            // Asks the store for 8 names and keeps 6 after sorting, so online players are not lost
            // when several offline names match.
            var sug = onlineFirst(s.suggest(nick, 8), onlineNames);
            var target = s.findByName(nick);
            // Only an exact match from findByName counts as a target. Otherwise only the
            // suggestions are returned.
            if (target == null) return new Resolved(null, null, sug, season);
            return new Resolved(target, orEmpty(s.get(target)), sug, season);
    }

    private static TcStore.Profile orEmpty(TcStore.Profile p) { return p == null ? new TcStore.Profile() : p; }

    /**
     * A stable partition, online names first, capped at 6. For example, [ana, Bob, cid] with Bob
     * online becomes [Bob, ana, cid].
     */
    private static List<String> onlineFirst(List<String> names, Set<String> online) {
        var out = new ArrayList<String>();
        for (String n : names) if (online.contains(n.toLowerCase(Locale.ROOT))) out.add(n);
        for (String n : names) if (!online.contains(n.toLowerCase(Locale.ROOT))) out.add(n);
        return out.size() > 6 ? new ArrayList<>(out.subList(0, 6)) : out;
    }

    /**
     * Runs on the game thread because it reads the live player and Cobblemon's Pokédex data.
     */
    private static Partial gather(MinecraftServer server, Resolved r, Set<UUID> onlineIds) {
        // A target counts as live only if it was online in the snapshot taken when the request
        // arrived.
        var live = onlineIds.contains(r.target())
                ? server.method_3760().method_14602(r.target()) : null;
        if (live != null) rememberSkin(live); // refresh the cached skin from the live profile
        return new Partial(r, dex(r.target()), live == null ? 0 : playedTicks(live), live != null);
    }

    /**
     * Runs on the pool. The economy, rank, guild and mail lookups and a possible blocking skin
     * fetch all happen here.
     */
    private static TcPackets.CardData finish(int seq, UUID viewerId, Partial p, MinecraftServer server) {
        var r = p.r();
        var target = r.target();
        var pr = r.profile();

        String money = EconomyBridge.balance(target);
        String rank = LuckBridge.rank(target);
        // A failed fetch returns {"", ""}, and computeIfAbsent caches that too, so it is not
        // retried until rememberSkin replaces it on a join or a live card.
        String[] skin = SKINS.computeIfAbsent(target, id -> fetchSkin(server, id));

        long ticks = pr.totalPlayedTicks();
        // Stored time is the highest per-server total, and a live player adds what they played
        // since this server's last save. With 1000 stored here and 1500 live, the total is 1000 +
        // 1500 − 1000 = 1500.
        if (p.live()) ticks += p.liveTicks() - pr.played.getOrDefault(TcConfig.serverId(), 0L);
        int badges = pr.badges.getOrDefault(r.season(), 0);
        // An offline target still shows as online if their last join is newer than their last
        // leave and under 43200 seconds (12 hours) old.
        boolean online = p.live() || (pr.lastJoin > pr.lastLeave
                && nowSec() - pr.lastJoin < 43200);

        String aura = EconomyBridge.balance(target, TcConfig.auraCurrency());
        boolean self = target.equals(viewerId);
        var guild = GuildBridge.of(target);
        // own profile: the player sees everything of themselves, even without checking "show to others"
        String discord = (self || pr.discordPublic) ? pr.discord : "";
        var fav = pr.fav == null ? TcPackets.Fav.EMPTY
                : new TcPackets.Fav(pr.fav.species, pr.fav.form, pr.fav.shiny,
                        pr.fav.aspects, pr.fav.nick, pr.fav.level);
        int mailUnread = 0;
        // The count is the viewer's unread mail, not the target's, and it is 0 if the store fails.
        try { mailUnread = store().mailUnread(viewerId); } catch (Throwable t) { /* sem contagem: mostra 0 */ }

        // Ticks become seconds at 20 per second. max(0, …) keeps a negative live difference from
        // showing.
        return new TcPackets.CardData(seq, true, target, pr.name, self, online,
                money, aura, p.dex()[0], p.dex()[1], pr.firstJoin, Math.max(0, ticks) / 20, pr.lastLeave, rank,
                badges, r.season(), pr.bio, pr.birthDay, pr.birthMonth,
                discord, pr.discordPublic, fav, guild, mailUnread, skin[0], skin[1], r.suggestions());
    }

    /** {caught species, distinct species in the dex}; {0, 0} if the Pokédex can't be read. */
    private static int[] dex(UUID id) {
        try {
            // A species counts as caught only when its knowledge ordinal equals the last
            // PokedexEntryProgress value.
            PokedexManager m = Cobblemon.INSTANCE.getPlayerDataManager().getPokedexData(id);
            // caught = the highest knowledge level
            int caught = (int) m.getSpeciesRecords().values().stream()
                    .filter(r -> r.getKnowledge().ordinal()
                            == PokedexEntryProgress.values().length - 1)
                    .count();
            // Counts distinct species ids, so several entries for one species count once.
            int total = (int) DexEntries.INSTANCE.getEntries().values()
                    .stream().map(e -> e.getSpeciesId()).distinct().count();
            return new int[]{caught, total};
        } catch (Throwable t) {
            MelmeNix.LOGGER.warn("Pokédex read failed for {}: {}", id, t.toString());
            return new int[]{0, 0};
        }
    }

    private static long playedTicks(class_3222 p) {
        // Reads a single entry from this player's own stat counters, so it only covers time on
        // this server.
        return p.method_14248().method_15025(class_3468.field_15419
                .method_14956(class_3468.field_15417));
    }

    /** ticks from the uuid.json file ({@code stats.minecraft:custom → minecraft:play_time}); -1 if missing/broken. */
    private static long readStatsFile(Path file) {
        // A missing file, missing key or bad JSON all return -1. That value goes into the backfill
        // touch unchanged.
        try {
            if (!Files.exists(file)) return -1;
            var root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            var custom = root.getAsJsonObject("stats").getAsJsonObject("minecraft:custom");
            return custom.get("minecraft:play_time").getAsLong();
        } catch (Exception e) { return -1; }
    }

    private static long nowSec() { return System.currentTimeMillis() / 1000; }

    /**
     * Returns 0 if the timestamp can't be read.
     */
    private static long fileModified(Path file) {
        try { return Files.getLastModifiedTime(file).toMillis() / 1000; }
        catch (Exception e) { return 0; }
    }

    /** Seconds: the earlier of the .dat creation time and the first advancement, if there is one. */
    private static long firstSeen(MinecraftServer server, UUID id, Path dat) {
        // When there is a valid advancement time, the earlier of the two wins. With creation at
        // 500 and the first criterion at 300, the result is 300.
        long created = fileCreated(dat);
        long adv = firstAdvancement(server.method_27050(class_5218.field_24180)
                .resolve(id + ".json"));
        return adv > 0 ? Math.min(created, adv) : created;
    }

    /** Earliest achievement date of the advancements/uuid.json file (criteria with timestamp); 0 if there isn't one. */
    private static long firstAdvancement(Path file) {
        // Scans every advancement with a criteria object and keeps the smallest positive epoch
        // second. Non-object entries and bad timestamps are skipped.
        try {
            if (!Files.exists(file)) return 0;
            var root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            long min = 0;
            var f = DateTimeFormatter
                    .ofPattern("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT);
            for (var adv : root.entrySet()) {
                if (!adv.getValue().isJsonObject() || !adv.getValue().getAsJsonObject().has("criteria")) continue;
                for (var crit : adv.getValue().getAsJsonObject().getAsJsonObject("criteria").entrySet()) {
                    try {
                        long t = ZonedDateTime.parse(crit.getValue().getAsString(), f).toEpochSecond();
                        if (t > 0 && (min == 0 || t < min)) min = t;
                    } catch (Exception ignore) { /* timestamp malformed — the next one counts */ }
                }
            }
            return min;
        } catch (Exception e) { return 0; }
    }

    /**
     * If the creation time can't be read, the current time is used, so a new player's first-seen
     * becomes now.
     */
    private static long fileCreated(Path file) {
        try {
            return Files.readAttributes(file, BasicFileAttributes.class)
                    .creationTime().toMillis() / 1000;
        } catch (Exception e) { return System.currentTimeMillis() / 1000; }
    }

    /**
     * Only the first textures property is stored. A missing signature becomes "", so index 1 of a
     * cached skin is never null.
     */
    private static void rememberSkin(class_3222 p) {
        for (var prop : p.method_7334().getProperties().get("textures")) {
            SKINS.put(p.method_5667(), new String[]{prop.value(),
                    prop.signature() == null ? "" : prop.signature()});
            break;
        }
    }

    /** Profile looked up from the session service (blocking — runs in the async pool). */
    private static String[] fetchSkin(MinecraftServer server, UUID id) {
        try {
            // A blocking profile fetch, which is why it only runs from finish on the pool.
            var res = server.method_3844().fetchProfile(id, true);
            if (res != null) for (var prop : res.profile().getProperties().get("textures"))
                return new String[]{prop.value(),
                        prop.signature() == null ? "" : prop.signature()};
        } catch (Throwable t) {
            MelmeNix.LOGGER.debug("skin lookup failed for {}: {}", id, t.toString());
        }
        return new String[]{"", ""};
    }

    /** Walks this world's playerdata directory: first seen = creation time, play time = minecraft:play_time. */
    private static void backfill(MinecraftServer server) {
        // All profiles are collected first and written in one store touch at the end. If any step
        // throws outside the per-file UUID parse, nothing is written.
        var dat = server.method_27050(class_5218.field_24182);
        try (var files = Files.list(dat)) {
            List<TcStore.Touch> batch = new ArrayList<>();
            for (var f : (Iterable<Path>) files::iterator) {
                String fn = f.getFileName().toString();
                if (!fn.endsWith(".dat")) continue;
                UUID id;
                // Files whose name before ".dat" is not a UUID are skipped.
                try { id = UUID.fromString(fn.substring(0, fn.length() - 4)); }
                catch (IllegalArgumentException e) { continue; } // .dat outro do jogo
                // The name comes from method_3793().method_14512 and becomes "" when that lookup
                // is empty.
                String name = server.method_3793().method_14512(id)
                        .map(GameProfile::getName).orElse("");
                long played = readStatsFile(server.method_27050(class_5218.field_24181)
                        .resolve(id + ".json"));
                // lastJoin is 0 and lastLeave is the .dat modification time. Play time comes from
                // the stats file and is -1 when that file is missing or broken.
                batch.add(new TcStore.Touch(id, name, firstSeen(server, id, f), played, 0, fileModified(f)));
            }
            store().touch(batch);
            MelmeNix.LOGGER.info("Profile backfill: {} players from this server's playerdata", batch.size());
        } catch (Throwable t) {
            MelmeNix.LOGGER.warn("profile backfill failed: {}", t.toString());
        }
    }

    /** Single-spaced and capped at the configured length; strips § color codes and control characters. */
    static String sanitizeBio(String raw) {
        // Skips '§' and control characters other than whitespace, and folds each whitespace run
        // (tabs and line breaks too) into one space. Leading and trailing runs are dropped. For
        // example "  hi\t\n there " becomes "hi there".
        var sb = new StringBuilder();
        boolean space = false;
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '§' || (Character.isISOControl(c) && !Character.isWhitespace(c))) continue;
            if (Character.isWhitespace(c)) { space = true; continue; }
            if (space && sb.length() > 0) sb.append(' ');
            space = false;
            sb.append(c);
        }
        String s = sb.toString();
        int max = TcConfig.bioMax();
        // After a cut to bioMax, a trailing space left at the cut point is trimmed, so the result
        // can be shorter than max.
        return s.length() > max ? s.substring(0, max).trim() : s;
    }
}
