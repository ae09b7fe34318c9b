/*
 * Loads and saves the per-server JSON config with Gson and keeps one mutable Data instance that
 * the synchronized accessors read. load() reads the file if it exists, replaces old default
 * values, fills in a missing serverId, then writes the result back, so the file always lists every
 * field. A read or parse error leaves the current data as it is and skips the write.
 */
package com.melmenix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melmenix.MelmeNix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Per-server config file (config/melmenix/config.json).
 */
public final class TcConfig {

    private TcConfig() {}

    /**
     * Pretty printing keeps the saved file readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Default moderation ranks. */
    private static final List<String> DEFAULT_RANKS =
            List.of("treinador", "mestre", "heroi", "ancestral",
                    "competitivo", "especialista", "pesquisador", "construtor",
                    "modelador", "ajudante", "moderador", "seniormod",
                    "head", "admin", "dev", "dono");
    /** Former default list, replaced by the current one at load time. */
    private static final List<String> OLD_DEFAULT_RANKS =
            List.of("treinador", "mestre", "heroi", "ancestral");

    /**
     * Gson builds Data through its no-argument constructor, so fields missing from the JSON keep
     * these initial values. A field given as null in the file stays null, which is why some
     * accessors check for null.
     */
    private static final class Data {
        String serverId = "";
        String mongoUri = "";
        String database = "";
        String season = "1";
        List<String> ranks = DEFAULT_RANKS;
        int bioMax = 120;
        String auraCurrency = "impactor:aura";   // Impactor currency id
    }

    /**
     * Replaced as a whole by load(); the accessors always read the current instance.
     */
    private static Data data = new Data();

    public static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("melmenix");
    }

    public static void load() {
        Path file = dir().resolve("config.json");
        try {
            if (Files.exists(file)) {
                // Gson yields null for a file holding only "null"; the defaults are then kept and
                // saved.
                Data loaded = GSON.fromJson(Files.readString(file), Data.class);
                if (loaded != null) data = loaded;
            }
        } catch (Exception e) {
            // Unreadable file: keep the defaults instead of crashing.
            MelmeNix.LOGGER.warn("config.json unreadable, using defaults: {}", e.toString());
            return;                  // don't overwrite what might still be recoverable
        }
        // Older files may lack newer fields or carry old defaults; complete them before saving.
        if (data.ranks == null || data.ranks.equals(OLD_DEFAULT_RANKS)) data.ranks = DEFAULT_RANKS;
        // Only the exact old value 60 is raised; any other value is left for bioMax() to clamp.
        if (data.bioMax == 60) data.bioMax = 120;            // migrate the old default
        if (data.serverId == null || data.serverId.isBlank())
            data.serverId = UUID.randomUUID().toString().substring(0, 8);
        save();
    }

    /**
     * Failures are only logged, so the values in memory stay in effect even when the file cannot
     * be written.
     */
    private static void save() {
        try {
            Files.createDirectories(dir());
            Files.writeString(dir().resolve("config.json"), GSON.toJson(data));
        } catch (IOException e) {
            MelmeNix.LOGGER.warn("could not write config.json: {}", e.toString());
        }
    }

    // ---- accessors ----

    /** Short random identifier of this server, generated on first load. */
    public static synchronized String serverId() { return data.serverId; }

    public static synchronized String mongoUri() {
        return data.mongoUri == null ? "" : data.mongoUri;
    }

    public static synchronized String database() {
        return data.database == null ? "" : data.database;
    }

    public static synchronized String localSeason() { return data.season; }

    /** Stores the season in the local config file. */
    public static synchronized void setLocalSeason(String s) {
        data.season = s;
        // Each change rewrites the whole file, including every other field.
        save();
    }

    public static synchronized List<String> ranks() { return data.ranks; }

    public static synchronized String auraCurrency() {
        return data.auraCurrency == null || data.auraCurrency.isBlank()
                ? "impactor:aura" : data.auraCurrency;
    }

    /**
     * Clamped to 1..120: 0 or a negative value gives 1, and 500 gives 120.
     */
    public static synchronized int bioMax() { return Math.max(1, Math.min(120, data.bioMax)); }
}
