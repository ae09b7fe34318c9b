/*
 * Gates the mod's network handlers on a server key read from config/melmenix/server.key. start
 * runs one synchronous check and schedules repeats on a single daemon thread; each check hashes
 * the key with SHA-256 and passes the hex digest to the supplied Check. The result lands in a
 * volatile flag that registered receivers read on every payload, and each change of state is
 * logged once.
 */
package com.melmenix.server;

import com.melmenix.MelmeNix;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_8710;

/**
 * Server-key gate. There is NO default key: without a valid key, MelmeNix stays OFF
 * (payloads are ignored) and re-checks every 10 min (hot swap).
 */
public final class ServerKey {

    private ServerKey() {}

    /**
     * Receives the 64-character lowercase hex digest, never the raw key.
     */
    public interface Check { boolean valid(String keyHash64) throws Exception; }

    /**
     * A daemon thread so the timer cannot keep the JVM alive at shutdown.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "melmenix-serverkey");
        t.setDaemon(true);
        return t;
    });

    /**
     * Written by the timer thread and read by network threads without locking, hence volatile.
     */
    private static volatile boolean ok;
    private static boolean started;
    private static String lastState = "";

    public static boolean ok() { return ok; }

    /** Checks NOW (synchronous, so mod init knows before registering anything) and re-checks every 10 min. */
    public static synchronized void start(Check check) {
        // Every call checks immediately, but only the first schedules, so the timer keeps using
        // the first Check.
        refresh(check);
        if (started) return;
        started = true;
        TIMER.scheduleWithFixedDelay(() -> refresh(check), 10, 10, TimeUnit.MINUTES);
    }

    private static void refresh(Check check) {
        boolean now = false;
        String why = "";
        try {
            String key = readKey();
            if (key.isEmpty()) {
                why = "no server key (create config/melmenix/server.key with the key of this server)";
            } else {
                now = check.valid(hash(key));
            }
            if (!now && why.isEmpty()) why = "the server key is not registered, or was revoked";
        } catch (Throwable t) { // also catches Errors such as NoClassDefFoundError
            why = "the key could not be checked (" + t.getClass().getSimpleName() + ")";
            // On failure the previous result is kept, so a valid key survives an outage, while a
            // first start that fails stays off.
            now = ok; // keep the last known state if it was a transient failure
        }
        ok = now;
        String state = now ? "ok" : why;
        if (!state.equals(lastState)) { // log only on change to avoid spamming
            lastState = state;
            if (now) MelmeNix.LOGGER.info("Server key accepted: MelmeNix is active");
            else MelmeNix.LOGGER.warn("MelmeNix is DISABLED: {}", why);
        }
    }

    /**
     * Returns the first stripped line that is neither blank nor starts with #; a missing file or
     * no such line gives "".
     */
    private static String readKey() throws Exception {
        Path p = FabricLoader.getInstance().getConfigDir().resolve("melmenix").resolve("server.key");
        if (!Files.exists(p)) return "";
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            String l = line.strip();
            if (!l.isEmpty() && !l.startsWith("#")) return l;
        }
        return "";
    }

    static String hash(String key) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256")
            .digest(key.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lowercase hex digits, so 32 bytes give 64 characters.
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Registers a receiver that ignores payloads while the key is not valid
     * and logs errors thrown by the handler instead of passing them on.
     */
    public static <T extends class_8710> void receiver(class_8710.class_9154<T> id, ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        // ok is read per payload, so a key that becomes valid or is revoked takes effect without
        // registering again.
        ServerPlayNetworking.registerGlobalReceiver(id, (payload, ctx) -> {
            if (!ok) return;
            try { handler.receive(payload, ctx); }
            catch (Throwable t) { com.melmenix.MelmeNix.LOGGER.warn("error handling {}: {}", id.comp_2242(), t.toString()); }
        });
    }
}
