/*
 * Keeps each player's powers, soul count and freeze power count, keyed by UUID, in one world save
 * entry stored in the overworld's data storage under FILE_NAME. load rebuilds the three maps from
 * three compound tags keyed by UUID strings, and save writes them back in the same shape. Every
 * mutator calls setDirty so the storage knows to write the entry again. applyPendingPowers replays
 * the stored powers onto a live player as entity tags and scoreboard scores.
 */
package com.example.sharks_in_deep_water;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class PowerSaveData extends SavedData {
    private static final String FILE_NAME = "sharks_powers";

    /**
     * removePower drops a player's set once it empties, and addPower never leaves one empty.
     */
    private final Map<UUID, Set<String>> playerPowers = new HashMap<>();
    /**
     * A missing UUID means no stored count; the getters then return null, not zero.
     */
    private final Map<UUID, Integer> playerSouls = new HashMap<>();
    private final Map<UUID, Integer> playerFreezePwr = new HashMap<>();

    /**
     * A missing section reads as an empty compound and gives an empty map. A key that is not in
     * UUID form makes UUID.fromString throw, which ends the whole load.
     */
    public static PowerSaveData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        PowerSaveData data = new PowerSaveData();
        CompoundTag powersTag = tag.getCompound("playerPowers");
        for (String key : powersTag.getAllKeys()) {
            UUID uuid = UUID.fromString(key);
            // An entry stored with any other element type reads back as an empty list, which gives
            // that player an empty power set.
            ListTag list = powersTag.getList(key, Tag.TAG_STRING);
            Set<String> powers = new HashSet<>();
            for (int i = 0; i < list.size(); i++) {
                powers.add(list.getString(i));
            }
            data.playerPowers.put(uuid, powers);
        }
        CompoundTag soulsTag = tag.getCompound("playerSouls");
        for (String key : soulsTag.getAllKeys()) {
            data.playerSouls.put(UUID.fromString(key), soulsTag.getInt(key));
        }
        CompoundTag fpTag = tag.getCompound("playerFreezePwr");
        for (String key : fpTag.getAllKeys()) {
            data.playerFreezePwr.put(UUID.fromString(key), fpTag.getInt(key));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        CompoundTag powersTag = new CompoundTag();
        for (Map.Entry<UUID, Set<String>> entry : playerPowers.entrySet()) {
            ListTag list = new ListTag();
            for (String power : entry.getValue()) {
                list.add(StringTag.valueOf(power));
            }
            powersTag.put(entry.getKey().toString(), list);
        }
        tag.put("playerPowers", powersTag);

        CompoundTag soulsTag = new CompoundTag();
        for (Map.Entry<UUID, Integer> entry : playerSouls.entrySet()) {
            soulsTag.putInt(entry.getKey().toString(), entry.getValue());
        }
        tag.put("playerSouls", soulsTag);

        CompoundTag fpTag = new CompoundTag();
        for (Map.Entry<UUID, Integer> entry : playerFreezePwr.entrySet()) {
            fpTag.putInt(entry.getKey().toString(), entry.getValue());
        }
        tag.put("playerFreezePwr", fpTag);

        return tag;
    }

    public void addPower(UUID uuid, String power) {
        // Adding a power the player already has leaves the set unchanged but still marks the data
        // dirty.
        playerPowers.computeIfAbsent(uuid, k -> new HashSet<>()).add(power);
        setDirty();
    }

    /**
     * Removing a power the player does not hold still clears that power's count and marks the data
     * dirty.
     */
    public void removePower(UUID uuid, String power) {
        Set<String> powers = playerPowers.get(uuid);
        if (powers != null) {
            powers.remove(power);
            if (powers.isEmpty()) playerPowers.remove(uuid);
        }
        // Removing a power also clears its stored count; the other power's count stays.
        if (power.equals("soul_phantom")) playerSouls.remove(uuid);
        if (power.equals("time_keeper")) playerFreezePwr.remove(uuid);
        setDirty();
    }

    public boolean hasPower(UUID uuid, String power) {
        Set<String> powers = playerPowers.get(uuid);
        return powers != null && powers.contains(power);
    }

    /**
     * Returns the stored set itself, so changes made through it skip setDirty. A player with no
     * powers gets an empty set instead of null.
     */
    public Set<String> getPowers(UUID uuid) {
        return playerPowers.getOrDefault(uuid, Collections.emptySet());
    }

    public void setSouls(UUID uuid, int souls) {
        playerSouls.put(uuid, souls);
        setDirty();
    }

    /**
     * Returns null when no value was ever set, so a caller can tell "never stored" apart from
     * zero.
     */
    public Integer getSouls(UUID uuid) {
        return playerSouls.get(uuid);
    }

    public void setFreezePwr(UUID uuid, int freezePwr) {
        playerFreezePwr.put(uuid, freezePwr);
        setDirty();
    }

    public Integer getFreezePwr(UUID uuid) {
        return playerFreezePwr.get(uuid);
    }

    /**
     * A power is skipped when the player already carries its tag, so a stored count is only
     * written when the tag is first restored. For example, stored {soul_phantom} with 37 souls on
     * a player without the tag creates the "souls" objective if it is missing, adds both tags and
     * sets the score to 37. Power names not listed in the switch have no effect.
     */
    public void applyPendingPowers(ServerPlayer player) {
        UUID uuid = player.getUUID();
        Set<String> powers = playerPowers.get(uuid);
        if (powers == null || powers.isEmpty()) return;

        Scoreboard sboard = player.getScoreboard();

        for (String power : powers) {
            switch (power) {
                case "soul_phantom" -> {
                    if (!player.getTags().contains("soul_phantom")) {
                        // The objective is created before the score is read back, so the lookup
                        // below finds it.
                        if (sboard.getObjective("souls") == null) {
                            sboard.addObjective("souls", ObjectiveCriteria.DUMMY,
                                    Component.literal("Souls"), ObjectiveCriteria.RenderType.INTEGER,
                                    true, null);
                        }
                        player.addTag("soul_phantom");
                        player.addTag("soul_phantom_has_power");
                        Integer souls = playerSouls.get(uuid);
                        if (souls != null) {
                            Objective obj = sboard.getObjective("souls");
                            if (obj != null) sboard.getOrCreatePlayerScore(player, obj).set(souls);
                        }
                    }
                }
                case "time_keeper" -> {
                    if (!player.getTags().contains("time_keeper")) {
                        if (sboard.getObjective("freeze_pwr") == null) {
                            sboard.addObjective("freeze_pwr", ObjectiveCriteria.DUMMY,
                                    Component.literal("Freeze Power"), ObjectiveCriteria.RenderType.INTEGER,
                                    true, null);
                        }
                        player.addTag("time_keeper");
                        player.addTag("tk_bossbar");
                        Integer fp = playerFreezePwr.get(uuid);
                        if (fp != null) {
                            Objective obj = sboard.getObjective("freeze_pwr");
                            if (obj != null) sboard.getOrCreatePlayerScore(player, obj).set(fp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the instance the storage already holds, or loads it from disk, or creates an empty
     * one. Because it always uses the overworld, all dimensions share one copy.
     */
    public static PowerSaveData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(PowerSaveData::new, PowerSaveData::load), FILE_NAME);
    }
}
