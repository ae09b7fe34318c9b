/*
 * Implements the store backend over four MongoDB collections, reading and writing profile,
 * mailbox, season and licence documents keyed by string ids. tryCreate settles a connection string
 * and database name from several config sources and returns null when the driver is absent or no
 * URI turns up. The constructor opens the client, ensures indexes and pings, so an unreachable
 * server throws during construction instead of on first use. Profile writes all upsert, so any
 * write can create the document, and get fills every missing field with an empty string, false or
 * zero. Mail cleanup relies on the letter id scheme and the TTL index rather than explicit
 * deletes; close releases the client.
 */
package com.melmenix.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.UpdateOneModel;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.Updates;
import com.melmenix.MelmeNix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.bson.Document;
import org.bson.conversions.Bson;

/**
 * Mongo backend. Profiles, letters, the season and server licences live in separate collections.
 * A letter's id is {@code "<from>:<to>"}, so there is at most one letter from any sender to any
 * recipient. A TTL index on {@code expireAt} drops unread letters after 30 days and read letters
 * 7 days after they were read. Unread letters are capped at 100 per recipient.
 */
final class MongoBackend implements TcStore.Backend {

    /**
     * Only used to parse config files into JsonObject trees.
     */
    private static final Gson GSON = new Gson();

    private final MongoClient client;
    /**
     * Human-readable location returned by describe; fixed once in the constructor.
     */
    private final String where;
    private final MongoCollection<Document> profiles;
    private final MongoCollection<Document> mail;     // MelmeNixMail — letters
    private final MongoCollection<Document> meta;     // MelmeNixMeta — season
    private final MongoCollection<Document> licenses; // ModLicenses — server keys

    /**
     * Both windows are added to the current epoch milliseconds and stored as a Date in expireAt,
     * which is the field the TTL index reads.
     */
    private static final long UNREAD_KEEP_MS = 30L * 24 * 60 * 60 * 1000; // 30 days
    private static final long READ_KEEP_MS   =  7L * 24 * 60 * 60 * 1000; // 7 days
    /**
     * mailSend refuses when the unread count is already at least this, so with 100 unread letters
     * the next one gets "full".
     */
    private static final int MAX_UNREAD      = 100;

    /**
     * Reached only from tryCreate once URI and database are settled; the index creation and the
     * count below make the first round trips, so a bad URI or unreachable server surfaces here as
     * an exception.
     */
    private MongoBackend(String uri, String database) {
        this.client = MongoClients.create(uri);
        MongoDatabase db = client.getDatabase(database);
        this.profiles = db.getCollection("MelmeNixProfiles");
        this.mail = db.getCollection("MelmeNixMail");
        this.meta = db.getCollection("MelmeNixMeta");
        this.licenses = db.getCollection("ModLicenses");
        this.where = "MongoDB database '" + database + "' (shared by the network)";
        try {
            // Serves the equality lookup in findByName and the anchored prefix regex in suggest.
            profiles.createIndex(Indexes.ascending("nameLower"), new IndexOptions());
            // Matches mailInbox's filter on to with its sort on sentAt descending, and the
            // per-recipient unread counts.
            mail.createIndex(Indexes.compoundIndex(Indexes.ascending("to"), Indexes.descending("sentAt")));
            // TTL: a letter is removed once its expireAt has passed.
            mail.createIndex(Indexes.ascending("expireAt"),
                new IndexOptions().expireAfter(0L, TimeUnit.SECONDS));
            profiles.countDocuments(); // ping — fail loudly if unreachable
        } catch (RuntimeException e) {
            client.close(); // its monitor threads end before the failure goes on
            throw e;
        }
    }

