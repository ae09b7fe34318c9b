/*
 * Keeps all trainer profiles in an in-memory map that is loaded once from profiles.json. The whole
 * file is rewritten after every mutating call. Every profile operation is synchronized on the
 * instance, so updates and file saves run one at a time. All mail methods except the unread count
 * throw, and the season is delegated to TcConfig. A profile is created lazily by the first write
 * for its UUID, never by a read.
 */
package com.melmenix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melmenix.MelmeNix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Fallback quando nao ha Mongo: salva num arquivo local (profiles.json). Serve pra
 * quem roda um server so, mas perfis NAO ficam compartilhados entre servidores.
 *
 * O arquivo NUNCA e sobrescrito a partir de um estado que falhou na leitura.
 * Se o JSON esta quebrado, o construtor lanca erro em vez de seguir com uma
 * base vazia. Sobrescrever aqui apagaria toda a base pra sempre.
 */
final class LocalBackend implements TcStore.Backend {

    /**
     * Pretty printing keeps the file readable by hand. The same instance both parses and writes
     * it.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Insertion order decides the scan order of findByName and suggest, and the order in which
     * entries are written back to disk.
     */
    private final Map<UUID, TcStore.Profile> profiles = new LinkedHashMap<>();

    LocalBackend() {
        try {
            // A missing file simply starts with an empty map. Only a file that exists but cannot
            // be parsed is an error.
            if (!Files.exists(file())) return;
            Map<UUID, TcStore.Profile> m = GSON.fromJson(Files.readString(file()),
                    new TypeToken<Map<UUID, TcStore.Profile>>() {}.getType());
            // Gson yields null for an empty document, so an empty file also leaves the map empty
            // instead of failing.
            if (m != null) profiles.putAll(m);
        } catch (Exception e) {
            // Nao engole o erro: falhar e menos dor que zerar o jogador.
            MelmeNix.LOGGER.error("profiles.json unreadable, NOT overwriting it: {}", e.toString());
            throw new IllegalStateException(e);
        }
    }

    private static Path file() {
        return TcConfig.dir().resolve("profiles.json");
    }

    private void save() {
        try {
            Files.createDirectories(TcConfig.dir());
            // Writes to a sibling temp file and then moves it over the real one. A crash during
            // the write therefore leaves the previous profiles.json in place rather than a
            // truncated one.
            Path tmp = file().resolveSibling("profiles.json.tmp");
            Files.writeString(tmp, GSON.toJson(profiles));
            Files.move(tmp, file(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // A failed write is only logged. The in-memory change remains and is persisted by the
            // next successful save.
            MelmeNix.LOGGER.warn("could not write profiles.json: {}", e.toString());
        }
    }

    private TcStore.Profile of(UUID id) {
        // Only the mutators call this, so get and findByName never create empty profiles as a side
        // effect.
        return profiles.computeIfAbsent(id, k -> new TcStore.Profile());
    }

    @Override
    public synchronized TcStore.Profile get(UUID id) {
        return profiles.get(id);
    }

    @Override
    public synchronized UUID findByName(String name) {
        for (Map.Entry<UUID, TcStore.Profile> e : profiles.entrySet()) {
            // Linear, case-insensitive scan. If several profiles share a name, the earliest
            // inserted one wins. If none matches, the method returns null.
            if (e.getValue().name.equalsIgnoreCase(name)) return e.getKey();
        }
        return null;
    }

    @Override
    public synchronized List<String> suggest(String query, int limit) {
        String q = query.toLowerCase(Locale.ROOT);
        List<String> starts = new ArrayList<>();
        List<String> contains = new ArrayList<>();
        for (TcStore.Profile p : profiles.values()) {
            // Profiles with no recorded name are never suggested.
            if (p.name.isEmpty()) continue;
            String l = p.name.toLowerCase(Locale.ROOT);
            if (l.startsWith(q)) starts.add(p.name);
            else if (l.contains(q)) contains.add(p.name);
        }
        starts.addAll(contains);
        // Prefix matches come before substring matches, each group in map order. For example,
        // query "ash" over Ashley, Nash and Bob gives [Ashley, Nash], and with limit 1 gives
        // [Ashley]. The sublist is copied so the result is not a view of the longer list.
        return starts.size() > limit ? new ArrayList<>(starts.subList(0, limit)) : starts;
    }

    @Override
    public synchronized void touch(List<TcStore.Touch> batch) {
        for (TcStore.Touch t : batch) {
            TcStore.Profile p = of(t.id());
            // An empty name in the batch keeps the stored name.
            if (!t.name().isEmpty()) p.name = t.name();
            // Keeps the earliest positive first-join time. Zero means unknown, so any positive
            // value replaces it.
            if (t.firstJoin() > 0 && (p.firstJoin == 0 || t.firstJoin() < p.firstJoin)) p.firstJoin = t.firstJoin();
            // Play time is stored per server id. A negative value leaves this server's entry
            // untouched.
            if (t.playedTicks() >= 0) p.played.put(TcConfig.serverId(), t.playedTicks());
            // Join and leave times only ever move forward.
            p.lastJoin = Math.max(p.lastJoin, t.lastJoin());
            p.lastLeave = Math.max(p.lastLeave, t.lastLeave());
        }
        // Saves once per batch, not once per entry.
        save();
    }

    @Override
    public synchronized void setBio(UUID id, String bio) {
        of(id).bio = bio;
        save();
    }

    @Override
    public synchronized void setBadge(UUID id, String season, int gym, boolean give) {
        TcStore.Profile p = of(id);
        int mask = p.badges.getOrDefault(season, 0);
        // Gym numbers are one-based, so gym 1 is bit 0. For example, mask 1 with gym 3 given
        // becomes 1 | 4 = 5, and taking gym 1 back then gives 5 & ~1 = 4.
        p.badges.put(season, give ? (mask | 1 << (gym - 1)) : (mask & ~(1 << (gym - 1))));
        save();
    }

    @Override
    public synchronized void setAbout(UUID id, String discord, boolean discordPublic, int day, int month) {
        TcStore.Profile p = of(id);
        p.discord = discord;
        p.discordPublic = discordPublic;
        p.birthDay = day;
        p.birthMonth = month;
        save();
    }

    @Override
    public synchronized void setFavorite(UUID id, TcStore.Fav fav) {
        of(id).fav = fav;
        save();
    }

    private static UnsupportedOperationException noMail() {
        return new UnsupportedOperationException("o correio precisa do banco compartilhado (Mongo)");
    }

    // correio so existe com o banco compartilhado (Mongo); aqui so mailUnread responde (0)
    @Override
    public String mailSend(UUID from, String fromName, UUID to, String text) { throw noMail(); }

    @Override
    public List<TcStore.MailMsg> mailInbox(UUID to, int limit) { throw noMail(); }

    /**
     * Returns 0 instead of throwing, so an unread counter can still be shown without the shared
     * database.
     */
    @Override
    public int mailUnread(UUID to) { return 0; }

    @Override
    public boolean mailMarkRead(UUID to, String id) { throw noMail(); }

    @Override
    public boolean mailDelete(UUID to, String id) { throw noMail(); }

    @Override
    public void mailSetClosed(UUID id, boolean closed) { throw noMail(); }

    // sem Mongo, a estacao fica num campo local (TcConfig.localSeason)
    @Override
    public String season() { return TcConfig.localSeason(); }

    @Override
    public void setSeason(String season) { TcConfig.setLocalSeason(season); }

    @Override
    public String describe() {
        return "local file (profiles are NOT shared between servers)";
    }

    @Override
    public void close() {
        // arquivo JSON nao tem conexao pra fechar
    }
}
