/*
 * Mod entry point: on initialization it registers the packets, then the server handlers, then the
 * command, always in that order.
 */
package com.melmenix;

import com.melmenix.net.TcPackets;
import com.melmenix.server.TcCommand;
import com.melmenix.server.TcServer;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MelmeNix implements ModInitializer {
	public static final String MOD_ID = "melmenix";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		TcPackets.register();
		TcServer.register();
		TcCommand.register();
	}
}