    /**
     * Connection string in this order of precedence:
     * 1. TcConfig's mongoUri;
     * 2. config/cobblemon/main.json -> mongoDBConnectionString (+ mongoDBDatabaseName),
     *    when storageFormat = mongodb, so the user does NOT type the connection string twice;
     * 3. CobblemonBank's config -> mongoConnectionString (+ databaseName).
     */
    static MongoBackend tryCreate() {
        // Probing the driver class lets the mod run without MongoDB on the classpath: null is
        // returned instead of failing later while constructing the client.
        try { Class.forName("com.mongodb.client.MongoClients"); }
        catch (ClassNotFoundException | LinkageError e) { return null; }
        String uri = TcConfig.mongoUri();
        String db = TcConfig.database();

        // A database name found earlier is kept; a later source only fills it while still blank,
        // so a configured database "net" plus a URI taken from main.json still uses "net".
        if (uri.isBlank()) {
            JsonObject cobblemon = cobblemonConfig();
            if (cobblemon != null) {
                uri = str(cobblemon, "mongoDBConnectionString");
                if (db.isBlank()) db = str(cobblemon, "mongoDBDatabaseName");
            }
        }
        if (uri.isBlank()) {
            JsonObject bank = bankConfig();
            // Reaching here means both earlier sources left the URI blank, so a missing bank
            // config ends the search.
            if (bank == null) return null;
            uri = str(bank, "mongoConnectionString");
            if (db.isBlank()) db = str(bank, "databaseName");
        }
        // The bank config may exist yet lack the field, leaving the URI blank.
        if (uri.isBlank()) return null;
        return new MongoBackend(uri, db.isBlank() ? "melmenix" : db);
    }

