/*
 * Reads a player's Cobblemon party and PC to build the favorite-picker packet, to find one of the
 * player's Pokémon by UUID, and to copy one into a stored Fav record. list() and find() take the
 * registry access from the player's server on every call. mon() and snapshot() share the species
 * and nick helpers, so packets and stored favorites describe a Pokémon the same way.
 */
package com.melmenix.server;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCBox;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.melmenix.net.TcPackets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_5455;

/**
 * Snapshot of the owner's Pokémon for the favorite picker: party first, then the
 * non-empty PC boxes. A favorite is stored as the literal Pokémon
 * (species+form+aspects+shiny+nick+level).
 */
final class TcFavorites {

    private TcFavorites() {}

    /**
     * Uses the full resource identifier as a string rather than a display name.
     */
    private static String species(Pokemon p) {
        return p.getSpecies().getResourceIdentifier().toString();
    }

    private static String nick(Pokemon p) {
        // A Pokémon without a nickname yields an empty string rather than null.
        return p.getNickname() == null ? "" : p.getNickname().getString();
    }

    private static TcPackets.Mon mon(Pokemon p) {
        return new TcPackets.Mon(p.getUuid(), species(p), p.getForm().getName(),
                p.getLevel(), p.getShiny(), nick(p));
    }

    static TcPackets.FavoriteList list(class_3222 player) {
        class_5455.class_6890 reg = player.method_5682().method_30611();
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player.method_5667(), reg);
        PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player.method_5667(), reg);
        List<TcPackets.Page> pages = new ArrayList<>();
        List<TcPackets.Mon> partyMons = new ArrayList<>();
        // Reads the six party slots and keeps only the filled ones, so the list is compacted and
        // slot positions are lost.
        for (int i = 0; i < 6; i++) {
            Pokemon p = party.get(i);
            if (p != null) partyMons.add(mon(p));
        }
        // Always added, even when empty, so the party stays the first page.
        pages.add(new TcPackets.Page("", partyMons));  // the party tab has no title
        int boxNo = 0;
        for (PCBox box : pc.getBoxes()) {
            // The count rises before the empty check, so the fallback title keeps the box's real
            // position: an unnamed third box is "#3" even when box two was skipped.
            boxNo++;
            List<TcPackets.Mon> mons = new ArrayList<>();
            // Reads slots 0 to 29 of each box; empty slots are skipped.
            for (int slot = 0; slot < 30; slot++) {
                Pokemon p = box.get(slot);
                if (p != null) mons.add(mon(p));
            }
            if (!mons.isEmpty()) {
                String title = box.getName() == null || box.getName().isBlank()
                        ? "#" + boxNo : box.getName();
                pages.add(new TcPackets.Page(title, mons));
            }
        }
        return new TcPackets.FavoriteList(pages);
    }

    /** Looks the owner's Pokémon up by UUID (party first, then PC) or null if it isn't his/hers. */
    static Pokemon find(class_3222 player, UUID uuid) {
        class_5455.class_6890 reg = player.method_5682().method_30611();
        Pokemon p = Cobblemon.INSTANCE.getStorage().getParty(player.method_5667(), reg).get(uuid);
        if (p != null) return p;
        // A match in the party wins; null comes back only when neither store holds the UUID.
        return Cobblemon.INSTANCE.getStorage().getPC(player.method_5667(), reg).get(uuid);
    }

    /** Stores the literal Pokémon as a favorite snapshot. */
    static TcStore.Fav snapshot(Pokemon p) {
        TcStore.Fav fav = new TcStore.Fav();
        fav.species = species(p);
        fav.form = p.getForm().getName();
        fav.shiny = p.getShiny();
        fav.nick = nick(p);
        fav.level = p.getLevel();
        // The aspects go into a new list, so the Fav does not share the Pokémon's collection.
        fav.aspects = new ArrayList<>(p.getAspects());
        return fav;
    }
}
