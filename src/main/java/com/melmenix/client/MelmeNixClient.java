/*
 * Wires server packets into ClientState and the card screen, and adds two ways to open a card:
 * shift-right-clicking another player and tabs on the inventory screen. Each packet handler moves
 * to the client thread with execute before touching shared state, and increments a matching
 * counter every time data arrives. Both the click path and the tabs depend on canSend for the
 * request packet, so they stay inactive when the server does not accept it.
 */
package com.melmenix.client;

import com.melmenix.net.TcPackets;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_490;

public class MelmeNixClient implements ClientModInitializer {
    /** Minimum time between two card opens triggered by clicking a player. */
    private static final long CLICK_COOLDOWN_MS = 500;
    /**
     * Static, so one cooldown is shared across all targets.
     */
    private static long lastClick = 0;

    @Override
    public void onInitializeClient() {
        // Server tells us to open the card.
        ClientPlayNetworking.registerGlobalReceiver(TcPackets.OpenCard.ID, (payload, ctx) -> {
            class_310 client = class_310.method_1551();
            // Opened on the client thread with the page and nick taken from the payload.
            client.execute(() -> client.method_1507(new CardScreen(payload.page(), payload.nick())));
        });

        // Server sends card data.
        ClientPlayNetworking.registerGlobalReceiver(TcPackets.CardData.ID, (payload, ctx) ->
                class_310.method_1551().execute(() -> {
                    ClientState.card = payload;
                    // Incremented after the payload is stored, so a changed stamp always comes
                    // with the new card already in place.
                    ClientState.cardStamp++;
                }));

        ClientPlayNetworking.registerGlobalReceiver(TcPackets.MailBox.ID, (payload, ctx) ->
                class_310.method_1551().execute(() -> {
                    ClientState.mailBox = payload;
                    ClientState.mailStamp++;
                }));

        ClientPlayNetworking.registerGlobalReceiver(TcPackets.FavoriteList.ID, (payload, ctx) ->
                class_310.method_1551().execute(() -> {
                    ClientState.favorites = payload;
                    ClientState.favStamp++;
                }));

        // Shift + right-click another player (empty hand) to view their card.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Every early exit returns field_5811; only a click that passes all checks returns
            // field_5812.
            if (!world.method_8608() || hand != class_1268.field_5808) return class_1269.field_5811;
            // The clicked entity must be a class_1657 other than the clicking player.
            if (!(entity instanceof class_1657 target) || target == player || target.method_7325()) return class_1269.field_5811;
            if (!player.method_5715() || !player.method_6047().method_7960() || player.method_7325()) return class_1269.field_5811;
            if (!ClientPlayNetworking.canSend(TcPackets.RequestCard.ID)) return class_1269.field_5811;
            long now = System.currentTimeMillis();
            // For example, clicks at 1000 ms and 1300 ms open one screen, and the second click
            // still returns field_5812 without reopening it.
            if (now - lastClick >= CLICK_COOLDOWN_MS) {
                lastClick = now;
                // The card is requested by the target's profile name.
                class_310.method_1551().method_1507(new CardScreen(target.method_7334().getName()));
            }
            return class_1269.field_5812;
        });

        // Card button only on the player's own inventory screen, and only if the
        // server has this mod installed (otherwise the button would do nothing).
        // Each tab draws its icon after the screen has rendered.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof class_490 inv)) return;
            if (!ClientPlayNetworking.canSend(TcPackets.RequestCard.ID)) return;

            // Slots are assigned in the order card, mail, guild, so the guild tab takes slot 2
            // when present.
            int slot = 0;
            List<CardButton> tabs = new ArrayList<>();
            tabs.add(CardButton.card(inv, slot++));
            tabs.add(CardButton.mail(inv, slot++));
            if (guildsInstalled()) tabs.add(CardButton.guild(inv, slot));

            // Added to the screen's button list so they take part in input handling, while their
            // icons are drawn separately after render.
            Screens.getButtons(screen).addAll(tabs);
            // Registered for each screen instance on every init, capturing that init's tabs list.
            ScreenEvents.afterRender(screen).register((scr, ctx, mouseX, mouseY, delta) -> {
                for (CardButton b : tabs) b.drawIcon(ctx, mouseX, mouseY);
            });
        });
    }

    /** True when the Guilds add-on's classes are present. */
    private static boolean guildsInstalled() {
        // Probes by class name only; a LinkageError also counts as not installed.
        try {
            Class.forName("com.guilds.client.GuildScreen");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
