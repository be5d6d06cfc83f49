// Stand-in for Fabric API's interface: only what Syrifen+ calls.
package net.fabricmc.fabric.api.networking.v1;

/** The side a connection event's packets go out through; Syrifen+ sends through the networking classes instead. */
public interface PacketSender {
}
