/*
 * Host stand-in for Fabric Loader: knows the game folder; the config folder is <game folder>/config.
 */
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();
	private volatile Path gameDir = Path.of(".");

	public static FabricLoader getInstance() { return INSTANCE; }

	/** Host side: where the game runs. */
	public void setGameDir(Path dir) { gameDir = dir; }

	public Path getGameDir() { return gameDir; }

	public Path getConfigDir() { return gameDir.resolve("config"); }
}
