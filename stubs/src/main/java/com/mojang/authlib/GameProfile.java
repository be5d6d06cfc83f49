// Stand-in for authlib's class: only what Syrifen+ calls.
package com.mojang.authlib;

import java.util.UUID;

/** A player's id and name. */
public record GameProfile(UUID id, String name) {
}
