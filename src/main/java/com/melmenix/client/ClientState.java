/*
 * Static fields with a private constructor, so no instances exist. Each payload is paired with a
 * counter, and readers keep their own last-seen stamp. Stamps are compared only for equality, so
 * an int that wraps around still reads as a change.
 */
package com.melmenix.client;

import com.melmenix.net.TcPackets;

/**
 * Client cache of the last payloads from the server. Each stamp is bumped when its payload arrives, so pages can
 * tell a fresh reply by comparing stamps.
 */
public final class ClientState {
	public static TcPackets.CardData card;
	public static int cardStamp;
	public static TcPackets.FavoriteList favorites;
	public static int favStamp;
	public static TcPackets.MailBox mailBox;
	public static int mailStamp;
	private ClientState() {
	}
}
