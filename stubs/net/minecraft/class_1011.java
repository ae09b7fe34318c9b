/*
 * Host stand-in for Minecraft's NativeImage (intermediary class_1011): a decoded PNG's size.
 */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Keeps only the image's size, and close is empty, whereas the game's frees native memory.
 */
public class class_1011 implements AutoCloseable {
	private final int width, height;

	private class_1011(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static class_1011 method_4309(InputStream in) throws IOException {
		BufferedImage img = ImageIO.read(in);
		if (img == null) throw new IOException("Bad PNG");
		return new class_1011(img.getWidth(), img.getHeight());
	}

	public int method_4307() { return width; }

	public int method_4323() { return height; }

	@Override public void close() {
	}
}
