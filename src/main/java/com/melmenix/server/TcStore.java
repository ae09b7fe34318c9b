/*
 * Holds player profiles, favorites, badges, seasons and mail behind one Backend interface, with a
 * single static instance shared by all callers. init() chooses MongoBackend when tryCreate returns
 * one and LocalBackend otherwise, including when tryCreate throws. init() must run before get()
 * gives a backend, and close() hands shutdown to whichever backend was chosen. Profile, Fav,
 * MailMsg and Touch are the plain data the backends take and return.
 */
package com.melmenix.server;

import com.melmenix.MelmeNix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Persistência dos perfis: MongoDB quando disponível, senão um ficheiro local.
 */
public final class TcStore {
    private TcStore() {}

    /** Identidade + perfil do player. */
    public static final class Profile {
        public String name = "";
        public long firstJoin;
        public long lastJoin;
        public long lastLeave;
        public String bio = "";
        public String discord = "";       // handle do Discord (minúsculas)
        public boolean discordPublic;     // visível para os outros no card
        public int birthDay;              // 0 = não definido
        public int birthMonth;
        public Fav fav;                   // pokemon favorito (snapshot) ou null
        public boolean mailClosed;        // caixa de mail fechada
        /** season → número de badges. */
        public Map<String, Integer> badges = new HashMap<>();
        /** server id → ticks de minecraft:play_time nesse servidor. */
        public Map<String, Long> played = new HashMap<>();

        /** O maior valor entre os servidores. */
        public long totalPlayedTicks() {
            // Takes the maximum, not the sum, so time counted on two servers is never added twice.
            // With {a: 100, b: 300} the result is 300, and with no entries it is 0.
            long max = 0;
            for (long v : played.values()) max = Math.max(max, v);
            return max;
        }
    }

    /** Snapshot do pokemon favorito exibido no card. */
    public static final class Fav {
        public String species = "";
        public String form = "";
        public String nick = "";
        public boolean shiny;
        public List<String> aspects = new ArrayList<>();
        public int level;
    }

    /** Mail guardado para um player. */
    public record MailMsg(String id, UUID from, String fromName, UUID to,
                          String text, long sentAt, boolean read) {}

    /**
     * One profile update carrying a name, first-join time, play-time ticks and join and leave
     * times.
     */
    public record Touch(UUID id, String name, long firstJoin, long playedTicks, long lastJoin, long lastLeave) {}

    /**
     * All methods may throw, and callers log or map failures.
     */
    public interface Backend {
        Profile get(UUID id) throws Exception;
        UUID findByName(String name) throws Exception;
        List<String> suggest(String name, int limit) throws Exception;
        void touch(List<Touch> batch) throws Exception;
        void setBio(UUID id, String bio) throws Exception;
        void setAbout(UUID id, String discord, boolean discordPublic, int birthDay, int birthMonth) throws Exception;
        void setFavorite(UUID id, Fav fav) throws Exception;
        void setBadge(UUID id, String season, int index, boolean has) throws Exception;
        /** valida a key do servidor; por omissão, false. */
        default boolean keyValid(String hash, String mod) throws Exception { return false; }
        String season() throws Exception;
        void setSeason(String season) throws Exception;
        /** Guarda um mail; devolve o id. */
        String mailSend(UUID from, String fromName, UUID to, String text) throws Exception;
        /** Mensagens da caixa do player, até {@code limit}. */
        List<MailMsg> mailInbox(UUID player, int limit) throws Exception;
        /** quantos mails por ler. */
        int mailUnread(UUID player) throws Exception;
        /** marca um mail como lido. */
        boolean mailMarkRead(UUID player, String mailId) throws Exception;
        /** apaga um mail. */
        boolean mailDelete(UUID player, String mailId) throws Exception;
        void mailSetClosed(UUID player, boolean closed) throws Exception;
        String describe();
        void close();
    }

    /**
     * Null until init() runs and again after close(). It is written only inside synchronized
     * init() and close().
     */
    private static Backend backend;

    public static synchronized void init() {
        if (backend != null) return;
        try {
            // tryCreate may return null or throw, and in both cases the local file backend is
            // used.
            backend = MongoBackend.tryCreate();
        } catch (Throwable t) {
            MelmeNix.LOGGER.warn("Mongo profile store unavailable ({}), using the local file", t.toString());
        }
        if (backend == null) backend = new LocalBackend();
        MelmeNix.LOGGER.info("Profile store: {}", backend.describe());
    }

    public static Backend get() { return backend; }

    /**
     * Does nothing when init() never ran. Afterwards the next init() opens a new backend.
     */
    public static synchronized void close() {
        if (backend != null) backend.close();
        backend = null;
    }

    /** Season key for storage: '.', '$' and whitespace become '_'; empty becomes "1". */
    public static String cleanSeason(String raw) {
        // For example "S1.2 beta" becomes "S1_2_beta". Only an empty input gives "1", and a string
        // of spaces turns into underscores.
        String s = raw.replaceAll("[.$\\s]", "_");
        return s.isEmpty() ? "1" : s;
    }
}
