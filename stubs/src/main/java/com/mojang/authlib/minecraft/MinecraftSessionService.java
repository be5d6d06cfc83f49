// Stand-in for authlib's interface: only what Syrifen+ calls, plus the stand-in's own service.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.exceptions.AuthenticationException;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The session service: announces that a profile joins a server id. */
public interface MinecraftSessionService {

    void joinServer(UUID profileId, String authenticationToken, String serverId) throws AuthenticationException;

    /** The stand-in's service: records every join as "profileId serverId" and succeeds. */
    final class Recording implements MinecraftSessionService {
        public final List<String> joins = new CopyOnWriteArrayList<>();

        @Override
        public void joinServer(UUID profileId, String authenticationToken, String serverId) {
            joins.add(profileId + " " + serverId);
        }
    }
}
