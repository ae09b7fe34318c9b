/*
 * Defines the network payloads that client and server exchange for trainer cards, favorites pages
 * and the mailbox, along with the binary codec for each one. Every payload is a record
 * implementing class_8710. It exposes a type ID built by id() and a codec assembled from a private
 * write/read pair. That pair must handle the same fields in the same order with the same string
 * length caps. Value records such as Fav, GuildInfo, Mon, Page and MailEntry are not payloads;
 * they are written field by field inside the payload that carries them. register() binds each ID
 * to its codec and direction, and it must run before any of these payloads is sent or received.
 */
package com.melmenix.net;

import com.melmenix.MelmeNix;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Packet definitions. IDs are suffixed with {@link #PROTOCOL} so both sides
 * must agree on the version.
 */
public final class TcPackets {

    /** Wire protocol version, appended to every packet ID. */
    public static final int PROTOCOL = 2;

    /**
     * The class only holds static members and nested records, so it cannot be instantiated.
     */
    private TcPackets() {}

    /**
     * Builds the identifier in the "melmenix" namespace and appends the version to the path.
     * For example, id("mail_box") gives path "mail_box_v2" while PROTOCOL is 2.
     */
    private static class_2960 id(String path) {
        return class_2960.method_60655(MelmeNix.MOD_ID, path + "_v" + PROTOCOL);
    }

    /**
     * CardData.notFound puts this value in the uuid slot, so a not-found card still has a UUID to
     * encode.
     */
    public static final UUID NONE = new UUID(0L, 0L);

    /** Favorite Pokémon shown on a card ({@link #EMPTY} = none). */
    public record Fav(String species, String form, boolean shiny,
                      List<String> aspects, String nick, int level) {
        /**
         * All fields are blank or zero here, so present() reports false for it.
         */
        public static final Fav EMPTY = new Fav("", "", false, List.of(), "", 0);
        /**
         * Only species decides presence; a Fav with an empty species counts as absent even if
         * other fields are set.
         */
        public boolean present() { return !species.isEmpty(); }
    }

    /** Guild block of a card ({@link #EMPTY} = the player is not in a guild). */
    public record GuildInfo(String name, String tag, String role, String leader,
                            String motd, String description, int members) {
        /**
         * All fields are blank or zero, which makes present() return false.
         */
        public static final GuildInfo EMPTY = new GuildInfo("", "", "", "", "", "", 0);
        /**
         * Presence is decided by name alone, regardless of tag, role or member count.
         */
        public boolean present() { return !name.isEmpty(); }
    }

    /** A Pokémon entry of a favorites page. */
    public record Mon(
            UUID id,
            String species,
            String form,      // "" if base
            int level,
            boolean shiny,
            String nick      // nickname if present, otherwise ""
    ) {}

    /** Favorites page: a name and its Pokémon. */
    public record Page(String name, List<Mon> mons) {}

    /**
     * One mail item inside MailBox. The caps used when it is written (id 80, fromName 64, text
     * 600) are the ones MailAction reuses for its a and b strings.
     */
    public record MailEntry(String id, String fromName, String text,
                             long sentAt, boolean read) {}

    /** S2C: mail box content. */
    public record MailBox(int seq, boolean ok, String message,
                          boolean closed, int unread, String owner, boolean mod,
                          List<MailEntry> items) implements class_8710 {
        /**
         * The ID goes through id(), so the registered channel name carries the protocol suffix.
         */
        public static final class_8710.class_9154<MailBox> ID = new class_8710.class_9154<>(id("mail_box"));
        /**
         * The codec is built from the write/read pair below, so the two methods must stay mirror
         * images of each other.
         */
        public static final class_9139<class_9129, MailBox> CODEC = class_9139.method_56438(MailBox::write, MailBox::read);

        /**
         * Reports this payload's type ID, which is the key register() binds to CODEC.
         */
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

        /**
         * Field order on the wire is seq, ok, message, closed, unread, owner, mod, item count,
         * then each entry. Reordering any field here without doing the same in read shifts every
         * later field.
         */
        private static void write(MailBox m, class_9129 buf) {
            buf.method_10804(m.seq);
            buf.method_52964(m.ok);
            buf.method_10788(m.message, 256);
            buf.method_52964(m.closed);

            buf.method_10804(m.unread);

            buf.method_10788(m.owner, 64);
            buf.method_52964(m.mod);
            // The count precedes the entries so read knows how many to decode; an empty list
            // writes just 0.
            buf.method_10804(m.items.size());
            for (MailEntry e : m.items) {
                buf.method_10788(e.id, 80);
                buf.method_10788(e.fromName, 64);
                buf.method_10788(e.text, 600);
                buf.method_10791(e.sentAt);
                buf.method_52964(e.read);
            }
        }
        /**
         * Reads fields in exactly the order write emitted them, using the same string caps (256,
         * 64, then 80/64/600 per entry).
         */
        private static MailBox read(class_9129 buf) {
            int seq = buf.method_10816();
            boolean ok = buf.readBoolean();
            String message = buf.method_10800(256);
            boolean closed = buf.readBoolean();

            int unread = buf.method_10816();

            String owner = buf.method_10800(64);
            boolean mod = buf.readBoolean();
            int n = buf.method_10816();
            // The list is pre-sized from the count received on the wire.
            List<MailEntry> items = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                // Java evaluates constructor arguments left to right, so these inline reads
                // consume id, fromName, text, sentAt and read in the order write produced them.
                items.add(new MailEntry(buf.method_10800(80), buf.method_10800(64),
                        buf.method_10800(600), buf.method_10792(), buf.readBoolean()));
            }
            return new MailBox(seq, ok, message, closed, unread, owner, mod, items);
        }
    }

    /** C2S: request the mail box. */
    public record RequestMail(int seq, String nick) implements class_8710 {
        public static final class_8710.class_9154<RequestMail> ID = new class_8710.class_9154<>(id("request_mail"));
        public static final class_9139<class_9129, RequestMail> CODEC = class_9139.method_56438(RequestMail::write, RequestMail::read);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

        /**
         * Writes seq, then nick capped at 64, the same cap read uses.
         */
        private static void write(RequestMail v, class_9129 buf) {
            buf.method_10804(v.seq);
            buf.method_10788(v.nick, 64);
        }
        /**
         * Arguments are evaluated left to right, so seq is read before nick, matching write.
         */
        private static RequestMail read(class_9129 buf) {
            return new RequestMail(buf.method_10816(), buf.method_10800(64));
        }
    }

    /** C2S: mailbox action. */
    public record MailAction(int seq, String type, String a, String b) implements class_8710 {
        public static final class_8710.class_9154<MailAction> ID = new class_8710.class_9154<>(id("mail_action"));
        public static final class_9139<class_9129, MailAction> CODEC = class_9139.method_56438(MailAction::write, MailAction::read);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

        /**
         * The caps here (type 16, a 80, b 600) must match read exactly. The a and b caps equal the
         * MailEntry id and text caps.
         */
        private static void write(MailAction v, class_9129 buf) {
            buf.method_10804(v.seq);
            buf.method_10788(v.type, 16);
            buf.method_10788(v.a, 80);
            buf.method_10788(v.b, 600);
        }
        private static MailAction read(class_9129 buf) {
            // The four reads are evaluated left to right, matching the order in write.
            return new MailAction(buf.method_10816(), buf.method_10800(16), buf.method_10800(80), buf.method_10800(600));
        }
    }

    /** S2C: open the card screen. */
    public record OpenCard(int page, String nick) implements class_8710 {
        public static final class_8710.class_9154<OpenCard> ID = new class_8710.class_9154<>(id("open_card"));
        public static final class_9139<class_9129, OpenCard> CODEC = class_9139.method_56438(OpenCard::write, OpenCard::read);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

        /**
         * page is written as the same int type that read decodes, followed by nick capped at 64.
         */
        private static void write(OpenCard v, class_9129 buf) {
            buf.method_10804(v.page);
            buf.method_10788(v.nick, 64);
        }
        private static OpenCard read(class_9129 buf) {
            return new OpenCard(buf.method_10816(), buf.method_10800(64));
        }
    }

    /** C2S: request a trainer's card. */
    public record RequestCard(int seq, String nick) implements class_8710 {
        public static final class_8710.class_9154<RequestCard> ID = new class_8710.class_9154<>(id("request_card"));
        public static final class_9139<class_9129, RequestCard> CODEC = class_9139.method_56438(RequestCard::write, RequestCard::read);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

        /**
         * Same layout as RequestMail: seq, then nick capped at 64.
         */
        private static void write(RequestCard v, class_9129 buf) {
            buf.method_10804(v.seq);
            buf.method_10788(v.nick, 64);
        }
        private static RequestCard read(class_9129 buf) {
            return new RequestCard(buf.method_10816(), buf.method_10800(64));
        }
    }

    /** C2S: save the bio. */
    public record SetBio(int seq, String bio) implements class_8710 {
        public static final class_8710.class_9154<SetBio> ID = new class_8710.class_9154<>(id("set_bio"));
        public static final class_9139<class_9129, SetBio> CODEC = class_9139.method_56438(SetBio::write, SetBio::read);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

        /**
         * The 256 cap on bio matches the cap CardData uses when it carries the bio back.
         */
        private static void write(SetBio v, class_9129 buf) {
            buf.method_10804(v.seq);
            buf.method_10788(v.bio, 256);
        }
        private static SetBio read(class_9129 buf) {
            return new SetBio(buf.method_10816(), buf.method_10800(256));
        }
    }

    /** C2S: save the Discord account and birthday. */
    public record SetAbout(int seq, String discord, boolean discordPublic,
                           int day, int month) implements class_8710 {
        public static final class_8710.class_9154<SetAbout> ID = new class_8710.class_9154<>(id("set_about"));
        public static final class_9139<class_9129, SetAbout> CODEC = class_9139.method_56438(SetAbout::write, SetAbout::read);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

        /**
         * day and month are sent as plain ints without any range check here. The discord cap of 32
         * matches the one in CardData.
         */
        private static void write(SetAbout v, class_9129 buf) {
            buf.method_10804(v.seq);
            buf.method_10788(v.discord, 32);
            buf.method_52964(v.discordPublic);
            buf.method_10804(v.day);
            buf.method_10804(v.month);
        }
        /**
         * Left-to-right argument evaluation reads seq, discord, discordPublic, day and month in
         * write order.
         */
        private static SetAbout read(class_9129 buf) {
            return new SetAbout(buf.method_10816(), buf.method_10800(32), buf.readBoolean(), buf.method_10816(),
                    buf.method_10816());
        }
    }

    /** C2S: request the favorites list. */
    public record RequestFavorites() implements class_8710 {
        public static final class_8710.class_9154<RequestFavorites> ID = new class_8710.class_9154<>(id("request_favorites"));
        /**
         * The record has no fields, so the codec is built from a single shared instance instead of
         * a write/read pair.
         */
        public static final class_9139<class_9129, RequestFavorites> CODEC = class_9139.method_56431(new RequestFavorites());

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** S2C: the player's favorites pages. */
    public record FavoriteList(List<Page> pages) implements class_8710 {
        public static final class_8710.class_9154<FavoriteList> ID = new class_8710.class_9154<>(id("favorite_list"));
        public static final class_9139<class_9129, FavoriteList> CODEC = class_9139.method_56438(FavoriteList::write, FavoriteList::read);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

        /**
         * Nested layout: a page count, then per page its name, a mon count and each mon's id,
         * species, form, level, shiny and nick.
         */
        private static void write(FavoriteList l, class_9129 buf) {
            buf.method_10804(l.pages.size());
            for (Page p : l.pages) {
                buf.method_10788(p.name, 64);
                buf.method_10804(p.mons.size());
                for (Mon m : p.mons) {
                    // The mon's UUID goes first, so the inline constructor call in read must
                    // decode it first.
                    buf.method_10797(m.id);
                    buf.method_10788(m.species, 128);
                    buf.method_10788(m.form, 64);
                    buf.method_10804(m.level);
                    buf.method_52964(m.shiny);
                    buf.method_10788(m.nick, 64);
                }
            }
        }
        /**
         * Mirrors write with the same caps: page name 64, species 128, form 64, nick 64.
         */
        private static FavoriteList read(class_9129 buf) {
            int n = buf.method_10816();
            List<Page> pages = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                String name = buf.method_10800(64);
                int c = buf.method_10816();
                List<Mon> mons = new ArrayList<>(c);
                for (int j = 0; j < c; j++) {
                    // The six reads inside the Mon constructor run left to right, giving id,
                    // species, form, level, shiny and nick in write order.
                    mons.add(new Mon(buf.method_10790(), buf.method_10800(128),
                            buf.method_10800(64), buf.method_10816(), buf.readBoolean(), buf.method_10800(64)));
                }
                pages.add(new Page(name, mons));
            }
            return new FavoriteList(pages);
        }
    }

    /** C2S: set a Pokémon as the favorite. */
    public record SetFavorite(int seq, UUID pokemon) implements class_8710 {
        public static final class_8710.class_9154<SetFavorite> ID = new class_8710.class_9154<>(id("set_favorite"));
        public static final class_9139<class_9129, SetFavorite> CODEC = class_9139.method_56438(SetFavorite::write, SetFavorite::read);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

        /**
         * Writes seq, then the chosen Pokémon's UUID.
         */
        private static void write(SetFavorite v, class_9129 buf) {
            buf.method_10804(v.seq);
            buf.method_10797(v.pokemon);
        }
        /**
         * seq is read before the UUID because the argument evaluation order matches write.
         */
        private static SetFavorite read(class_9129 buf) {
            return new SetFavorite(buf.method_10816(), buf.method_10790());
        }
    }

    /**
     * Card data. If not found -> found=false and a list of suggestions.
     */
    public record CardData(
            int seq, boolean found,
            UUID uuid, String name, boolean self, boolean online,
            String money, String aura, int caught, int total,
            long joined, long playedSeconds, long lastLogin,
            String rank, int badges, String season,
            String bio,
            int birthDay, int birthMonth,
            String discord,
            boolean discordPublic,
            Fav fav, GuildInfo guild,
            int mailUnread, String skinValue, String skinSignature,
            List<String> suggestions
    ) implements class_8710 {
        public static final class_8710.class_9154<CardData> ID = new class_8710.class_9154<>(id("card_data"));
        public static final class_9139<class_9129, CardData> CODEC = class_9139.method_56438(CardData::write, CardData::read);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

        /**
         * Fills every field with blank defaults and sets found to false, so only seq and
         * suggestions carry information. money and aura are the string "0" rather than empty, and
         * uuid is NONE.
         */
        public static CardData notFound(int seq, List<String> suggestions) {
            return new CardData(seq, false, NONE, "", false, false, "0", "0", 0, 0, 0L, 0L, 0L,
                    "", 0, "", "", 0, 0, "", false, Fav.EMPTY, GuildInfo.EMPTY, 0, "", "", suggestions);
        }

        /**
         * The Fav and GuildInfo records are written field by field inline rather than through
         * codecs of their own. Adding a field to either record means editing both this method and
         * read in the same position.
         */
        private static void write(CardData c, class_9129 buf) {
            buf.method_10804(c.seq);
            buf.method_52964(c.found);
            buf.method_10797(c.uuid);
            buf.method_10788(c.name, 64);
            buf.method_52964(c.self);
            buf.method_52964(c.online);
            buf.method_10788(c.money, 64);
            buf.method_10788(c.aura, 64);
            buf.method_10804(c.caught);
            buf.method_10804(c.total);
            buf.method_10791(c.joined);
            buf.method_10791(c.playedSeconds);
            buf.method_10791(c.lastLogin);
            buf.method_10788(c.rank, 64);
            buf.method_10804(c.badges);
            buf.method_10788(c.season, 64);
            buf.method_10788(c.bio, 256);
            buf.method_10804(c.birthDay);
            buf.method_10804(c.birthMonth);
            buf.method_10788(c.discord, 32);
            buf.method_52964(c.discordPublic);
            // The Fav block starts here: species, form, shiny, a count-prefixed aspects list,
            // nick, then level.
            buf.method_10788(c.fav.species, 128);
            buf.method_10788(c.fav.form, 64);
            buf.method_52964(c.fav.shiny);
            // Aspects are count-prefixed; Fav.EMPTY writes a count of 0 and no strings.
            buf.method_10804(c.fav.aspects.size());
            for (String a : c.fav.aspects) buf.method_10788(a, 64);
            buf.method_10788(c.fav.nick, 64);
            buf.method_10804(c.fav.level);
            // The GuildInfo block goes in record component order, with tag capped at 8 and motd
            // and description capped at 256.
            buf.method_10788(c.guild.name, 64);
            buf.method_10788(c.guild.tag, 8);
            buf.method_10788(c.guild.role, 64);
            buf.method_10788(c.guild.leader, 64);
            buf.method_10788(c.guild.motd, 256);
            buf.method_10788(c.guild.description, 256);
            buf.method_10804(c.guild.members);
            buf.method_10804(c.mailUnread);
            // Skin value and signature share one larger cap, which read repeats.
            buf.method_10788(c.skinValue, 32767);
            buf.method_10788(c.skinSignature, 32767);
            // Suggestions come last and are count-prefixed, each string capped at 64.
            buf.method_10804(c.suggestions.size());
            for (String s : c.suggestions) buf.method_10788(s, 64);
        }
        /**
         * Every read below must stay in step with write; a single missing or extra read misaligns
         * all the fields after it.
         */
        private static CardData read(class_9129 buf) {
            int seq = buf.method_10816();

            boolean found = buf.readBoolean();

            UUID uuid = buf.method_10790();
            String name = buf.method_10800(64);
            boolean self = buf.readBoolean();
            boolean online = buf.readBoolean();
            String money = buf.method_10800(64);
            String aura = buf.method_10800(64);
            int caught = buf.method_10816();

            int total = buf.method_10816();

            long joined = buf.method_10792();
            long played = buf.method_10792();
            long last = buf.method_10792();
            String rank = buf.method_10800(64);
            int badges = buf.method_10816();
            String season = buf.method_10800(64);
            String bio = buf.method_10800(256);

            int day = buf.method_10816();

            int month = buf.method_10816();
            String discord = buf.method_10800(32);
            boolean pub = buf.readBoolean();
            // These locals rebuild the Fav that write flattened. They are gathered first and
            // combined at the end.
            String species = buf.method_10800(128);
            String form = buf.method_10800(64);
            boolean shiny = buf.readBoolean();
            int an = buf.method_10816();
            // The list is pre-sized from the aspect count read just before it.
            List<String> aspects = new ArrayList<>(an);
            for (int i = 0; i < an; i++) aspects.add(buf.method_10800(64));
            String nick = buf.method_10800(64);
            int level = buf.method_10816();
            // Left-to-right argument evaluation reads name, tag, role, leader, motd, description
            // and members in the order write emitted them.
            GuildInfo guild = new GuildInfo(buf.method_10800(64), buf.method_10800(8), buf.method_10800(64),
                    buf.method_10800(64), buf.method_10800(256), buf.method_10800(256), buf.method_10816());

            int mailUnread = buf.method_10816();

            // Uses the same cap as the write side for both skin strings.
            String sv = buf.method_10800(32767);
            String ss = buf.method_10800(32767);
            int n = buf.method_10816();

            List<String> sug = new ArrayList<>(n);
            for (int i = 0; i < n; i++) sug.add(buf.method_10800(64));
            // Reassembles the Fav from the locals read earlier and passes it in its component
            // position between discordPublic and guild.
            return new CardData(seq, found, uuid, name, self, online, money, aura, caught, total,
                    joined, played, last, rank, badges, season, bio, day, month, discord, pub,
                    new Fav(species, form, shiny, aspects, nick, level), guild, mailUnread,
                    sv, ss, sug);
        }
    }

    /** Registers payloads and their directions. */
    public static void register() {
        // OpenCard, MailBox, CardData and FavoriteList are registered server-to-client. The
        // request and set payloads are client-to-server, and a payload can only be sent in the
        // direction it is registered for.
        PayloadTypeRegistry.playS2C().register(OpenCard.ID, OpenCard.CODEC);
        PayloadTypeRegistry.playS2C().register(MailBox.ID, MailBox.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestMail.ID, RequestMail.CODEC);
        PayloadTypeRegistry.playC2S().register(MailAction.ID, MailAction.CODEC);
        PayloadTypeRegistry.playS2C().register(CardData.ID, CardData.CODEC);
        PayloadTypeRegistry.playS2C().register(FavoriteList.ID, FavoriteList.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestCard.ID, RequestCard.CODEC);
        PayloadTypeRegistry.playC2S().register(SetBio.ID, SetBio.CODEC);
        PayloadTypeRegistry.playC2S().register(SetAbout.ID, SetAbout.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestFavorites.ID, RequestFavorites.CODEC);
        PayloadTypeRegistry.playC2S().register(SetFavorite.ID, SetFavorite.CODEC);
    }
}