    /** Reads a (possibly absent) text field from a Json object. Cobblemon/CobblemonBank have optional fields. */
    private static String str(JsonObject o, String key) {
        // Yields "" for a null object, absent key or JSON null, so every caller can test the
        // result with isBlank.
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** config/cobblemon/main.json, only when Cobblemon stores with MongoDB. */
    private static JsonObject cobblemonConfig() {
        try {
            // Any read or parse failure returns null, which tryCreate treats the same as the file
            // not existing.
            Path p = FabricLoader.getInstance().getConfigDir().resolve("cobblemon").resolve("main.json");
            if (!Files.exists(p)) return null;
            JsonObject o = GSON.fromJson(Files.readString(p, StandardCharsets.UTF_8), JsonObject.class);
            // A file set to any other storage format contributes nothing; the match ignores case.
            return "mongodb".equalsIgnoreCase(str(o, "storageFormat")) ? o : null;
        } catch (Exception e) { return null; }
    }

    /** CobblemonBank's config, searching by shape (subfolder and name are not fixed). */
    private static JsonObject bankConfig() {
        try {
            Path dir = FabricLoader.getInstance().getConfigDir();
            Path found = null;
            // Fixed candidates are tried in order and the first existing one wins, even if it
            // lacks the expected fields.
            for (String c : new String[]{
                "cobblemonbank/config.json", "CobblemonBank/config.json", "cobblemonbank.json"
            }) if (Files.exists(dir.resolve(c))) { found = dir.resolve(c); break; }
            // Fallback walks the config dir at most two levels deep and takes the first .json
            // whose raw text contains both mongoConnectionString and bankDestination; this is a
            // substring test, not a parse, and walk order decides between several matches.
            // Unreadable files are skipped.
            if (found == null) try (Stream<Path> s = Files.walk(dir, 2)) {
                for (Path p : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".json"))::iterator)
                    try {
                        String c = Files.readString(p, StandardCharsets.UTF_8);
                        if (c.contains("mongoConnectionString") && c.contains("bankDestination")) {
                            found = p; break;
                        }
                    } catch (IOException ignored) {}
            }
            // A parse error in the chosen file lands in the outer catch, which logs a warning and
            // returns null.
            return found == null ? null
                : GSON.fromJson(Files.readString(found, StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            MelmeNix.LOGGER.warn("Could not read the CobblemonBank config: {}", e.toString());
            return null;
        }
    }

    // ---- helpers ----

    private static Bson byId(UUID id) { return Filters.eq("_id", id.toString()); }

    /**
     * Any non-Number, including null or a string, reads as 0, so absent numeric fields become
     * zero; longValue truncates fractional values.
     */
    private static long num(Object o) { return o instanceof Number n ? n.longValue() : 0L; }

    // ---- profile ----

    @Override public TcStore.Profile get(UUID id) {
        // Null only when no document has this id; otherwise every field defaults, so a profile
        // created by a single upsert, such as one setting only bio, still yields a complete
        // Profile.
        Document d = profiles.find(byId(id)).first();
        if (d == null) return null;
        TcStore.Profile p = new TcStore.Profile();
        p.name = d.getString("name") == null ? "" : d.getString("name");
        p.firstJoin = num(d.get("firstJoin"));
        p.lastJoin = num(d.get("lastJoin"));
        p.lastLeave = num(d.get("lastLeave"));
        p.bio = d.getString("bio") == null ? "" : d.getString("bio");
        p.discord = d.getString("discord") == null ? "" : d.getString("discord");
        p.discordPublic = Boolean.TRUE.equals(d.getBoolean("discordPublic"));
        p.birthDay = (int) num(d.get("birthDay"));
        p.birthMonth = (int) num(d.get("birthMonth"));
        p.mailClosed = Boolean.TRUE.equals(d.getBoolean("mailClosed"));
        // fav stays null when the subdocument is absent, which is what setFavorite(null) leaves
        // behind.
        Document f = d.get("fav", Document.class);
        if (f != null) {
            p.fav = new TcStore.Fav();
            p.fav.species = f.getString("species") == null ? "" : f.getString("species");
            p.fav.form = f.getString("form") == null ? "" : f.getString("form");
            p.fav.nick = f.getString("nick") == null ? "" : f.getString("nick");
            p.fav.shiny = Boolean.TRUE.equals(f.getBoolean("shiny"));
            p.fav.level = (int) num(f.get("level"));
            // Entries pass through String.valueOf, so non-string values become their text form.
            List<?> aspects = f.getList("aspects", Object.class);
            if (aspects != null) for (Object o : aspects) p.fav.aspects.add(String.valueOf(o));
        }
        // badges maps a season to a bitmask written by setBadge; played maps a server id to ticks
        // written by touch.
        Document b = d.get("badges", Document.class);
        if (b != null) for (Map.Entry<String, Object> e : b.entrySet())
            p.badges.put(e.getKey(), (int) num(e.getValue()));
        Document pl = d.get("played", Document.class);
        if (pl != null) for (Map.Entry<String, Object> e : pl.entrySet())
            p.played.put(e.getKey(), num(e.getValue()));
        return p;
    }

    @Override public UUID findByName(String name) {
        // nameLower is not unique; when several profiles share a lowercase name, the most recent
        // lastJoin wins.
        Document d = profiles.find(Filters.eq("nameLower", name.toLowerCase(Locale.ROOT)))
            .sort(Sorts.descending("lastJoin")).first();
        if (d == null) return null;
        // A stored _id that is not a UUID string gives null rather than an exception.
        try { return UUID.fromString(d.getString("_id")); } catch (IllegalArgumentException e) { return null; }
    }

    /** Prefix first; substring fallback only while there is room (early exit). */
    @Override public List<String> suggest(String query, int limit) {
        // Pattern.quote makes regex metacharacters in the query match literally; the same quoted
        // text feeds both queries.
        String q = Pattern.quote(query.toLowerCase(Locale.ROOT));
        List<String> out = new ArrayList<>();
        // Example with limit 5: three names starting with the query leave room for two more that
        // contain it but do not start with it, so no name is returned twice.
        for (Document d : profiles.find(Filters.regex("nameLower", "^" + q)).limit(limit))
            addName(out, d);
        if (out.size() < limit)
            for (Document d : profiles.find(Filters.and(Filters.regex("nameLower", q),
                    Filters.not(Filters.regex("nameLower", "^" + q))))
                    .limit(limit - out.size()))
                addName(out, d);
        return out;
    }

    private static void addName(List<String> out, Document d) {
        String n = d.getString("name");
        if (n != null && !n.isEmpty()) out.add(n);
    }

    /**
     * Builds one upsert per entry and sends them in bulk writes of at most 500 operations, so
     * 1,200 entries become batches of 500, 500 and 200.
     */
    @Override public void touch(List<TcStore.Touch> batch) {
        List<UpdateOneModel<Document>> ops = new ArrayList<>();
        for (TcStore.Touch t : batch) {
            List<Bson> ups = new ArrayList<>();
            if (!t.name().isEmpty()) {
                ups.add(Updates.set("name", t.name()));
                ups.add(Updates.set("nameLower", t.name().toLowerCase(Locale.ROOT)));
            }
            // min keeps the earliest first join reported by any server, while max keeps the latest
            // join and leave; zero or negative means not provided and is left out.
            if (t.firstJoin() > 0) ups.add(Updates.min("firstJoin", t.firstJoin()));
            // Ticks from this server only, stored under its id in the played map.
            if (t.playedTicks() >= 0)
                ups.add(Updates.set("played." + TcConfig.serverId(), t.playedTicks()));
            if (t.lastJoin() > 0) ups.add(Updates.max("lastJoin", t.lastJoin()));
            if (t.lastLeave() > 0) ups.add(Updates.max("lastLeave", t.lastLeave()));
            // An entry with nothing to set is dropped, so it never creates an empty profile
            // through the upsert.
            if (ups.isEmpty()) continue;
            ops.add(new UpdateOneModel<>(byId(t.id()), Updates.combine(ups),
                new UpdateOptions().upsert(true)));
        }
        for (int i = 0; i < ops.size(); i += 500)
            profiles.bulkWrite(ops.subList(i, Math.min(ops.size(), i + 500)));
    }

    @Override public void setBio(UUID id, String bio) {
        profiles.updateOne(byId(id), Updates.set("bio", bio), new UpdateOptions().upsert(true));
    }

    @Override public void setBadge(UUID id, String season, int gym, boolean give) {
        // gym is 1-based: gym 1 is bit 1 and gym 3 is 4 (1 << 2); taking gym 3 ANDs with ~4,
        // clearing that bit and keeping the rest of the season's mask.
        int bit = 1 << (gym - 1);
        String field = "badges." + season;
        // Giving ORs the gym's bit in; taking ANDs with the inverted bit.
        Bson update = give ? Updates.bitwiseOr(field, bit) : Updates.bitwiseAnd(field, ~bit);
        profiles.updateOne(byId(id), update, new UpdateOptions().upsert(true));
    }

    @Override public void setAbout(UUID id, String discord, boolean discordPublic, int day, int month) {
        profiles.updateOne(byId(id), Updates.combine(
                Updates.set("discord", discord),
                Updates.set("discordPublic", discordPublic),
                Updates.set("birthDay", day),
                Updates.set("birthMonth", month)),
            new UpdateOptions().upsert(true));
    }

    @Override public void setFavorite(UUID id, TcStore.Fav fav) {
        // A null favourite removes the field, which get then reads back as no favourite.
        Bson update = fav == null ? Updates.unset("fav") : Updates.set("fav", new Document()
            .append("species", fav.species).append("form", fav.form)
            .append("shiny", fav.shiny).append("aspects", fav.aspects)
            .append("nick", fav.nick).append("level", fav.level));
        profiles.updateOne(byId(id), update, new UpdateOptions().upsert(true));
    }

    // ---- mailbox ----

    private static TcStore.MailMsg toMail(Document m) {
        // UUID.fromString throws on a malformed from or to, and that propagates out of mailInbox.
        return new TcStore.MailMsg(m.getString("_id"),
            UUID.fromString(m.getString("from")),
            m.getString("fromName") == null ? "" : m.getString("fromName"),
            UUID.fromString(m.getString("to")),
            m.getString("text") == null ? "" : m.getString("text"),
            num(m.get("sentAt")), Boolean.TRUE.equals(m.getBoolean("read")));
    }

    /**
     * Sends a letter. Returns null when it was stored, otherwise "unknown" (no such profile),
     * "closed" (recipient closed the mailbox), "full" (too many unread) or "pending"
     * (an earlier letter from the same sender is still unread).
     */
    @Override public String mailSend(UUID from, String fromName, UUID to, String text) {
        // Refusals are checked in this order: missing profile, closed mailbox, full inbox, then
        // the one-letter-per-pair rule at insert time.
        Document recipient = profiles.find(byId(to)).first();
        if (recipient == null) return "unknown";
        if (Boolean.TRUE.equals(recipient.getBoolean("mailClosed"))) return "closed";
        if (mail.countDocuments(Filters.and(Filters.eq("to", to.toString()),
                Filters.eq("read", false))) >= MAX_UNREAD) return "full";
        long now = System.currentTimeMillis();
        // Because the pair forms the id, insertOne fails with a duplicate key whenever any letter
        // from this sender to this recipient still exists, read or not.
        String id = from + ":" + to; // one letter per sender and recipient
        Document d = new Document("_id", id).append("from", from.toString()).append("fromName", fromName)
            .append("to", to.toString()).append("text", text).append("sentAt", now).append("read", false)
            .append("expireAt", new Date(now + UNREAD_KEEP_MS));
        try {
            mail.insertOne(d);
            return null;
        } catch (MongoWriteException e) {
            // Only duplicate keys are handled; other write errors reach the caller.
            if (e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY) throw e;
            // The earlier letter may only be overwritten once it has been read.
            boolean replaced = mail.replaceOne(Filters.and(Filters.eq("_id", id),
                Filters.eq("read", true)), d).getMatchedCount() > 0;
            // The replace matches only a letter already marked read, and the new document resets
            // read, sentAt and expireAt, giving a fresh 30-day unread window; an unread letter
            // matches nothing and yields "pending".
            return replaced ? null : "pending";
        }
    }

    /** Newest letters first, at most {@code limit}. */
    @Override public List<TcStore.MailMsg> mailInbox(UUID to, int limit) {
        List<TcStore.MailMsg> out = new ArrayList<>();
        // limit caps the cursor after sorting, so the newest letters are the ones kept.
        for (Document d : mail.find(Filters.eq("to", to.toString())).sort(Sorts.descending("sentAt"))
                .limit(limit))
            out.add(toMail(d));
        return out;
    }

    @Override public int mailUnread(UUID to) {
        // Same filter as the "full" check in mailSend, so this count is what that limit compares
        // against.
        return (int) mail.countDocuments(Filters.and(Filters.eq("to", to.toString()),
            Filters.eq("read", false)));
    }

    /** Marks an unread letter as read; it then expires after the read window. */
    @Override public boolean mailMarkRead(UUID to, String id) {
        long now = System.currentTimeMillis();
        // The filter requires the letter to belong to this recipient and still be unread, so a
        // repeat call or another player's id returns false and leaves expireAt alone; a match
        // moves expireAt to now plus 7 days.
        return mail.updateOne(Filters.and(Filters.eq("_id", id), Filters.eq("to", to.toString()),
                Filters.eq("read", false)),
            Updates.combine(Updates.set("read", true), Updates.set("readAt", now),
                Updates.set("expireAt", new Date(now + READ_KEEP_MS))))
            .getModifiedCount() > 0;
    }

    /** Deletes a letter; with {@code to} null, regardless of its recipient. */
    @Override public boolean mailDelete(UUID to, String id) {
        // With a recipient given, a letter addressed to someone else is not deleted and false is
        // returned.
        Bson filter = to == null ? Filters.eq("_id", id)
            : Filters.and(Filters.eq("_id", id), Filters.eq("to", to.toString()));
        return mail.deleteOne(filter).getDeletedCount() > 0;
    }

    @Override public void mailSetClosed(UUID id, boolean closed) {
        profiles.updateOne(byId(id), Updates.set("mailClosed", closed), new UpdateOptions().upsert(true));
    }

    // ---- MelmeNixMeta — season ----

    @Override public String season() {
        Document d = meta.find(Filters.eq("_id", "season")).first();
        // No season document, or one without a value, reads as season "1".
        return d != null && d.getString("value") != null ? d.getString("value") : "1";
    }

    @Override public void setSeason(String season) {
        // Upserting by the fixed _id keeps exactly one season document.
        meta.replaceOne(Filters.eq("_id", "season"), new Document("_id", "season").append("value", season),
            new ReplaceOptions().upsert(true));
    }

    // ---- ModLicenses ----

    @Override public boolean keyValid(String hash, String mod) {
        // The key hash is the document id. A missing active flag counts as active; an absent or
        // empty mods list allows every mod, while a non-empty one must contain this mod; a missing
        // or non-Date expiresAt means no expiry.
        Document d = licenses.find(Filters.eq("_id", hash)).first();
        if (d == null || !d.getBoolean("active", true)) return false;
        if (d.get("mods") instanceof List<?> l && !l.isEmpty() && !l.contains(mod)) return false;
        return !(d.get("expiresAt") instanceof Date dt) || dt.after(new Date());
    }

    @Override public String describe() { return where; }

    /**
     * Closing the client ends use of every collection handle held here.
     */
    @Override public void close() { client.close(); }
}
