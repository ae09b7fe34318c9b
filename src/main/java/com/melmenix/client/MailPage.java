/*
 * Draws one of three views (list, reader, compose) into the host CardScreen each frame and
 * rebuilds the clickable Hit rectangles while drawing. Click input is then tested against those
 * rectangles, so draw must run before click for the hits to match what is on screen. Server data
 * arrives through ClientState.mailBox and is adopted in poll() only when its seq matches the
 * latest packet this page sent. Every request or action bumps seq, and the compose text lives in a
 * local buffer plus the To field.
 */
package com.melmenix.client;

import com.melmenix.net.TcPackets;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_5481;

/**
 * The mail page of the card screen: the inbox list, a message reader and a compose form. With a moderation target
 * it shows that player's inbox instead, where messages can only be read and deleted.
 */
final class MailPage {

	/**
	 * Layout in host UI units: rows start at y 88 with a 36 step and a 32 height, leaving 4px
	 * gaps. The seventh row ends at 88 + 6*36 + 32 = 336.
	 */
	private static final int X = 20, W = 597, TOP = 56, BAR_H = 24;
	private static final int ROW_Y0 = 88, ROW_H = 32, ROW_STEP = 36;
	/**
	 * MAX_TEXT caps the body both for typing, in appendChar, and for the paste loop.
	 */
	private static final int VISIBLE = 7, MAX_TEXT = 500;

	private static final int WHITE = 0xFFE8ECF3, MUTED = 0xFF8D97A8, GREEN = 0xFF5FC45E, RED = 0xFFE8656A;
	private static final int SLATE = 0xFF334052, SLATE_HI = 0xFF45556C; // button fill + hover shade
	private static final int UNREAD = 0xFF3B4C66, BLUE = 0xFF0059BF, DANGER = 0xFFB5424A;        // row tint / accent / delete

	private enum View { LIST, READ, COMPOSE }
	private record Hit(int x, int y, int w, int h, Runnable action) {}
	private final CardScreen host;
	/**
	 * Hits are added in draw order, so later entries sit on top, and click() scans them backwards.
	 */
	private final List<Hit> hits = new ArrayList<>();
	private final class_342 toField;
	private final StringBuilder text = new StringBuilder();
	private View view = View.LIST;
	private TcPackets.MailBox box;
	private TcPackets.MailEntry reading;
	private String modNick = "";

	/**
	 * seq is the id of the newest packet sent, seenStamp is the last ClientState.mailStamp
	 * handled, and scroll is the index of the first visible list row.
	 */
	private int seq, seenStamp, scroll;

	private boolean toFocused; // whether the To field has focus (otherwise the body does)
	private boolean pendingSend;       // armed when send fires - an ok result then resets the form, a refusal keeps it open to fix

	private String flash = "";
	private boolean flashOk;
	private long flashAt;

	MailPage(CardScreen host) {
		this.host = host;
		toField = new class_342(class_310.method_1551().field_1772, 0, 0, 100, 12, class_2561.method_43473());
		toField.method_1880(16);
		toField.method_1858(false);
		toField.method_47404(class_2561.method_43471("melmenix.mail.to").method_27692(class_124.field_1063));
		seenStamp = ClientState.mailStamp; // ignore mail that arrived before this page existed
	}

	/** Opens the list view and requests the mail box.
	 * @param mod the moderated player's nick, or "" / null for the player's own inbox */
	void open(String mod) {
		// A null is stored as "" so that moderating() can always call isEmpty.
		modNick = mod == null ? "" : mod;
		// box is not cleared here, so a previously loaded box stays drawn until a matching reply
		// is adopted.
		view = View.LIST; reading = null; scroll = 0;
		request();
	}

	private void request() { ClientPlayNetworking.send(new TcPackets.RequestMail(++seq, modNick)); } // seq keeps the replies apart

	private void act(String type, String a, String b) {
		ClientPlayNetworking.send(new TcPackets.MailAction(++seq, type, a, b));
	}

	/** A moderation session is open - the page is read-only. */
	boolean moderating() { return !modNick.isEmpty(); }

