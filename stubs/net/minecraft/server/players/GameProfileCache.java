// Stand-in for Minecraft's GameProfileCache (not served here): the profiles of players seen.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class GameProfileCache {
    private final Map<String, GameProfile> profiles = new HashMap<>();

    public void add(GameProfile profile) {
        profiles.put(profile.getName(), profile);
    }

    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(profiles.get(name));
    }
}
