/*
 * Draws and drives a trainer-card screen laid out on a fixed 640x400 grid. The grid is scaled and
 * centred into the window every frame, and all drawing and hit testing works in those layout
 * units, converted through scale, originX and originY. The constructor sends a card request, and
 * poll() takes the reply from ClientState only when its seq matches the latest request, so stale
 * answers are dropped. Clicks and keys are routed in a fixed priority: the modal favorite picker,
 * then suggestions, header, arrows, search, the mail page and finally the page editors. The
 * editors send SetBio, SetAbout or SetFavorite packets.
 */
package com.melmenix.client;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.melmenix.MelmeNix;
import com.melmenix.net.TcPackets;

import java.io.InputStream;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Month;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1664;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_5481;
import net.minecraft.class_634;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_8685;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CardScreen extends class_437 {

    /**
     * One full-card background per page, indexed by tab, so its order must match the tab numbers
     * 0..4 used everywhere else.
     */
    private static final class_2960[] BODY = {
            tex("tab_profile"), tex("tab_pokemon"), tex("tab_about"), tex("tab_guild"), tex("tab_mail")};
    private static final class_2960 FAV_BTN = tex("fav_button");
    private static final class_2960 FAV_WINDOW = tex("fav_window");
    private static final class_2960 TAB_ON = tex("tab_on");

    private static final class_2960 ARROW_L_ON = tex("arrow_left_hover");
    private static final class_2960 ARROW_R_ON = tex("arrow_right_hover");

    /**
     * Layout size in card units; CARD_SCALE caps how many screen pixels one unit may take, so the
     * card never grows past 0.62 of its layout size.
     */
    private static final int VW = 640, VH = 400;
    private static final float CARD_SCALE = 0.62f;
    /**
     * Builds an identifier in the melmenix namespace under textures/gui, so "ranks/x" resolves
     * to textures/gui/ranks/x.png.
     */
    private static class_2960 tex(String n) {
        return class_2960.method_60655(MelmeNix.MOD_ID, "textures/gui/" + n + ".png");
    }

    // --- header (y 23) ---------------------------------------------------
    private static final int[] H_TAB_X = {45, 147, 249};
    /**
     * H_TAB_X holds the left edge of each of the three header tabs; all three share this top,
     * width and height.
     */
    private static final int H_TAB_Y = 23, H_TAB_W = 96, H_TAB_H = 20;
    private static final int SEARCH_X = 385, SEARCH_Y = 23, SEARCH_W = 174, SEARCH_H = 20;
    private static final int ME_X = 564, ME_W = 47;
    /**
     * Height of one row in the search suggestion list; the list grows by this much per suggestion.
     */
    private static final int SUG_H = 16;

    // --- rows (stride 36) ------------------------------------------------
    private static final int R_X = 20, R_W = 348, R_H = 28, R_Y0 = 56, R_STEP = 36;
    private static final int R_LABEL_W = 164;
    // right-column showcase: model preview panel
    private static final int RIGHT_X = 379, RIGHT_Y = 56, RIGHT_W = 240, RIGHT_H = 316;

    // --- bottom page navigation ------------------------------------------
    private static final int ARROW_Y = 344, ARROW_H = 28, ARROW_W = 61;
    /**
     * The arrows sit at both ends of the bottom strip; the page label is centred between the left
     * arrow's right edge and the right arrow's left edge.
     */
    private static final int ARROW_L_X = 20, ARROW_R_X = 307;
    // --- favorite page: the "change favorite" button ---------------------
    private static final int FBTN_X = 20, FBTN_Y = 200, FBTN_W = 348, FBTN_H = 28;

    // --- about page ------------------------------------------------------
    private static final int A_X = 20, A_W = 348, A_H = 28, A_Y0 = 56, A_STEP = 36;
    private static final int A_VAL_X = 192, A_VAL_W = 168;
    private static final int BIO_X = 20, BIO_Y = 164, BIO_W = 348, BIO_H = 172;
    private static final int BIO_CHIP_H = 28;
    private static final int G_X = 20, G_W = 597, G_Y0 = 56;
    private static final int G_BOX_Y = 200, G_BOX_H = 172;

    // --- favorite-pick overlay (640x400 layout) ---------------------------
    private static final int PK_X = 40, PK_Y = 56, PK_W = 560, PK_H = 316;
    private static final int CLOSE_X = 514, CLOSE_Y = 65, CLOSE_W = 78, CLOSE_H = 20;
    private static final int REMOVE_X = 49, REMOVE_Y = 343, REMOVE_W = 174, REMOVE_H = 20;
    /**
     * The picker grid shows at most 3 x 10 = 30 entries per page, filled column by column;
     * drawPicker and clickPicker both use this same mapping.
     */
    private static final int PK_COLS = 3, PK_ROWS = 10, PK_CELL_W = 176, PK_CELL_H = 22;
    private static final int PK_LIST_X = PK_X + 16, PK_LIST_Y = 100;

    /**
     * Colours are packed ARGB ints, passed straight to the fill and text calls.
     */
    private static final int WHITE = 0xFFE8ECF3;
    private static final int MUTED = 0xFF8D97A8;
    private static final int RED = 0xFFE8656A;
    private static final int GREEN = 0xFF5FC45E;
    private static final int GOLD = 0xFFF2C230;
    private static final int OUTLINE = 0xFF0D1624;
    private static final int FIELD = 0xFF2B313D;
    private static final int FIELD_HI = 0xFF3E4757;

    /** Which inline text field (if any) is being edited. */
    private enum Edit { NONE, BIO, DISCORD, DAY, MONTH }

    /**
     * Package-private so MailPage can measure and draw text with the same font.
     */
    final class_327 font = class_310.method_1551().field_1772;
    /**
     * Max lengths here bound what can be typed; the two digit-only fields take at most two
     * characters each.
     */
    private final class_342 search = field(16, false);
    private final class_342 bioField = field(120, false);
    private final class_342 discordField = field(32, false);
    private final class_342 dayField = field(2, true);
    private final class_342 monthField = field(2, true);

    /**
     * Last ClientState counters this screen has consumed; poll() compares them to spot new card or
     * favorites data.
     */
    private int seenStamp;
    private int seenFavStamp;
    /**
     * Incremented for every request; a card reply is accepted only when its seq equals this value.
     */
    private int seq;
    private TcPackets.CardData card;
    private boolean notFound;
    private List<String> suggestions = List.of();
    /**
     * lastSent is the nick of the latest request; lastText and typedAt track when the search text
     * last changed, for the debounce in the tick method.
     */
    private String lastSent = "";
    private String lastText = "";
    private long typedAt;
    private int tab; // 0 Profile, 1 Pokémon, 2 About, 3 Guild, 4 Mail
    private Edit editing = Edit.NONE;
    /**
     * picks is null while the favorites list is still on its way; the picker then shows a loading
     * text and ignores grid clicks.
     */
    private boolean pickerOpen;
    private TcPackets.FavoriteList picks;
    private int pickPage;
    /**
     * UUID the preview model was built for, so the model and its skin are rebuilt only when the
     * card owner changes.
     */
    private UUID skinFor;
    private class_1309 model;
    /**
     * Extra yaw from mouse drags, added to the time-based spin in drawSkin.
     */
    private float dragYaw;
    private boolean dragging;
    /**
     * Cache for speciesName, including its fallback results.
     */
    private final Map<String, class_2561> speciesNames = new HashMap<>();
    /** uniform coordinate->pixel scale; set on every render */
    float scale = 1f;
    /**
     * MailPage gets this screen so it can use its font, scale and drawing helpers.
     */
    final MailPage mail = new MailPage(this);

    /**
     * Horizontal centre of the layout in units, 320.
     */
    float vcenter() {
        return VW / 2f;
    }

    /**
     * Mouse position in layout units, stored each frame for draw code that gets no mouse
     * arguments, such as the favorite button hover.
     */
    private int hoverX = -1, hoverY = -1;
    /**
     * Screen-pixel position of the card's top-left corner, recomputed every frame.
     */
    private int originX, originY;

    /**
     * Fields are made at 0,0 with a placeholder width; renderField sets their real position and
     * width on every draw.
     */
    private class_342 field(int max, boolean digits) {
        class_342 f = new class_342(
                class_310.method_1551().field_1772, 0, 0, 100, 12, class_2561.method_43473());
        f.method_1880(max);
        f.method_1858(false);
        if (digits) {
            // The pattern also matches the empty string, so a digit field can still be cleared.
            f.method_1890(s -> s.matches("\\d*"));
        }
        return f;
    }

    /**
     * An empty nick asks the server for the viewer's own card.
     */
    public CardScreen() {
        this("");
    }

    /**
     * Clearing ClientState.card and copying both stamps means poll() ignores anything received
     * before this screen was opened.
     */
    public CardScreen(String nick) {
        super(class_2561.method_43471("melmenix.title"));
        ClientState.card = null;
        seenStamp = ClientState.cardStamp;
        seenFavStamp = ClientState.favStamp;
        search.method_47404(class_2561.method_43471("melmenix.search")
                .method_27692(class_124.field_1063));
        dayField.method_47404(class_2561.method_43470("DD").method_27692(class_124.field_1063));
        monthField.method_47404(class_2561.method_43470("MM").method_27692(class_124.field_1063));
        discordField.method_47404(class_2561.method_43471("melmenix.discord.hint")
                .method_27692(class_124.field_1063));
        // Allows only letters, digits, underscores and dots in the Discord name.
        discordField.method_1890(s -> s.matches("[A-Za-z0-9_.]*"));
        // Storing the nick as lastText too, while send() stores it as lastSent, keeps the tick
        // debounce from sending it a second time.
        if (!nick.isEmpty()) {
            search.method_1852(nick);
            lastText = nick;
        }
        send(nick);
    }

    /** Opens on a specific page (0..4); the mail page also receives the nick to open. */
    public CardScreen(int page, String modNick) {
        // this("") has already requested the viewer's own card; a page outside 0..4 leaves the
        // screen on Profile.
        this("");
        if (page >= 0 && page <= 4) {
            tab = page;
        }
        if (page == 4) {
            mail.open(modNick);
        }
    }

    /** False when the server doesn't know the channel; nothing is sent then. */
    private final boolean supported =
            ClientPlayNetworking.canSend(TcPackets.RequestCard.ID);

    /**
     * Called from the constructor, but supported is already set then because field initializers
     * run before any constructor body.
     */
    private void send(String nick) {
        lastSent = nick;
        if (!supported) return;
        ClientPlayNetworking.send(new TcPackets.RequestCard(++seq, nick));
    }

    /**
     * SetAbout always carries the full about state, so callers pass the card's current values for
     * the parts they leave unchanged.
     */
    private void sendAbout(String discord, boolean pub, int day, int month) {
        ClientPlayNetworking.send(new TcPackets.SetAbout(++seq, discord, pub, day, month));
    }

    /**
     * Search debounce: a change in the text restarts the timer, and the request goes out once the
     * text has stayed the same for over 220 ms. Example: typing "Ash" sets typedAt; ticks within
     * 220 ms send nothing, the first later tick sends "Ash", and after that lastSent matches so
     * nothing is resent.
     */
    @Override
    public void method_25393() {
        if (!supported) return;
        String t = search.method_1882().trim();
        // search once the text has stayed unchanged for a short while
        if (!t.equals(lastText)) {
            lastText = t;
            typedAt = System.currentTimeMillis();
        } else if (!t.equals(lastSent) && System.currentTimeMillis() - typedAt > 220) {
            send(t);
        }
    }

    /**
     * Favorites are checked on their own stamp, apart from the card stamp; a new list always
     * restarts the picker at page 0.
     */
    private void poll() {
        if (ClientState.favStamp != seenFavStamp) {
            seenFavStamp = ClientState.favStamp;
            picks = ClientState.favorites;
            pickPage = 0;
        }
        if (ClientState.cardStamp == seenStamp) return;
        seenStamp = ClientState.cardStamp;
        TcPackets.CardData d = ClientState.card;
        // Drops replies to superseded requests: after typing "As" (seq 3) and then "Ash" (seq 4),
        // a late reply for seq 3 is ignored.
        if (d == null || d.seq() != seq) return;
        // Suggestions are taken from every matching reply, found or not.
        suggestions = d.suggestions();
        if (d.found()) {
            // A card for a different player closes any editor without saving and closes the
            // picker, since those belonged to the previous card.
            boolean other = card == null || !card.uuid().equals(d.uuid());
            card = d;
            notFound = false;
            if (other) {
                stopEditing(false);
                pickerOpen = false;
            }
            // The skin property is attached only when the reply carries a texture value; an empty
            // signature is passed as null.
            if (!d.uuid().equals(skinFor)) {
                skinFor = d.uuid();
                GameProfile gp = new GameProfile(d.uuid(), d.name());
                if (!d.skinValue().isEmpty()) {
                    gp.getProperties().put("textures", new Property("textures",
                            d.skinValue(), d.skinSignature().isEmpty() ? null : d.skinSignature()));
                }
                // Without a loaded world no model is built, and drawSkin then draws nothing;
                // skinFor is still set, so the same player is not retried until another card
                // arrives.
                model = class_310.method_1551().field_1687 == null ? null
                        : new Dummy(gp, class_310.method_1551().method_1582()
                        .method_52858(gp));
            }
        } else {
            // The previous card stays on screen; only the not-found message is added.
            notFound = true;
        }
    }

    // --- coordinate mapping: everything is drawn at layout coordinates ---

    void text(class_332 c, Object t, float x, float y, int color, boolean shadow) {
        // Moves to the layout position, then scales by 1/scale so glyphs are drawn at the font's
        // own pixel size whatever the card scale. Any value that is neither ordered text nor a
        // Text component is cast to String.
        c.method_51448().method_22903();
        c.method_51448().method_46416(x, y, 0f);
        c.method_51448().method_22905(1f / scale, 1f / scale, 1f);
        if (t instanceof class_5481 o) c.method_51430(font, o, 0, 0, color, shadow);
        else if (t instanceof class_2561 tx) c.method_51439(font, tx, 0, 0, color, shadow);
        else c.method_51433(font, (String) t, 0, 0, color, shadow);
        c.method_51448().method_22909();
    }

    /**
     * Converts the font's pixel width to layout units; for example, 62 px at scale 0.62 gives 100
     * units.
     */
    float tw(Object t) {
        float w = t instanceof class_2561 tx ? font.method_27525(tx) : font.method_1727((String) t);
        return w / scale;
    }

    /**
     * Truncates to the given layout width converted to pixels, never narrower than 10 pixels.
     */
    String fit(String s, float widthUnits) {
        return font.method_27523(s, Math.max(10, Math.round(widthUnits * scale)));
    }

    /** Top of a line of text vertically centered in a box. */
    float mid(float top, float h) {
        // The 9 pixels of text height are converted to units before centring; for example, top 56
        // and height 28 at scale 0.62 give 56 + (28 - 14.5) / 2, about 62.7.
        return top + (h - 9f / scale) / 2f;
    }

    /** Like {@link #mid}, nudged down one physical pixel; used by the row labels and values. */
    private static final float ROW_TEXT_DROP = 1f;
    /**
     * At scale 0.62 the one-pixel drop adds about 1.6 units to the value from mid.
     */
    float rowMid(float top, float h) {
        return mid(top, h) + ROW_TEXT_DROP / scale;
    }

    /** Nudge for the header tab labels, in physical pixels. */
    private static final float TAB_TEXT_DROP = 1f;
    /**
     * drawRankPill takes this many physical pixels off the row height for the rank image, leaving
     * a margin inside the row.
     */
    private static final float RANK_TAG_SHRINK = 6f;

    /**
     * Centres horizontally on cx using tw, and vertically in the box using mid.
     */
    private void textCentered(class_332 c, Object t, float cx, float top, float h, int color, boolean shadow) {
        text(c, t, cx - tw(t) / 2f, mid(top, h), color, shadow);
    }

    /** A text field positioned at a layout top-left; drawn inside the current matrix. */
    void renderField(class_332 c, class_342 f, float x, float y, float w) {
        // The fields are shared, so each draw moves the field to 0,0 inside a 1/scale matrix and
        // sets its pixel width; the mouse is passed as -1,-1, so the field never shows hover.
        c.method_51448().method_22903();
        c.method_51448().method_46416(x, y, 0f);
        c.method_51448().method_22905(1f / scale, 1f / scale, 1f);
        f.method_46421(0);
        f.method_46419(0);
        f.method_25358(Math.round(w * scale));
        f.method_53533(12);
        f.method_25394(c, -1, -1, 0f);
        c.method_51448().method_22909();
    }

    /**
     * Turns the click's offset from the field's layout origin into pixels, matching the 1/scale
     * space renderField draws in, where the field sits at 0,0.
     */
    private void clickField(class_342 f, double mx, double my, float x, float y, int button) {
        f.method_25402((mx - x) * scale, (my - y) * scale, button);
    }

    /**
     * A one-unit OUTLINE border with fill inside.
     */
    private void box(class_332 c, int x, int y, int w, int h, int fill) {
        c.method_25294(x, y, x + w, y + h, OUTLINE);
        c.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
     */
    boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Inverse of the translate and scale applied in the draw method: screen pixels to layout
     * units.
     */
    private double vx(double x) {
        return (x - originX) / scale;
    }

    private double vy(double y) {
        return (y - originY) / scale;
    }

    /**
     * The card reports whether it is the viewer's own; every editing control is gated on this.
     */
    private boolean self() {
        return card != null && card.self();
    }

    /** Translated species name, cached; falls back to the capitalized id. */
    private class_2561 speciesName(String id) {
        // Ids without a namespace are looked up under cobblemon. Any failure, including an
        // exception, falls back to the id's path with its first letter upper-cased, so
        // "cobblemon:pikachu" becomes "Pikachu". A path empty after the colon keeps the whole id.
        // Fallbacks are cached too and never retried.
        return speciesNames.computeIfAbsent(id, k -> {
            try {
                class_2960 ident = k.contains(":") ? class_2960.method_12829(k)
                        : class_2960.method_60655("cobblemon", k);
                Species sp = ident == null ? null
                        : PokemonSpecies.INSTANCE.getByIdentifier(ident);
                if (sp != null) return sp.getTranslatedName();
            } catch (Throwable ignored) {
            }
            String path = k.contains(":") ? k.substring(k.indexOf(':') + 1) : k;
            return class_2561.method_43470(path.isEmpty() ? k
                    : Character.toUpperCase(path.charAt(0)) + path.substring(1));
        });
    }

    /**
     * Main draw. It polls for data, fits the 640x400 layout into the window, draws the page inside
     * a scaled matrix and then draws the favorite's model in screen pixels.
     */
    @Override
    public void method_25394(class_332 c, int mouseX, int mouseY, float delta) {
        // Without the channel only a message is shown.
        if (!supported) {
            method_25420(c, mouseX, mouseY, delta);
            class_2561 msg = class_2561.method_43471("melmenix.outdated");
            c.method_27535(font, msg, (field_22789 - font.method_27525(msg)) / 2, field_22790 / 2 - 4, RED);
            return;
        }
        // Polling before layout means this frame already shows the newest accepted reply.
        poll();
        mail.poll();
        // Example: for a 854x480 screen the fit is min(1.33, 1.2) = 1.2, so the cap gives 0.62;
        // for 427x240 the fit is min(0.667, 0.6) = 0.6, which is used. originX and originY then
        // centre the scaled card.
        scale = Math.min(CARD_SCALE, Math.min(field_22789 / (float) VW, field_22790 / (float) VH));
        originX = (int) ((field_22789 - VW * scale) / 2f);
        originY = (int) ((field_22790 - VH * scale) / 2f);
        // The mouse is truncated to whole layout units for all hover tests this frame.
        int mx = (int) vx(mouseX), my = (int) vy(mouseY);
        hoverX = mx;
        hoverY = my;

        method_25420(c, mouseX, mouseY, delta);

        // From here until the matching pop, everything is drawn in layout units.
        c.method_51448().method_22903();
        c.method_51448().method_46416(originX, originY, 0f);
        c.method_51448().method_22905(scale, scale, 1f);

        c.method_25290(BODY[tab], 0, 0, 0f, 0f, VW, VH, VW, VH);

        drawTabs(c, mx, my);
        drawSearch(c);
        boolean drawFavModel = false;
        // The mail page draws whether or not a card is loaded.
        if (tab == 4) {
            mail.draw(c, mx, my);
        } else if (card == null) {
            class_2561 msg = class_2561.method_43471(notFound ? "melmenix.notfound" : "melmenix.loading");
            textCentered(c, msg, 499, 180, 20, MUTED, true);
        } else {
            switch (tab) {
                case 0 -> drawProfile(c);
                case 1 -> drawFavorite(c);
                case 2 -> drawAbout(c);
                default -> drawGuild(c);
            }
            drawFavModel = tab == 1;
            if (tab == 0) drawProfileIcons(c, mx, my);
            // Arrows appear only on the three card pages; the picker is drawn last so it covers
            // the page.
            if (tab < 3) drawArrows(c, mx, my);
            if (pickerOpen) drawPicker(c, mx, my);
        }
        // Drawn after the picker at a lower depth offset (300 against 400), so an open picker
        // still stays on top.
        drawSuggestions(c, mx, my);

        c.method_51448().method_22909();
        // The favorite's model is drawn in screen pixels, outside the card's matrix.
        if (drawFavModel && !pickerOpen && card.fav().present()) {
            // Converts the right panel from layout units to screen pixels for the model preview.
            int rx = originX + Math.round(RIGHT_X * scale), ry = originY + Math.round(RIGHT_Y * scale);
            PokemonPreview.drawModel(c, rx, ry, Math.round(RIGHT_W * scale), Math.round(RIGHT_H * scale),
                    card.fav().species(), card.fav().form(), new HashSet<>(card.fav().aspects()), delta);
        }
    }

    /**
     * Header tab 1 is lit for pages 0..2 and tab 2 for the guild page; tab 0 is never lit or
     * hovered, and the mail page lights none of them.
     */
    private void drawTabs(class_332 c, int mx, int my) {
        String[] keys = {"melmenix.tab.rotom", "melmenix.tab.profile", "melmenix.tab.guild"};
        for (int i = 0; i < 3; i++) {
            int x = H_TAB_X[i];
            boolean active = (i == 1 && tab < 3) || (i == 2 && tab == 3);
            boolean disabled = i == 0;
            boolean hover = !disabled && !active && in(mx, my, x, H_TAB_Y, H_TAB_W, H_TAB_H);
            if (active) {
                c.method_25290(TAB_ON, x, H_TAB_Y, 0f, 0f,
                        H_TAB_W, H_TAB_H, H_TAB_W, H_TAB_H);
            } else if (hover) {
                // Hover is drawn at 60% alpha, and the colour is reset at once so later draws are
                // not tinted.
                c.method_51422(1f, 1f, 1f, 0.6f);
                c.method_25290(TAB_ON, x, H_TAB_Y, 0f, 0f,
                        H_TAB_W, H_TAB_H, H_TAB_W, H_TAB_H);
                c.method_51422(1f, 1f, 1f, 1f);
            }
            class_2561 label = class_2561.method_43471(keys[i]);
            text(c, label, x + H_TAB_W / 2f - tw(label) / 2f, mid(H_TAB_Y, H_TAB_H) + TAB_TEXT_DROP / scale,
                    active ? WHITE : disabled ? 0xFF5C6678 : hover ? 0xFFC4CCDA : MUTED, active);
        }
    }

    // Profile shortcut plates (mail, guild, market) at the right edge; positioned in
    // physical pixels so they keep their size at any scale.
    private static final int PLATE_W = 28, PLATE_H = 18, PLATE_PITCH = 21;
    /**
     * PANEL_EDGE and FIRST_CENTER are layout units; the plates hung from them are sized in
     * physical pixels.
     */
    private static final float PANEL_EDGE = 619f, FIRST_CENTER = 78.5f;
    private static final int PANEL_BG = 0xFF10171F;
    private static final int PLATE_NORMAL = 0xFF334052, PLATE_HOVER_FILL = 0xFF0059BF;
    private static final int MAIL_SLOT = 0, GUILD_SLOT = 1, CART_SLOT = 2;
    private static final class_2960 GLYPH_MAIL = tex("glyph_mail"), GLYPH_MAIL_UNREAD = tex("glyph_mail_unread"),
            GLYPH_FLAG = tex("glyph_flag"), GLYPH_CART = tex("glyph_cart");
    private static final int GLYPH_H = 14, GLYPH_W = 16, GLYPH_UNREAD_W = 18;

    /**
     * The panel behind the plates is its pixel height converted to units; for example, two plates
     * at scale 0.62 give (21*2 + 6) / 0.62, about 77 units.
     */
    private void drawProfileIcons(class_332 c, int mx, int my) {
        boolean unread = mail.unread(card == null ? 0 : card.mailUnread()) > 0;
        // The market plate only shows when the player has the /mercado command.
        boolean market = marketAvailable();
        c.method_25294(570, 62, 619, 62 + (int) ((PLATE_PITCH * (market ? 3 : 2) + 6) / scale), PANEL_BG);
        drawSlot(c, MAIL_SLOT, unread ? GLYPH_MAIL_UNREAD : GLYPH_MAIL, unread ? GLYPH_UNREAD_W : GLYPH_W, overSlot(mx, my, MAIL_SLOT));
        drawSlot(c, GUILD_SLOT, GLYPH_FLAG, GLYPH_W, overSlot(mx, my, GUILD_SLOT));
        if (market) drawSlot(c, CART_SLOT, GLYPH_CART, GLYPH_W, overSlot(mx, my, CART_SLOT));
    }

    /**
     * The plate's pixel position is converted back to layout units and then scaled by 1/scale, so
     * the fills below are in screen pixels. The three fills leave the two left corner pixels
     * empty; the glyph is centred across the width, 2 pixels from the top.
     */
    private void drawSlot(class_332 c, int slot, class_2960 glyph, int gw, boolean hover) {
        int left = plateLeft(), top = plateTop(slot);
        c.method_51448().method_22903();
        c.method_51448().method_46416((left - originX) / scale, (top - originY) / scale, 0f);
        c.method_51448().method_22905(1f / scale, 1f / scale, 1f);
        int fill = hover ? PLATE_HOVER_FILL : PLATE_NORMAL;
        c.method_25294(1, 0, PLATE_W, 1, fill);
        c.method_25294(0, 1, PLATE_W, PLATE_H - 1, fill);
        c.method_25294(1, PLATE_H - 1, PLATE_W, PLATE_H, fill);
        c.method_25290(glyph, (PLATE_W - gw) / 2, 2, 0f, 0f, gw, GLYPH_H, gw, GLYPH_H);
        c.method_51448().method_22909();
    }

    /**
     * The plates' right edge sits on PANEL_EDGE after scaling.
     */
    private int plateLeft() {
        return originX + Math.round(PANEL_EDGE * scale) - PLATE_W;
    }

    private int plateTop(int slot) {
        // The first plate is centred on FIRST_CENTER, and each later slot is PLATE_PITCH pixels
        // lower. Example with scale 0.62 and originY 40: 40 + round(48.67) - 9 = 80 for slot 0,
        // and 101 for slot 1.
        return originY + Math.round(FIRST_CENTER * scale) - PLATE_H / 2 + slot * PLATE_PITCH;
    }

    private boolean overSlot(double mx, double my, int slot) {
        // Turns layout mouse coordinates back into screen pixels so they can be tested against the
        // pixel-sized plates.
        double gx = originX + mx * scale, gy = originY + my * scale;
        return gx >= plateLeft() && gx < plateLeft() + PLATE_W
                && gy >= plateTop(slot) && gy < plateTop(slot) + PLATE_H;
    }

    /** True when the server's command tree sent to the client has a /mercado node. */
    private static boolean marketAvailable() {
        // No network handler means not connected, which counts as no market.
        class_634 handler = class_310.method_1551().method_1562();
        return handler != null && handler.method_2886().getRoot().getChild("mercado") != null;
    }

    /** Runs /mercado pokemon with the card owner's name. */
    private void openMarket() {
        // The command text is sent without a leading slash, with the card owner's name as the
        // argument.
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || card == null || card.name().isBlank()) return;
        player.field_3944.method_45730("mercado pokemon " + card.name());
    }

    /** Opens the Guilds screen. It is an optional dependency, so it is instantiated by
     *  reflection; without the Guilds mod the click does nothing. */
    static void openGuilds() {
        // A missing class is ignored silently; any other failure while building or opening the
        // screen is only logged.
        try {
            Object screen = Class.forName("com.guilds.client.GuildScreen").getConstructor().newInstance();
            class_310.method_1551().method_1507((class_437) screen);
        } catch (ClassNotFoundException ignored) {
            // no Guilds mod
        } catch (Throwable t) {
            MelmeNix.LOGGER.warn("could not open the Guilds screen: {}", t.toString());
        }
    }

    /** Order in which the arrows cycle the pages (wrapping). */
    private static final int[] CYCLE = {0, 2, 1}; // Profile, About, Pokémon
    /**
     * A page that is not in CYCLE, such as the guild page, maps to position 0.
     */
    private static int pos(int page) {
        for (int i = 0; i < CYCLE.length; i++) if (CYCLE[i] == page) return i;
        return 0;
    }

    /**
     * The counter shows the page's place in CYCLE, not its tab number; About (tab 2) shows 2/3.
     */
    private void drawArrows(class_332 c, int mx, int my) {
        if (in(mx, my, ARROW_L_X, ARROW_Y, ARROW_W, ARROW_H))
            c.method_25290(ARROW_L_ON, ARROW_L_X, ARROW_Y, 0f, 0f, ARROW_W, ARROW_H, ARROW_W, ARROW_H);
        if (in(mx, my, ARROW_R_X, ARROW_Y, ARROW_W, ARROW_H))
            c.method_25290(ARROW_R_ON, ARROW_R_X, ARROW_Y, 0f, 0f, ARROW_W, ARROW_H, ARROW_W, ARROW_H);
        String[] pages = {"melmenix.tab.profile", "melmenix.tab.pokemon", "melmenix.tab.about"};
        class_2561 label = class_2561.method_43471(pages[tab])
                .method_10852(class_2561.method_43470("  " + (pos(tab) + 1) + "/3"));
        textCentered(c, label, (ARROW_L_X + ARROW_W + ARROW_R_X) / 2f, ARROW_Y, ARROW_H, MUTED, false);
    }

    /**
     * The not-found message sits 16 pixels above the card's top edge, outside the card area.
     */
    private void drawSearch(class_332 c) {
        renderField(c, search, SEARCH_X + 6, mid(SEARCH_Y, SEARCH_H), SEARCH_W - 12);
        if (notFound) {
            class_2561 nf = class_2561.method_43471("melmenix.notfound");
            text(c, nf, VW / 2f - tw(nf) / 2f, -16f / scale, RED, true);
        }
        class_2561 me = class_2561.method_43471("melmenix.me");
        text(c, me, ME_X + ME_W / 2f - tw(me) / 2f, rowMid(SEARCH_Y, SEARCH_H), WHITE, true);
    }

    void roundRect(class_332 c, int x, int y, int w, int h, int r, int color) {
        // The radius is clamped to half the smaller side. Each of the first r rows is inset to
        // follow a circle; for r=4 the insets are 2, 1, 0, 0 (row 0: 4 - sqrt(16 - 3.5^2) = 2.06,
        // rounded to 2). The bottom rows mirror the top ones.
        r = Math.min(r, Math.min(w, h) / 2);
        for (int i = 0; i < r; i++) {
            double dy = r - i - 0.5;
            int inset = (int) Math.round(r - Math.sqrt(r * r - dy * dy));
            c.method_25294(x + inset, y + i, x + w - inset, y + i + 1, color);
            c.method_25294(x + inset, y + h - 1 - i, x + w - inset, y + h - i, color);
        }
        c.method_25294(x, y + r, x + w, y + h - r, color);
    }

    /**
     * Values are right-aligned 8 units inside the row; row 5, last login, turns GREEN and shows
     * the online text while the player is online.
     */
    private void drawProfile(class_332 c) {
        Locale loc = locale();
        String[][] rows = {
                {"melmenix.name", card.name()},
                {"melmenix.money", "\u20bd" + number(card.money(), loc)},
                {"melmenix.aura", number(card.aura(), loc)},
                {"melmenix.pokedex", card.caught() + " / " + card.total()},
                {"melmenix.joined", date(card.joined(), loc)},
                {"melmenix.lastlogin", card.online()
                        ? class_2561.method_43471("melmenix.online").getString() : date(card.lastLogin(), loc)},
                {"melmenix.played", played(card.playedSeconds(), loc)},
                // the value of the last row is the rank pill
                {"melmenix.rank", ""},
        };
        // Rows are R_STEP apart from R_Y0; the last row draws the rank pill in place of a text
        // value.
        for (int i = 0; i < rows.length; i++) {
            int y = R_Y0 + i * R_STEP;
            text(c, class_2561.method_43471(rows[i][0]), R_X + 30, rowMid(y, R_H), WHITE, true);
            if (i == rows.length - 1) {
                drawRankPill(c, y);
            } else {
                text(c, rows[i][1], R_X + R_W - 8 - tw(rows[i][1]), rowMid(y, R_H),
                        (card.online() && i == 5) ? GREEN : WHITE, true);
            }
        }
        drawSkin(c);
    }

    // Rank images (textures/gui/ranks/<rank>) replace the colored label when present.
    private final Map<String, int[]> rankImages = new HashMap<>();
    /**
     * Top of the suggestion list, 3 units below the search box's bottom edge (23 + 20 = 43).
     */
    private static final int SUG_Y0 = 46;

    /** PNG dimensions, cached per rank; empty when the image is missing or unreadable. */
    private int[] rankImageSize(String key) {
        // Reads only the PNG's size, through the resource manager, closing both the stream and the
        // image. A missing or unreadable file is cached as an empty array, so it is never retried.
        return rankImages.computeIfAbsent(key, k -> {
            try {
                Optional<class_3298> res = class_310.method_1551().method_1478()
                        .method_14486(tex("ranks/" + k));
                if (res.isEmpty()) return new int[0];
                try (InputStream in = res.get().method_14482();
                     class_1011 img = class_1011.method_4309(in)) {
                    return new int[] {img.method_4307(), img.method_4323()};
                }
            } catch (Throwable t) {
                return new int[0];
            }
        });
    }

    private void drawRankPill(class_332 c, int y) {
        String key = card.rank();
        int[] size = rankImageSize(key);
        if (size.length == 2 && size[0] > 0) {
            // Fit the image in the row's height and in the space right of the label.
            float maxW = (340f - (30 + tw(class_2561.method_43471("melmenix.rank")) + 10)) * scale;
            float k = Math.min((R_H * scale - RANK_TAG_SHRINK) / size[1], maxW / size[0]);
            float wUnits = size[0] * k / scale, hUnits = size[1] * k / scale;
            float x = R_X + R_W - 8 - wUnits, ty = y + (R_H - hUnits) / 2f;
            c.method_51448().method_22903();
            c.method_51448().method_46416(x, ty, 0f);
            // Inside the card matrix a further k/scale gives exactly k screen pixels per image
            // pixel.
            c.method_51448().method_22905(k / scale, k / scale, 1f);
            c.method_25290(tex("ranks/" + key), 0, 0, 0f, 0f,
                    size[0], size[1], size[0], size[1]);
            c.method_51448().method_22909();
            return;
        }
        // Without an image, a box 16 units tall and as wide as the label plus 14, coloured by
        // rankColor, is drawn right-aligned in the row.
        class_2561 label = rankLabel(key);
        int w = Math.round(tw(label)) + 14;
        int x = R_X + R_W - 8 - w;
        box(c, x, y + 6, w, 16, rankColor(key));
        text(c, label, x + 7, rowMid(y + 6, 16), OUTLINE, false);
    }

    /** The player model, slowly rotating; dragging adds to the rotation. */
    private void drawSkin(class_332 c) {
        // Spins at 0.45 radians per second from the nano clock plus any drag yaw. The model is
        // drawn at 499,212 in layout units, size 135, with the pivot raised to half the model's
        // height plus 0.0625.
        if (model == null) return;
        float angle = (float) (System.nanoTime() / 1e9 * 0.45) + dragYaw;
        Quaternionf rot =
                new Quaternionf().rotateZ((float) Math.PI).rotateY(angle);
        class_490.method_48472(
                c, 499f, 212f, 135f, new Vector3f(0f, model.method_17682() / 2f + 0.0625f, 0f),
                rot, new Quaternionf(), model);
    }

    /** Client-only preview player with a fixed facing and the card owner's skin. */
    private static final class Dummy extends class_745 {
        private final Supplier<class_8685> skin;
        Dummy(GameProfile profile, Supplier<class_8685> skin) {
            super(class_310.method_1551().field_1687, profile);
            this.skin = skin;
            method_36456(180f);
            method_5636(180f);
            method_5847(180f);
            method_36457(0f);
            this.field_5982 = 180f;
            this.field_6220 = 180f;
            this.field_6259 = 180f;
        }
        @Override
        public class_8685 method_52814() {
            return skin.get();
        }
        @Override
        public boolean method_7348(class_1664 part) {
            return true;
        }
        @Override
        public boolean method_5756(class_1657 viewer) {
            return true;
        }
    }

    // --- Pokémon: the favorite's details; the model is drawn in render() ---

    private void drawFavorite(class_332 c) {
        // All four values show "-" when no favorite is set; the shiny row, index 3, turns GOLD for
        // a shiny.
        TcPackets.Fav f = card.fav();
        String[][] rows = {
                {"melmenix.fav.species", f.present() ? speciesName(f.species()).getString() : "-"},
                {"melmenix.fav.nick", f.present() && !f.nick().isEmpty() ? f.nick() : "-"},
                {"melmenix.fav.level", f.present() ? String.valueOf(f.level()) : "-"},
                {"melmenix.fav.shiny", f.present()
                        ? class_2561.method_43471(f.shiny() ? "melmenix.yes" : "melmenix.no").getString() : "-"},
        };
        for (int i = 0; i < rows.length; i++) {
            int y = R_Y0 + i * R_STEP;
            text(c, class_2561.method_43471(rows[i][0]), R_X + 30, rowMid(y, R_H), WHITE, true);
            int color = (i == 3 && f.present() && f.shiny()) ? GOLD : WHITE;
            text(c, rows[i][1], R_X + R_W - 8 - tw(rows[i][1]), rowMid(y, R_H), color, true);
        }
        if (!f.present()) {
            // Text wraps at 212 layout units in pixels. The block is centred horizontally on 499
            // and vertically on 214. For example, 3 lines at scale 0.62 are 19.35 units apart and
            // start at 214 - 29, about 185.
            int wrapPx = Math.round(212 * scale);
            List<class_5481> lines = new ArrayList<>(font.method_1728(
                    class_2561.method_43471("melmenix.fav.none"), wrapPx));
            int titleLines = lines.size(); // the title lines get a shadow, the hint doesn't
            // The hint is added only on the viewer's own card, after the title lines.
            if (self()) lines.addAll(font.method_1728(class_2561.method_43471("melmenix.fav.hint"), wrapPx));
            float lineH = 12f / scale;
            float y = 214f - lines.size() * lineH / 2f;
            for (int i = 0; i < lines.size(); i++) {
                class_5481 line = lines.get(i);
                float x = 499f - font.method_30880(line) / scale / 2f;
                text(c, line, x, y + i * lineH, MUTED, i < titleLines);
            }
        }
        // The change button appears only on the viewer's own card; hover uses hoverX and hoverY
        // because this method receives no mouse position.
        if (self()) {
            c.method_25290(FAV_BTN, FBTN_X, FBTN_Y, 0f, 0f, FBTN_W, FBTN_H, FBTN_W, FBTN_H);
            if (in(hoverX, hoverY, FBTN_X, FBTN_Y, FBTN_W, FBTN_H))
                roundRect(c, FBTN_X, FBTN_Y, FBTN_W, FBTN_H, 4, 0x30FFFFFF);
            class_2561 change = class_2561.method_43471("melmenix.fav.change");
            text(c, change, R_X + R_W / 2f - tw(change) / 2f, rowMid(FBTN_Y, FBTN_H), WHITE, true);
        }
    }

    // --- Guild: the Guilds data -------------------------------------------

    private void drawGuild(class_332 c) {
        // Guild values are left-aligned at A_VAL_X, unlike the right-aligned profile values, and
        // muted when there is no guild.
        TcPackets.GuildInfo g = card.guild();
        boolean has = g.present();
        String[][] rows = {
                {"melmenix.guild.name", has ? "[" + g.tag() + "] " + g.name()
                        : class_2561.method_43471("melmenix.guild.none").getString()},
                {"melmenix.guild.role", has ? g.role() : "-"},
                {"melmenix.guild.leader", has ? g.leader() : "-"},
                {"melmenix.guild.members", has ? String.valueOf(g.members()) : "-"},
        };
        for (int i = 0; i < rows.length; i++) {
            int y = G_Y0 + i * R_STEP;
            text(c, class_2561.method_43471(rows[i][0]), R_X + 30, rowMid(y, R_H), WHITE, true);
            text(c, rows[i][1], A_VAL_X, rowMid(y, R_H), has ? WHITE : MUTED, true);
        }
        text(c, class_2561.method_43471("melmenix.guild.motd"), R_X + 30, rowMid(G_BOX_Y, 28), WHITE, true);
        float ly = G_BOX_Y + 38;
        // The message of the day is preferred and the description is used when it is empty; with
        // no guild the box stays empty.
        String body = !has ? "" : (g.motd().isEmpty() ? g.description() : g.motd());
        for (class_5481 line : font.method_1728(class_2561.method_43470(body), Math.round((G_W - 20) * scale))) {
            text(c, line, G_X + 10, ly, WHITE, false);
            ly += 12f / scale;
        }
    }

    // --- About: birthday, Discord and bio --------------------------------

    private void drawAbout(class_332 c) {
        Locale loc = locale();
        // labels
        String[] labels = {"melmenix.birthday", "melmenix.discord", "melmenix.discord.public"};
        for (int i = 0; i < labels.length; i++)
            text(c, class_2561.method_43471(labels[i]), R_X + 30, rowMid(A_Y0 + i * A_STEP, A_H), WHITE, true);

        // birthday
        int by = A_Y0;
        // Editing either part of the birthday shows both fields together.
        if (editing == Edit.DAY || editing == Edit.MONTH) {
            renderField(c, dayField, A_VAL_X, rowMid(by, A_H), 34);
            text(c, "/", A_VAL_X + 40, rowMid(by, A_H), MUTED, false);
            renderField(c, monthField, A_VAL_X + 52, rowMid(by, A_H), 34);
        } else if (card.birthDay() == 0) {
            text(c, self() ? class_2561.method_43471("melmenix.click.set") : class_2561.method_43470("-"),
                    A_VAL_X, rowMid(by, A_H), MUTED, false);
        } else {
            String b = birthday(card.birthDay(), card.birthMonth(), loc);
            // "Today" is checked against the system date.
            boolean today = LocalDate.now().getDayOfMonth() == card.birthDay()
                    && LocalDate.now().getMonthValue() == card.birthMonth();
            // on the birthday itself: gold with a star
            text(c, fit(today ? b + "  \u2605" : b, A_VAL_W), A_VAL_X, rowMid(by, A_H), today ? GOLD : WHITE, true);
        }

        // Discord
        int dy = A_Y0 + A_STEP;
        if (editing == Edit.DISCORD) {
            renderField(c, discordField, A_VAL_X, rowMid(dy, A_H), A_VAL_W);
        } else if (card.discord().isEmpty()) {
            class_2561 t = self() ? class_2561.method_43471("melmenix.click.set")
                    : class_2561.method_43471(card.discordPublic() ? "melmenix.none" : "melmenix.hidden");
            text(c, t, A_VAL_X, rowMid(dy, A_H), MUTED, false);
        } else {
            text(c, fit(card.discord(), A_VAL_W), A_VAL_X, rowMid(dy, A_H), WHITE, true);
        }

        // Discord visibility
        int vy = A_Y0 + 2 * A_STEP;
        class_2561 vis = class_2561.method_43471(card.discordPublic() ? "melmenix.yes" : "melmenix.no");
        text(c, vis, A_VAL_X, rowMid(vy, A_H), card.discordPublic() ? GREEN : MUTED, true);
        if (self()) { // the hint goes after the state, only if it fits
            class_2561 hint = class_2561.method_43471("melmenix.click.toggle");
            // room is measured in layout units, like A_VAL_W.
            float room = A_VAL_W - tw(vis) - 10;
            if (tw(hint) <= room)
                text(c, hint, A_VAL_X + tw(vis) + 10, rowMid(vy, A_H), MUTED, false);
        }

        // bio
        text(c, class_2561.method_43471("melmenix.bio"), R_X + 30, rowMid(BIO_Y, BIO_CHIP_H), WHITE, true);
        // The bio text starts 10 units below the label chip and 10 units in from the box sides.
        int bx = BIO_X + 10, bty = BIO_Y + BIO_CHIP_H + 10, bw = BIO_W - 20;
        if (editing == Edit.BIO) {
            renderField(c, bioField, bx, bty, bw);
            // The 120 in the counter matches the bio field's max length.
            String cnt = bioField.method_1882().length() + "/120";
            text(c, cnt, BIO_X + BIO_W - 10 - tw(cnt), rowMid(BIO_Y, BIO_CHIP_H), MUTED, false);
        } else if (card.bio().isEmpty()) {
            text(c, self() ? class_2561.method_43471("melmenix.bio.empty") : class_2561.method_43470("-"),
                    bx, bty, MUTED, false);
        } else {
            float ly = bty;
            for (class_5481 line : font.method_1728(class_2561.method_43470(card.bio()), Math.round(bw * scale))) {
                text(c, line, bx, ly, WHITE, false);
                ly += 12f / scale;
            }
        }
        drawSkin(c);
    }

    // --- favorite picker overlay -------------------------------------------

    /** A picker button: highlighted on hover, label centered. */
    private void pickerButton(class_332 c, int mx, int my, int x, int y, int w, int h, class_2561 label) {
        // Hover fills a rounded rectangle in PLATE_HOVER_FILL behind the centred label.
        if (in(mx, my, x, y, w, h)) roundRect(c, x, y, w, h, 3, PLATE_HOVER_FILL);
        text(c, label, x + w / 2f - tw(label) / 2f, rowMid(y, h), WHITE, false);
    }

    private void drawPicker(class_332 c, int mx, int my) {
        // Modal: drawn above everything, with a dim behind the window.
        c.method_51448().method_22903();
        // The depth offset of 400 puts the dim layer and the window over everything drawn earlier
        // on the card.
        c.method_51448().method_46416(0f, 0f, 400f);
        c.method_25294(0, 0, VW, VH, 0xAA000000);
        c.method_25290(FAV_WINDOW, PK_X, PK_Y, 0f, 0f, PK_W, PK_H, PK_W, PK_H);

        if (picks == null) {
            textCentered(c, class_2561.method_43471("melmenix.loading"), VW / 2f, PK_Y + PK_H / 2f - 10, 20, MUTED, true);
        } else {
            // The page index is clamped into the list's range before it is read.
            TcPackets.Page pg = picks.pages().get(Math.max(0, Math.min(pickPage, picks.pages().size() - 1)));
            int n = picks.pages().size();
            // Page 0 is titled as the party. Pages with a name not starting with "#" show that
            // name; otherwise the box title uses the name without "#", or the page index when the
            // name is empty. For example, "#5" shows 5, and an empty name on page 3 shows 3.
            class_2561 title = pickPage == 0 ? class_2561.method_43471("melmenix.party")
                    : !pg.name().isEmpty() && !pg.name().startsWith("#") ? class_2561.method_43470(pg.name())
                    : class_2561.method_43469("melmenix.box",
                    pg.name().startsWith("#") ? pg.name().substring(1) : String.valueOf(pickPage));
            class_2561 pager = class_2561.method_43470("<  ").method_10852(title)
                    .method_27693("  >  (" + (pickPage + 1) + "/" + n + ")");
            text(c, pager, VW / 2f - tw(pager) / 2f, rowMid(PK_Y + 10, 22), WHITE, true);

            for (int i = 0; i < pg.mons().size() && i < PK_COLS * PK_ROWS; i++) {
                TcPackets.Mon m = pg.mons().get(i);
                // Entries fill columns first: i=12 is column 1, row 2, at x = 56 + 184 and y = 100
                // + 44.
                int col = i / PK_ROWS, row = i % PK_ROWS;
                int x = PK_LIST_X + col * (PK_CELL_W + 8);
                int y = PK_LIST_Y + row * PK_CELL_H;
                boolean hover = in(mx, my, x, y, PK_CELL_W, PK_CELL_H - 2);
                roundRect(c, x, y, PK_CELL_W, PK_CELL_H - 2, 3, hover ? 0xFF45556C : PLATE_NORMAL);
                String shine = m.shiny() ? "\u2605 " : "";
                String label = shine + (m.nick().isEmpty() ? speciesName(m.species()).getString() : m.nick())
                        + "  Lv." + m.level();
                text(c, label, x + 6, rowMid(y, PK_CELL_H - 2), m.shiny() ? GOLD : WHITE, false);
            }
            if (pg.mons().isEmpty())
                textCentered(c, class_2561.method_43471("melmenix.fav.empty"), VW / 2f, 140, 20, MUTED, false);
        }

        pickerButton(c, mx, my, CLOSE_X, CLOSE_Y, CLOSE_W, CLOSE_H, class_2561.method_43471("melmenix.close"));
        pickerButton(c, mx, my, REMOVE_X, REMOVE_Y, REMOVE_W, REMOVE_H, class_2561.method_43471("melmenix.fav.clear"));
        c.method_51448().method_22909();
    }

    /**
     * The list shows only while search is focused, its text is not blank and there are
     * suggestions; the offset of 300 lifts it over the player model.
     */
    private void drawSuggestions(class_332 c, int mx, int my) {
        if (!search.method_25370() || suggestions.isEmpty() || search.method_1882().isBlank()) return;
        c.method_51448().method_22903();
        c.method_51448().method_46416(0f, 0f, 300f); // over the model
        int n = suggestions.size();
        roundRect(c, SEARCH_X - 1, SUG_Y0 - 1, SEARCH_W + 2, n * SUG_H + 2, 5, PANEL_BG);
        roundRect(c, SEARCH_X, SUG_Y0, SEARCH_W, n * SUG_H, 4, PLATE_NORMAL);
        for (int i = 0; i < n; i++) {
            int y = SUG_Y0 + i * SUG_H;
            if (in(mx, my, SEARCH_X, y, SEARCH_W, SUG_H))
                roundRect(c, SEARCH_X + 2, y + 1, SEARCH_W - 4, SUG_H - 2, 3, 0xFF45556C);
            text(c, suggestions.get(i), SEARCH_X + 8, mid(y, SUG_H), WHITE, false);
        }
        c.method_51448().method_22909();
    }

    // --- locale and formatting ------------------------------------------

    /** Minecraft's selected language, not the OS's. */
    static Locale currentLocale() {
        return locale();
    }

    /**
     * Converts the game's language code to a BCP 47 tag, so "pt_br" becomes "pt-br".
     */
    private static Locale locale() {
        String code = class_310.method_1551().method_1526().method_4669();
        return Locale.forLanguageTag(code.replace('_', '-'));
    }

    /**
     * BigInteger accepts any size of decimal string; "1234567" in an English locale becomes
     * "1,234,567", and a string that does not parse is shown as it is.
     */
    private static String number(String raw, Locale loc) {
        try {
            return NumberFormat.getIntegerInstance(loc).format(new BigInteger(raw));
        } catch (Exception e) {
            return raw;
        }
    }

    /**
     * Zero or negative means no date and shows "-"; dates use the system time zone.
     */
    private static String date(long epochSeconds, Locale loc) {
        if (epochSeconds <= 0) return "-";
        return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(loc)
                .format(Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()));
    }

    /** Day and month name, with the month spelled out so the order is unambiguous. */
    private static String birthday(int day, int month, Locale loc) {
        // The month is clamped to 1..12 so Month.of cannot throw; the day is passed through as it
        // is.
        String m = Month.of(Math.max(1, Math.min(12, month)))
                .getDisplayName(TextStyle.FULL, loc);
        return class_2561.method_43469("melmenix.birthday.fmt", m, day).getString();
    }

    private static String played(long seconds, Locale loc) {
        // Under an hour, whole minutes (3599 s gives 59min); otherwise hours to one decimal in the
        // locale's format (5400 s gives 1.5h).
        if (seconds < 3600) return (seconds / 60) + "min";
        return String.format(loc, "%.1fh", seconds / 3600.0);
    }

    /** Translated rank name, or the key in upper case when there is no translation. */
    private static class_2561 rankLabel(String key) {
        String k = "melmenix.rank." + key;
        return class_2477.method_10517().method_4678(k) ? class_2561.method_43471(k)
                : class_2561.method_43470(key.toUpperCase(Locale.ROOT));
    }

    /**
     * Only these four rank keys have their own colours; any other key is MUTED.
     */
    private static int rankColor(String key) {
        return switch (key) {
            case "treinador" -> GREEN;
            case "mestre" -> 0xFF4AA3E8;
            case "heroi" -> 0xFF9A6BE0;
            case "ancestral" -> GOLD;
            default -> MUTED;
        };
    }

    /**
     * NONE maps to null; the callers only use this with an active edit.
     */
    private class_342 fieldFor(Edit e) {
        return switch (e) {
            case BIO -> bioField;
            case DISCORD -> discordField;
            case DAY -> dayField;
            case MONTH -> monthField;
            default -> null;
        };
    }

    /**
     * Any current edit is saved first. The fields are loaded from the card, with a zero day or
     * month shown as empty, and search loses focus so typing goes to the editor.
     */
    private void startEditing(Edit e) {
        stopEditing(true);
        if (card == null) return;
        editing = e;
        search.method_25365(false);
        switch (e) {
            case BIO -> bioField.method_1852(card.bio());
            case DISCORD -> discordField.method_1852(card.discord());
            case DAY, MONTH -> {
                dayField.method_1852(card.birthDay() == 0 ? "" : String.valueOf(card.birthDay()));
                monthField.method_1852(card.birthMonth() == 0 ? "" : String.valueOf(card.birthMonth()));
            }
            default -> {
            }
        }
        focusEdit(e);
    }

    /**
     * Exactly one editor field ends up focused, the one matching e.
     */
    private void focusEdit(Edit e) {
        editing = e;
        for (Edit k : Edit.values()) {
            class_342 f = fieldFor(k);
            if (f != null) f.method_25365(k == e);
        }
    }

    /** Closes the editor and, if asked and a card is loaded, sends the changed value. */
    private void stopEditing(boolean save) {
        // Every field loses focus before anything is sent, so the state is closed even when the
        // send is skipped.
        if (editing == Edit.NONE) return;
        Edit e = editing;
        editing = Edit.NONE;
        for (Edit k : Edit.values()) {
            class_342 f = fieldFor(k);
            if (f != null) f.method_25365(false);
        }
        if (!save || card == null) return;
        switch (e) {
            case BIO -> {
                String t = bioField.method_1882();
                if (!t.equals(card.bio()))
                    ClientPlayNetworking.send(new TcPackets.SetBio(++seq, t));
            }
            case DISCORD -> {
                String t = discordField.method_1882().trim();
                if (!t.equals(card.discord()))
                    sendAbout(t, card.discordPublic(), card.birthDay(), card.birthMonth());
            }
            case DAY, MONTH -> {
                String d = dayField.method_1882().trim(), m = monthField.method_1882().trim();
                // both empty clears the birthday; only one filled is ignored
                if (d.isEmpty() && m.isEmpty()) {
                    if (card.birthDay() != 0)
                        sendAbout(card.discord(), card.discordPublic(), 0, 0);
                } else if (!d.isEmpty() && !m.isEmpty()) {
                    // parse turns anything unparsable into 0; the day and month are not
                    // range-checked here, so 31/02 is sent as typed.
                    sendAbout(card.discord(), card.discordPublic(), parse(d), parse(m));
                }
            }
            default -> {
            }
        }
    }

    private static int parse(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
    }

    // --- input --------------------------------------------------------------------------

    private void setTab(int t) {
        // Choosing the current tab does nothing, so the mail page is not reopened. Any other
        // switch saves the open editor, closes the picker and opens mail with an empty nick when
        // going to page 4.
        if (t == tab) return;
        stopEditing(true);
        pickerOpen = false;
        tab = t;
        if (t == 4) mail.open("");
    }

    /**
     * Click handling in priority order; every branch from here on reports the click as handled.
     */
    @Override
    public boolean method_25402(double rawX, double rawY, int button) {
        // Without the channel, clicks go to the base screen behaviour.
        if (!supported) return super.method_25402(rawX, rawY, button);
        double mx = vx(rawX), my = vy(rawY);

        // The favorite picker is modal: it takes every click.
        if (pickerOpen) {
            clickPicker(mx, my);
            return true;
        }

        // Drag to rotate the player model: only on Profile and About, which show it.
        dragging = (tab == 0 || tab == 2) && in(mx, my, RIGHT_X, RIGHT_Y, RIGHT_W, RIGHT_H);

        // Suggestions are tested before everything else because the list covers the rows below it.
        if (search.method_25370() && !suggestions.isEmpty()) {
            for (int i = 0; i < suggestions.size(); i++) {
                if (in(mx, my, SEARCH_X, SUG_Y0 + i * SUG_H, SEARCH_W, SUG_H)) {
                    search.method_1852(suggestions.get(i));
                    lastText = search.method_1882().trim();
                    send(lastText);
                    return true;
                }
            }
        }

        // The "me" button clears the search and suggestions, drops the editor without saving and
        // returns to Profile.
        if (in(mx, my, ME_X, SEARCH_Y, ME_W, SEARCH_H)) {
            search.method_1852("");
            lastText = "";
            suggestions = List.of();
            stopEditing(false);
            pickerOpen = false;
            setTab(0);
            send("");                // empty nick -> the server returns your own card
            return true;
        }

        if (in(mx, my, H_TAB_X[1], H_TAB_Y, H_TAB_W, H_TAB_H)) {
            setTab(0); // PROFILE
            return true;
        }
        if (in(mx, my, H_TAB_X[2], H_TAB_Y, H_TAB_W, H_TAB_H)) {
            setTab(3); // GUILD
            return true;
        }

        if (in(mx, my, H_TAB_X[0], H_TAB_Y, H_TAB_W, H_TAB_H)) { // disabled tab: swallow the click
            return true;
        }

        // The arrows cycle the first three pages (wrapping); only with a card loaded.
        if (card != null && tab < 3 && in(mx, my, ARROW_L_X, ARROW_Y, ARROW_W, ARROW_H)) {
            // (pos + 2) % 3 is one step back with wrap; from Profile (pos 0) it gives CYCLE[2],
            // the Pokémon page.
            setTab(CYCLE[(pos(tab) + 2) % 3]);
            return true;
        }
        if (card != null && tab < 3 && in(mx, my, ARROW_R_X, ARROW_Y, ARROW_W, ARROW_H)) {
            setTab(CYCLE[(pos(tab) + 1) % 3]);
            return true;
        }

        // Focusing the search saves any open edit first.
        boolean inSearch = in(mx, my, SEARCH_X, SEARCH_Y, SEARCH_W, SEARCH_H);
        if (inSearch) {
            stopEditing(true);
            search.method_25365(true);
            clickField(search, mx, my, SEARCH_X + 6, mid(SEARCH_Y, SEARCH_H), button);
            return true;
        }
        // Any click outside the search box takes focus away from it.
        search.method_25365(false);

        // The mail page gets the remaining clicks before the null-card check, so it works with no
        // card loaded.
        if (tab == 4) { mail.click(mx, my); return true; }

        if (card == null) return true;

        if (tab == 0) {
            // Plate 0 opens the mail page, plate 1 the Guilds screen and plate 2 the market, the
            // last only when the command exists.
            if (overSlot(mx, my, MAIL_SLOT)) { setTab(4); return true; }
            if (overSlot(mx, my, GUILD_SLOT)) {
                openGuilds();
                return true;
            }
            if (marketAvailable() && overSlot(mx, my, CART_SLOT)) { openMarket(); return true; }
        }
        // picks is cleared so the picker shows loading until poll() sees a new favorites stamp.
        if (tab == 1 && self() && in(mx, my, FBTN_X, FBTN_Y, FBTN_W, FBTN_H)) {
            stopEditing(true);
            pickerOpen = true;
            picks = null;
            ClientPlayNetworking.send(new TcPackets.RequestFavorites());
            return true;
        }
        if (tab == 2) {
            clickAbout(mx, my, button);
            return true;
        }
        // Clicked on nothing: close the editor, saving it.
        stopEditing(true);
        return true;
    }

    /**
     * Clicks inside the active editor go to its field; otherwise clicks on the owner's rows start
     * an edit or toggle the Discord visibility.
     */
    private void clickAbout(double mx, double my, int button) {
        // Clicks inside the field being edited go to that field.
        if (editing == Edit.BIO && in(mx, my, BIO_X + 10, BIO_Y + BIO_CHIP_H + 10, BIO_W - 20, 16)) {
            clickField(bioField, mx, my, BIO_X + 10, BIO_Y + BIO_CHIP_H + 10, button);
            return;
        }
        if (editing == Edit.DISCORD && in(mx, my, A_VAL_X, A_Y0 + A_STEP, A_VAL_W, A_H)) {
            clickField(discordField, mx, my, A_VAL_X, mid(A_Y0 + A_STEP, A_H), button);
            return;
        }
        if (editing == Edit.DAY || editing == Edit.MONTH) {
            // The birthday hit area is 124 units wide from A_VAL_X - 4; left of A_VAL_X + 44
            // focuses the day field, to the right the month field.
            if (in(mx, my, A_VAL_X - 4, A_Y0, 124, A_H)) {
                if (mx < A_VAL_X + 44) { focusEdit(Edit.DAY); clickField(dayField, mx, my, A_VAL_X, mid(A_Y0, A_H), button); }
                else { focusEdit(Edit.MONTH); clickField(monthField, mx, my, A_VAL_X + 52, mid(A_Y0, A_H), button); }
                return;
            }
        }

        // Other players' cards cannot be edited; the click only closes the editor.
        if (!self()) { stopEditing(true); return; }

        if (in(mx, my, A_X, A_Y0, A_W, A_H)) startEditing(Edit.DAY);
        else if (in(mx, my, A_X, A_Y0 + A_STEP, A_W, A_H)) startEditing(Edit.DISCORD);
        else if (in(mx, my, A_X, A_Y0 + 2 * A_STEP, A_W, A_H)) {
            // The toggle sends the opposite of the card's current visibility and keeps the other
            // values.
            stopEditing(true);
            sendAbout(card.discord(), !card.discordPublic(), card.birthDay(), card.birthMonth());
        } else if (in(mx, my, BIO_X, BIO_Y, BIO_W, BIO_H)) startEditing(Edit.BIO);
        else stopEditing(true);
    }

    /**
     * CLOSE and clicks outside the window work even while the list is loading; everything after
     * them needs picks.
     */
    private void clickPicker(double mx, double my) {
        // CLOSE or a click outside the window closes the picker.
        if (in(mx, my, CLOSE_X, CLOSE_Y, CLOSE_W, CLOSE_H)) { pickerOpen = false; return; }
        if (!in(mx, my, PK_X, PK_Y, PK_W, PK_H)) { pickerOpen = false; return; }
        if (picks == null) return;
        if (in(mx, my, REMOVE_X, REMOVE_Y, REMOVE_W, REMOVE_H)) {
            // TcPackets.NONE as the id clears the favorite.
            ClientPlayNetworking.send(new TcPackets.SetFavorite(++seq, TcPackets.NONE));
            pickerOpen = false;
            return;
        }
        int n = picks.pages().size();
        // The left part of the header steps back and the right part steps forward, both wrapping;
        // with 4 pages, back from page 0 gives 3.
        if (in(mx, my, PK_X, PK_Y + 4, 140, 30)) { pickPage = (pickPage + n - 1) % n; return; }
        if (in(mx, my, PK_X + 260, PK_Y + 4, 150, 30)) { pickPage = (pickPage + 1) % n; return; }
        TcPackets.Page pg = picks.pages().get(Math.max(0, Math.min(pickPage, n - 1)));
        for (int i = 0; i < pg.mons().size() && i < PK_COLS * PK_ROWS; i++) {
            int col = i / PK_ROWS, row = i % PK_ROWS;
            if (in(mx, my, PK_LIST_X + col * (PK_CELL_W + 8), PK_LIST_Y + row * PK_CELL_H, PK_CELL_W, PK_CELL_H - 2)) {
                ClientPlayNetworking.send(new TcPackets.SetFavorite(++seq, pg.mons().get(i).id()));
                pickerOpen = false;
                return;
            }
        }
    }

    /**
     * Scrolling goes to the mail page first. With the picker open, scrolling down (negative) moves
     * to the next page; the double modulo keeps the index positive, so up from page 0 of 4 gives
     * 3.
     */
    @Override
    public boolean method_25401(double x, double y, double horizontal, double vertical) {
        if (!supported) return false;
        if (tab == 4 && mail.scroll(vertical)) return true;
        if (pickerOpen && picks != null && !picks.pages().isEmpty()) {
            int n = picks.pages().size();
            pickPage = ((pickPage + (vertical < 0 ? 1 : -1)) % n + n) % n;
            return true;
        }
        return super.method_25401(x, y, horizontal, vertical);
    }

    /**
     * Drag movement is converted from pixels to units and turned into yaw at 0.025 radians per
     * unit.
     */
    @Override
    public boolean method_25403(double x, double y, int button, double dx, double dy) {
        if (dragging) {
            dragYaw += (float) (dx / scale * 0.025);
            return true;
        }
        return super.method_25403(x, y, button, dx, dy);
    }

    /**
     * Releasing any button ends a model drag.
     */
    @Override
    public boolean method_25406(double x, double y, int button) {
        dragging = false;
        return super.method_25406(x, y, button);
    }

    /**
     * Key handling: the picker takes every key and closes only on Esc. Then come the mail page
     * (when search is unfocused), the active editor and the search box, in that order.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!supported) return super.method_25404(keyCode, scanCode, modifiers);
        if (pickerOpen) {
            if (keyCode == 256) pickerOpen = false; // Esc
            return true;
        }
        // The mail page takes the keys it wants while the search isn't focused.
        if (tab == 4 && !search.method_25370() && mail.key(keyCode, scanCode, modifiers)) return true;
        if (editing != Edit.NONE) {
            boolean enter = keyCode == 257 || keyCode == 335; // Enter, keypad Enter
            // Enter in the day field moves on to the month rather than saving.
            if (enter && editing == Edit.DAY) { focusEdit(Edit.MONTH); return true; }
            // Tab switches between day and month.
            if (keyCode == 258 && (editing == Edit.DAY || editing == Edit.MONTH)) {
                focusEdit(editing == Edit.DAY ? Edit.MONTH : Edit.DAY);
                return true;
            }
            if (enter) { stopEditing(true); return true; }
            if (keyCode == 256) { stopEditing(false); return true; }
            // editing is not NONE here, so fieldFor returns a field.
            fieldFor(editing).method_25404(keyCode, scanCode, modifiers);
            return true;
        }
        if (search.method_25370()) {
            if (keyCode == 256) {
                search.method_25365(false);
                return true;
            }
            // Enter completes to the first suggestion before searching.
            if (keyCode == 257 && !suggestions.isEmpty()
                    && !search.method_1882().equalsIgnoreCase(suggestions.get(0))) {
                // Enter takes the first suggestion when the text differs from it, ignoring case;
                // if the text already equals it, Enter goes to the field as usual.
                search.method_1852(suggestions.get(0));
                lastText = search.method_1882().trim();
                send(lastText);
                return true;
            }
            search.method_25404(keyCode, scanCode, modifiers);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go to the same targets as keys, in the same order, except that the mail
     * page comes after search and the editors.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!supported) return false;
        if (pickerOpen) return true;
        if (editing != Edit.NONE) return fieldFor(editing).method_25400(chr, modifiers);
        if (search.method_25370()) return search.method_25400(chr, modifiers);
        if (tab == 4 && mail.charTyped(chr)) return true;
        return super.method_25400(chr, modifiers);
    }

    /**
     * Returns false for every call.
     */
    @Override
    public boolean method_25421() {
        return false;
    }
}
