/*
 * Test helper: reads the store the server uses, for tests outside this package.
 */
package com.melmenix.server;

/**
 * Public so tests in other packages can reach this package's store, and each call asks
 * TcServer.store() afresh.
 */
public final class TcStoreAccess {
	private TcStoreAccess() {}

	public static boolean known(String name) throws Exception { return TcServer.store().findByName(name) != null; }

	public static void mail(java.util.UUID from, String fromName, java.util.UUID to, String text) throws Exception {
		TcServer.store().mailSend(from, fromName, to, text);
	}

	public static java.util.List<TcStore.MailMsg> inbox(java.util.UUID to) throws Exception {
		// The inbox is read with a limit of 100 letters.
		return TcServer.store().mailInbox(to, 100);
	}

	public static TcStore.Profile profile(String name) throws Exception {
		// An unknown name gives null from findByName, and that null is passed on to get unchanged.
		return TcServer.store().get(TcServer.store().findByName(name));
	}
}
