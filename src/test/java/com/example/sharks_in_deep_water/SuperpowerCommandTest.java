/*
 * Exercises registration and the superpower command: what startup registers, the help text, and
 * add, remove and set for both powers. It covers their tags, scoreboard objectives and saved data,
 * the argument ranges, the permission rule for naming another player, and grants to offline
 * players that take effect at login.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.*;

import devhost.DevHost;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import org.junit.jupiter.api.Test;

class SuperpowerCommandTest extends DevHostTest {
    @Test
    void startRegistersTheGrimoireItsTabAndTheCommand() {
        Object grimoire = DevHost.REGISTRIES.getRegistered().get(ResourceLocation.parse("sharks_in_deep_water:grimoire"));
        var tab = (CreativeModeTab) DevHost.REGISTRIES.getRegistered().get(ResourceLocation.parse("sharks_in_deep_water:sharks_tab"));
        assertInstanceOf(GrimoireItem.class, grimoire);
        assertEquals("Sharks In Deep Water", tab.getDisplayName().getString());
        assertEquals(List.of(grimoire), tab.getDisplayItems());
        // Three key mappings, matching the three keys TimeKeeperClientHandler registers.
        assertEquals(3, DevHost.KEY_MAPPINGS.getMappings().size());
        assertEquals(1, DevHost.GUI_LAYERS.getLayers().size());
        // The bare command needs a subcommand.
        assertEquals(List.of("[error] Unknown or incomplete command: superpower"), run("/superpower"));
    }

    @Test
    void helpListsTheSevenUsageLines() {
        List<String> lines = run("/superpower help");
        assertEquals(7, lines.size());
        assertTrue(lines.stream().allMatch(l -> l.startsWith("/superpower ")));
    }

    @Test
    void addSoulPhantomTagsAndSavesOnce() {
        assertEquals(List.of("Soul Phantom power enabled for Dev!"), run("/superpower add soulphantom"));
        assertTrue(tags("Dev").containsAll(List.of("soul_phantom", "soul_phantom_has_power")));
        assertNotNull(host.server.getScoreboard().getObjective("souls"));
        // The power is also written to PowerSaveData, not only to the player's tags.
        assertTrue(PowerSaveData.get(host.server).hasPower(host.dev.getUUID(), "soul_phantom"));
        // A second add is refused. An unknown name fails the player lookup.
        assertEquals(List.of("[error] Dev already has Soul Phantom power!"), run("/superpower add soulphantom"));
        assertEquals(List.of("[error] Player not found!"), run("/superpower add soulphantom Nobody"));
    }

    @Test
    void addTimeKeeperStartsAt50UnlessAlreadySet() {
        run("/superpower add timekeeper");
        assertTrue(tags("Dev").containsAll(List.of("time_keeper", "tk_bossbar")));
        assertEquals(50, score("Dev", "freeze_pwr"));
        assertEquals(List.of("[error] Dev already has Time Keeper power!"), run("/superpower add timekeeper"));

        // An existing freeze_pwr score is kept instead of being reset to 50.
        run("join Steve", "/scoreboard players set Steve freeze_pwr 30", "/superpower add timekeeper Steve");
        assertEquals(30, score("Steve", "freeze_pwr"));
    }

    @Test
    void removeUndoesEachPower() {
        // At power 10, once the flag has synced, key 3 starts Personal Time, which runs Dev at
        // tickrate 1.
        run("/superpower add soulphantom", "/superpower set timekeeper 10", "tick 10", "key 3", "tick");
        assertEquals(1, tickrate("Dev"));

        assertEquals(List.of("Time Keeper power removed from Dev!"), run("/superpower remove timekeeper"));
        // Removal resets Dev's tickrate to 20 straight away.
        assertEquals(20, tickrate("Dev"));
        assertTrue(tags("Dev").stream().noneMatch(t -> List.of("time_keeper", "tk_bossbar", "personal_time_active").contains(t)));
        run("tick 300");  // the dropped personal-time timer leaves the tickrate alone
        assertEquals(20, tickrate("Dev"));

        // Removing Soul Phantom during a transformation strips every tag, including the
        // transformed one.
        run("/superpower transform", "tick", "/superpower remove soulphantom");
        assertEquals(List.of(), List.copyOf(tags("Dev")));
        // The cooldown set when the transformation ends is still running after removal.
        assertTrue(TransformationHandler.getCooldownRemaining(host.dev.getUUID()) > 0);
        assertEquals(List.of("[error] Dev doesn't have Soul Phantom power!"), run("/superpower remove soulphantom"));
        // Removing Time Keeper also cleared it from the saved data.
        assertFalse(PowerSaveData.get(host.server).hasPower(host.dev.getUUID(), "time_keeper"));
    }

    @Test
    void setGrantsThePowerAndStoresTheCount() {
        // set grants the power first if it is missing, then stores the count, so it prints two
        // messages.
        assertEquals(List.of("Soul Phantom power enabled for Dev!", "Souls set to 120 for Dev"), run("/superpower set soulphantom 120"));
        run("/superpower set timekeeper 70");
        PowerSaveData data = PowerSaveData.get(host.server);
        UUID dev = host.dev.getUUID();
        assertEquals(List.of(120, 70, 120, 70), List.of(score("Dev", "souls"), score("Dev", "freeze_pwr"), data.getSouls(dev), data.getFreezePwr(dev)));
        // The argument parser rejects values outside 0 to 200 for souls and 0 to 100 for freeze
        // power.
        assertEquals(List.of("[error] Integer must be from 0 to 200, found 201"), run("/superpower set soulphantom 201"));
        assertEquals(List.of("[error] Integer must be from 0 to 100, found -1"), run("/superpower set timekeeper -1"));
        // The rejected value leaves the earlier 70 in place.
        assertEquals(70, score("Dev", "freeze_pwr"));
    }

    @Test
    void namingAPlayerNeedsLevel2AndOfflinePlayersGetThePowerAtLogin() {
        run("join Steve");
        // Below permission level 2 the target argument isn't accepted, so the whole line is
        // reported as an unknown command. The same player can still grant the power to themselves.
        assertEquals(List.of("[error] Unknown or incomplete command: superpower add soulphantom Dev"),
                run("as Steve /superpower add soulphantom Dev"));
        assertFalse(tags("Dev").contains("soul_phantom"));
        run("as Steve /superpower add soulphantom");
        assertTrue(tags("Steve").contains("soul_phantom"));

        // Alex joins and leaves so the name is known while offline. The grants are confirmed now
        // and applied when Alex joins again.
        run("join Alex", "leave Alex");
        assertEquals(List.of("Time Keeper power enabled for Alex!", "Freeze Power set to 70 for Alex",
                        "Soul Phantom power enabled for Alex!", "Souls set to 33 for Alex"),
                run("/superpower set timekeeper 70 Alex", "/superpower set soulphantom 33 Alex"));
        run("join Alex");
        assertTrue(tags("Alex").containsAll(List.of("time_keeper", "soul_phantom")));
        assertEquals(List.of(70, 33), List.of(score("Alex", "freeze_pwr"), score("Alex", "souls")));
    }
}
