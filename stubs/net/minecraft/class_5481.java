/*
 * Host stand-in for Minecraft's OrderedText (intermediary class_5481): one laid-out line, kept as its
 * plain text.
 */
package net.minecraft;

public record class_5481(String text) {
}