	/** Unread count for the badge: the own box's count once loaded, otherwise the given card count. */
	int unread(int cardUnread) { return box != null && !box.mod() ? box.unread() : cardUnread; }

	/** Adopts a fresh mail box reply; a cheap stamp compare when nothing new arrived. */
	void poll() {
		if (ClientState.mailStamp == seenStamp) return;
		// The stamp is consumed before the seq check, so a rejected reply is never looked at
		// again.
		seenStamp = ClientState.mailStamp;
		TcPackets.MailBox mb = ClientState.mailBox;
		// Example: after act() sends seq 5, a late reply carrying seq 4 is dropped.
		if (mb == null || mb.seq() != seq) return;        // stale or unrelated reply
		box = mb;
		if (!mb.message().isEmpty()) {
			flash = mb.message();
			flashOk = mb.ok();
			flashAt = System.currentTimeMillis();
		}
		// Reset the send form ONLY on an accepted send - a refusal keeps the message
		// in the form so it can be corrected.
		if (pendingSend && mb.ok()) {
			view = View.LIST; text.setLength(0); toField.method_1852("");
		}
		// Cleared on every adopted reply, so a refusal disarms the send and the next reply cannot
		// reset the form.
		pendingSend = false;
		// Re-find the open message in the fresh box; if it is gone, close the reader.
		if (reading != null) {
			TcPackets.MailEntry fresh = null;
			// The loop has no break, so the last entry with a matching id wins.
			for (TcPackets.MailEntry e : mb.items()) if (e.id().equals(reading.id())) fresh = e;
			if (fresh == null) { reading = null; if (view == View.READ) view = View.LIST; }
			else reading = fresh;
		}
	}

	// --- chrome + helpers ------------------------------------------------------

	private void btn(class_332 c, int mx, int my, Object label, int x, int y, int w, int h,
					 boolean enabled, int color, Runnable action) {
		boolean hover = enabled && host.in(mx, my, x, y, w, h);
		// Disabled buttons get a fixed grey. On hover, slate buttons lighten to SLATE_HI and every
		// other colour turns bright blue.
		host.roundRect(c, x, y, w, h, 3, !enabled ? 0xFF2B3340 : hover ? (color == SLATE ? SLATE_HI : 0xFF2F8BE8) : color);
		host.text(c, label, x + w / 2.0F - host.tw(label) / 2.0F, host.rowMid(y, h), enabled ? WHITE : MUTED, false);
		// Only enabled buttons register a hit, so disabled ones ignore clicks.
		if (enabled) hits.add(new Hit(x, y, w, h, action));
	}

