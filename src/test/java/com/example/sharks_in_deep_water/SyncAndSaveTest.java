/*
 * Checks how power state reaches the client and disk. It covers the periodic sync of flags, souls
 * and power into NetworkHandler's client fields, the resync after a restart, and the NBT round
 * trip of PowerSaveData.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class SyncAndSaveTest extends DevHostTest {
    @Test
    void everyTenthTickTheClientReadsBackFlagsSoulsAndPower() {
        run("/superpower set soulphantom 7", "/superpower set timekeeper 60", "/superpower transform");
        // No sync has happened yet, so the client flags are still 0.
        assertEquals(0, NetworkHandler.getFlags());
        // Ten ticks later all three flags and both counts have arrived, including the
        // transformation queued above.
        run("tick 10");
        assertEquals(NetworkHandler.FLAG_SOUL_PHANTOM | NetworkHandler.FLAG_TIME_KEEPER | NetworkHandler.FLAG_TRANSFORMED,
                NetworkHandler.getFlags());
        assertEquals(List.of(7, 60), List.of(NetworkHandler.getSoulsClient(), NetworkHandler.getFreezePwrClient()));
        assertTrue(NetworkHandler.hasPowerClient() && NetworkHandler.hasTKClient() && NetworkHandler.hasTransformedClient());
    }

    @Test
    void powersSurviveARestartAndAreSyncedAtLogin() {
        run("/superpower add timekeeper", "/superpower set soulphantom 42");
        // No tick has run since the add, so the client does not have the flag yet.
        assertFalse(NetworkHandler.hasTKClient());
        var before = host.dev;
        // restart creates a new player entity. Its tags come back from saved data, and the client
        // is synced at login without any ticks being run.
        run("restart");
        assertNotSame(before, entity("Dev"));
        assertTrue(tags("Dev").containsAll(List.of("time_keeper", "tk_bossbar", "soul_phantom", "soul_phantom_has_power")));
        assertTrue(NetworkHandler.hasTKClient());
        assertEquals(42, NetworkHandler.getSoulsClient());
    }

    @Test
    void saveAndLoadKeepAllThreeMaps() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        PowerSaveData data = new PowerSaveData();
        data.addPower(a, "soul_phantom");
        data.addPower(a, "time_keeper");
        data.setSouls(a, 5);
        data.setFreezePwr(b, 60);
        // Round trip through a fresh CompoundTag; null is passed as the second argument to both
        // calls.
        PowerSaveData loaded = PowerSaveData.load(data.save(new CompoundTag(), null), null);
        assertEquals(Set.of("soul_phantom", "time_keeper"), loaded.getPowers(a));
        assertEquals(5, loaded.getSouls(a));
        assertEquals(60, loaded.getFreezePwr(b));
        assertEquals(Set.of(), loaded.getPowers(b));
        // A UUID with only a freeze power gets an empty power set and no souls entry.
        assertNull(loaded.getSouls(b));
    }
}
