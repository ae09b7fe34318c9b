/*
 * Host stand-in for Fabric's PacketSender, handed to JOIN callbacks.
 */
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