	private static String stamp(long ms) {
		// Date and time use the SHORT localized style in the system time zone, with the locale
		// taken from CardScreen.
		Locale loc = CardScreen.currentLocale();
		return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(loc)
			.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()));
	}

	// --- render ----------------------------------------------------------------

	void draw(class_332 c, int mx, int my) {
		hits.clear();
		float scale = host.scale;
		// The notice is shown only while it is non-empty and less than 6000 ms old, and it expires
		// on its own with no reset.
		if (!flash.isEmpty() && System.currentTimeMillis() - flashAt < 6000) {
			// Notice line above the page, shown for six seconds.
			host.text(c, flash, host.vcenter() - host.tw(flash) / 2.0F, -16.0F / scale, flashOk ? GREEN : RED, true);
		}
		if (box == null) {
			class_2561 loading = class_2561.method_43471("melmenix.loading");
			host.text(c, loading, host.vcenter() - host.tw(loading) / 2.0F, 180, MUTED, true);
			return;
		}
		switch (view) {
			case LIST -> drawList(c, mx, my);
			case READ -> drawRead(c, mx, my);
			case COMPOSE -> drawCompose(c, mx, my);
		}
	}

	private void drawList(class_332 c, int mx, int my) {
		// Header row: moderation banner, or the compose button and the open/closed toggle.
		if (box.mod()) {
			host.text(c, class_2561.method_43469("melmenix.mail.mod.title", box.owner()),
				X + 4, host.rowMid(TOP, BAR_H), 0xFFF2C230, true);
		} else {
			btn(c, mx, my, class_2561.method_43471("melmenix.mail.new"), X, TOP, 170, BAR_H, true, BLUE, () -> startCompose(""));
			class_2561 sw = class_2561.method_43471(box.closed() ? "melmenix.mail.box.closed" : "melmenix.mail.box.open");
			// The toggle sends "1" to close an open box and "0" to reopen it. The label changes
			// only after the reply updates box.closed().
			btn(c, mx, my, sw, X + 178, TOP, 260, BAR_H, true, box.closed() ? DANGER : SLATE, () -> act("closed", box.closed() ? "0" : "1", ""));
			if (box.unread() > 0) {
				class_2561 n = class_2561.method_43469("melmenix.mail.unread", box.unread());
				host.text(c, n, X + W - host.tw(n), host.rowMid(TOP, BAR_H), WHITE, true);
			}
		}
		List<TcPackets.MailEntry> items = box.items();
		if (items.isEmpty()) {
			class_2561 empty = class_2561.method_43471("melmenix.mail.empty");
			host.text(c, empty, host.vcenter() - host.tw(empty) / 2.0F, 200, MUTED, true);
			return;
		}
		// Clamping happens here rather than in scroll(), so wheel input may overshoot between
		// frames. Example: 10 items allow a scroll of at most 3, so a scroll of 5 becomes 3, and
		// with 4 items it becomes 0.
		scroll = Math.max(0, Math.min(scroll, Math.max(0, items.size() - VISIBLE)));
		for (int i = 0; i < VISIBLE && i + scroll < items.size(); i++) {
			TcPackets.MailEntry e = items.get(i + scroll);
			int y = ROW_Y0 + i * ROW_STEP;
			boolean hover = host.in(mx, my, X, y, W, ROW_H);
			// Unread rows get a tinted panel and a blue dot.
			host.roundRect(c, X, y, W, ROW_H, 3, hover ? SLATE_HI : e.read() ? SLATE : UNREAD);
			if (!e.read()) host.roundRect(c, X + 8, y + ROW_H / 2 - 3, 6, 6, 2, BLUE);
			// Sender, date and a one-line preview.
			host.text(c, host.fit(e.fromName(), 120), X + 22, host.rowMid(y, ROW_H), e.read() ? MUTED : WHITE, !e.read());
			String date = stamp(e.sentAt());
			host.text(c, date, X + W - 8 - host.tw(date), host.rowMid(y, ROW_H), MUTED, false);
			String preview = e.text().replace('\n', ' ');
			// The preview starts at X + 152 and is trimmed so that it ends 12px before the
			// right-aligned date.
			host.text(c, host.fit(preview, W - 160 - host.tw(date) - 12), X + 152, host.rowMid(y, ROW_H),
				e.read() ? MUTED : WHITE, false);
			hits.add(new Hit(X, y, W, ROW_H, () -> openMessage(e)));
		}
		if (items.size() > VISIBLE) {
			// Position hint while the list scrolls.
			String pos = (scroll + 1) + "-" + Math.min(items.size(), scroll + VISIBLE) + " / " + items.size();
			host.text(c, pos, X + W - host.tw(pos), ROW_Y0 + VISIBLE * ROW_STEP + 12, MUTED, false);
		}
	}

	private void openMessage(TcPackets.MailEntry e) {
		reading = e;
		view = View.READ;
		// reading keeps the old read flag until poll() swaps in the fresh entry from the next
		// adopted box.
		if (!e.read() && !moderating()) act("read", e.id(), ""); // mark read; moderation views never mutate this way
	}

	private void drawRead(class_332 c, int mx, int my) {
		TcPackets.MailEntry e = reading;
		// Covers a message that vanished between frames: the page falls back to the list instead
		// of drawing nothing.
		if (e == null) { view = View.LIST; return; }
		btn(c, mx, my, class_2561.method_43471("melmenix.mail.back"), X, TOP, 110, BAR_H, true, SLATE, () -> view = View.LIST);
		if (box.mod()) {
			// Moderation view: delete only; the reply brings the refreshed box.
			btn(c, mx, my, class_2561.method_43471("melmenix.mail.delete"), X + 118, TOP, 160, BAR_H, true, DANGER, () -> {
				// The moderated nick rides along, so the reply to the delete is that player's
				// refreshed box with the verdict (a second request would fall to the packet throttle).
				act("admin_delete", e.id(), modNick);
				view = View.LIST;
			});
		} else {
			btn(c, mx, my, class_2561.method_43471("melmenix.mail.reply"), X + 118, TOP, 150, BAR_H, true, BLUE,
				() -> startCompose(e.fromName()));
			btn(c, mx, my, class_2561.method_43471("melmenix.mail.delete"), X + 276, TOP, 120, BAR_H, true, DANGER,
				() -> { act("delete", e.id(), ""); view = View.LIST; });
		}
		class_2561 from = class_2561.method_43469("melmenix.mail.from", e.fromName());
		host.text(c, from, X + 4, TOP + BAR_H + 10, WHITE, true);
		String when = stamp(e.sentAt());
		host.text(c, when, X + W - host.tw(when), TOP + BAR_H + 10, MUTED, false);
		host.roundRect(c, X, TOP + BAR_H + 28, W, 264, 4, SLATE);
		drawWrapped(c, e.text(), X + 10, TOP + BAR_H + 38, W - 20, false);
	}

	private void drawCompose(class_332 c, int mx, int my) {
		host.text(c, class_2561.method_43471("melmenix.mail.to"), X + 4, host.rowMid(TOP, BAR_H), WHITE, true);
		// The To field box sits 70 units right of the label and is 300 wide. The text inside is
		// inset 8 on each side.
		int fx = X + 70, fw = 300;
		host.roundRect(c, fx, TOP, fw, BAR_H, 3, SLATE);
		host.renderField(c, toField, fx + 8, host.rowMid(TOP, BAR_H), fw - 16);
		hits.add(new Hit(fx, TOP, fw, BAR_H, () -> { toFocused = true; toField.method_25365(true); }));
		host.roundRect(c, X, TOP + BAR_H + 10, W, 242, 4, SLATE);
		// The body area and the field do not overlap, and the body ends at TOP + 276, above the
		// buttons at TOP + 284.
		hits.add(new Hit(X, TOP + BAR_H + 10, W, 242, () -> { toFocused = false; toField.method_25365(false); }));
		drawWrapped(c, text.toString(), X + 10, TOP + BAR_H + 20, W - 20, !toFocused);
		String count = text.length() + "/" + MAX_TEXT; // counter reads red at the cap
		host.text(c, count, X + W - 8 - host.tw(count), TOP + BAR_H + 236, text.length() >= MAX_TEXT ? RED : MUTED, false);
		// The hint shares its position with the caret: it shows only when the body is empty and
		// holds focus.
		if (text.length() == 0 && !toFocused) host.text(c, class_2561.method_43471("melmenix.mail.hint"), X + 10, TOP + BAR_H + 20, MUTED, false);
		btn(c, mx, my, class_2561.method_43471("melmenix.mail.send"), X, TOP + 284, 150, 28, true, BLUE, this::send);
		btn(c, mx, my, class_2561.method_43471("melmenix.mail.cancel"), X + 158, TOP + 284, 150, 28, true, SLATE,
			() -> view = View.LIST);
	}

	private void drawWrapped(class_332 c, String s, int x, int y, int width, boolean caret) {
		// A blinking caret while the body holds focus (500ms on / 500ms off).
		String shown = caret && System.currentTimeMillis() / 500 % 2 == 0 ? s + "_" : s;
		float ly = y;
		// Wrap width is in scaled pixels and each row steps 12 / scale, so placement stays in host
		// units. Example: at scale 2, a 577 width wraps at 1154.
		for (class_5481 line : host.font.method_1728(class_2561.method_43470(shown), Math.round(width * host.scale))) {
			host.text(c, line, x, ly, WHITE, false);
			ly += 12.0F / host.scale; // 12 UI px per row
		}
	}

	// --- actions ---------------------------------------------------------------

	private void startCompose(String to) {
		view = View.COMPOSE;
		text.setLength(0);
		toField.method_1852(to);
		// A blank recipient (new message) focuses the To field. A reply with a prefilled name
		// focuses the body instead.
		toFocused = to.isEmpty();
		toField.method_25365(to.isEmpty());
	}

	private void send() {
		String to = toField.method_1882().trim();
		String body = text.toString().trim();
		// Empty checks run locally and return before any packet is sent, so seq and pendingSend
		// stay unchanged.
		if (to.isEmpty()) { flash = class_2561.method_43471("melmenix.mail.err.to").getString(); flashOk = false; flashAt = System.currentTimeMillis(); return; }
		if (body.isEmpty()) { flash = class_2561.method_43471("melmenix.mail.err.text").getString(); flashOk = false; flashAt = System.currentTimeMillis(); return; }
		pendingSend = true;
		act("send", to, body); // the verdict arrives with the next mail box reply; the form resets on acceptance only
	}

	// --- input -----------------------------------------------------------------

	boolean click(double mx, double my) {
		// The backward scan lets the most recently drawn rectangle take an overlapping click.
		for (int i = hits.size() - 1; i >= 0; i--) {
			Hit h = hits.get(i);
			if (mx >= h.x() && mx < h.x() + h.w() && my >= h.y() && my < h.y() + h.h()) {
				h.action().run();
				return true; // topmost hit takes the click
			}
		}
		return false;
	}

	boolean scroll(double vertical) {
		if (view != View.LIST || box == null) return false;
		// A negative vertical (wheel down) moves one row further down the list, with no bounds
		// check here.
		scroll += vertical < 0 ? 1 : -1;
		return true;
	}

	boolean key(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256 /* ESC */ && view != View.LIST) {
			// Back to the list first.
			view = View.LIST; toField.method_25365(false); return true;
		}
		if (view != View.COMPOSE) return false;
		if (keyCode == 258 /* TAB */) {
			toFocused = !toFocused;
			toField.method_25365(toFocused);
			return true;
		}
		if (toFocused) {
			// 257 and 335 are GLFW's Enter and keypad Enter. Either one moves focus to the body
			// instead of submitting.
			if (keyCode == 257 /* ENTER */ || keyCode == 335) { toFocused = false; toField.method_25365(false); return true; }
			toField.method_25404(keyCode, scanCode, modifiers);
			return true;
		}
		// Body editing.
		if (keyCode == 259 /* BACKSPACE */) {
			if (text.length() > 0) text.setLength(text.length() - 1);
			return true;
		}
		// 86 is GLFW's V and 2 is its Control modifier bit. Pasted characters go through
		// appendChar, so they get the same filtering, and the loop stops at the cap.
		if (keyCode == 86 /* V */ && (modifiers & 2) != 0) {
			String clip = class_310.method_1551().field_1774.method_1460();
			for (int i = 0; i < clip.length() && text.length() < MAX_TEXT; i++) appendChar(clip.charAt(i));
			return true;
		}
		return true; // swallow everything else while composing
	}

	boolean charTyped(char chr) {
		if (view != View.COMPOSE) return false;
		// While the To field has focus, typed characters go to it with a modifier value of 0.
		if (toFocused) return toField.method_25400(chr, 0);
		appendChar(chr);
		return true;
	}

	private void appendChar(char c) {
		if (text.length() >= MAX_TEXT || c == 0xA7) return; // no section-sign formatting codes
		// Line breaks and tabs become spaces, so the body stays on one line apart from wrapping.
		// Any other ISO control character is then dropped.
		if (c == '\n' || c == '\r' || c == '\t') c = ' ';
		if (Character.isISOControl(c)) return;
		text.append(c);
	}

	/** True while the compose form is open. */
	boolean editing() { return view == View.COMPOSE; }
}
