// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PacketSender: handed to join listeners; this code sends through ClientPlayNetworking instead.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
