/*
 * Drives the Time Keeper abilities through client key presses and scrolls. It covers the bubble's
 * radius and cooldown, the beam's line of sight, Personal Time, power changes, the
 * power-to-tickrate tables, slowing frozen players, and unfreezing on a heavy hit or death. Most
 * tests start with timeKeeper so that the client is allowed to send.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class TimeKeeperTest extends DevHostTest {
    /** Dev is a Time Keeper at the given power, and the client knows it. */
    void timeKeeper(int power) {
        // Before the ten-tick sync, hasTKClient is false and the client drops every ability key
        // press.
        run("/superpower set timekeeper " + power, "tick 10");
    }

    @Test
    void timeBubbleFreezesTheSphereAroundDevThenCoolsDown() {
        timeKeeper(10);
        // Corner is inside the scan box but 4.1 blocks from Dev's body centre.
        run("spawn Near 2 0 1", "spawn Corner 2.9 1 2.9", "spawn Far 10 0 0");
        // Only Near is counted; Corner and Far keep tickrate 20.
        assertTrue(run("key 1", "tick").contains("[actionbar Dev] Time Bubble: 1 entities frozen"));
        assertTrue(tags("Near").contains("time_frozen"));
        assertEquals(List.of(1, 20, 20, 20), List.of(tickrate("Near"), tickrate("Corner"), tickrate("Far"), tickrate("Dev")));
        // 50 ms, one tick, is already gone from the 20 s client cooldown.
        assertEquals(20_000 - 50, TimeKeeperClientHandler.getTimeBubbleCooldownRemaining());

        assertTrue(run("key 1", "tick 397").stream().noneMatch(l -> l.contains("Time Bubble")));  // refused by the client
        assertFalse(TimeKeeperClientHandler.isTimeBubbleReady());
        run("tick");
        assertTrue(TimeKeeperClientHandler.isTimeBubbleReady());
        assertTrue(run("tick", "spawn Next 0 0 2", "key 1", "tick").contains("[actionbar Dev] Time Bubble: 2 entities frozen"));
    }

    @Test
    void timeBeamFreezesTheNearestEntityInLineOfSight() {
        timeKeeper(10);
        // Yaw -90 faces along +x. Front blocks the line before Behind, and Aside is off the line.
        run("spawn Behind 8 0 0", "spawn Front 4 0 0", "spawn Aside 4 0 3", "look -90 0", "key 2", "tick");
        assertEquals(List.of(1, 20, 20), List.of(tickrate("Front"), tickrate("Behind"), tickrate("Aside")));
        // The beam's freeze ends 40 ticks after the hit.
        run("tick 39");
        assertTrue(tags("Front").contains("time_frozen"));
        run("tick");
        assertFalse(tags("Front").contains("time_frozen"));
        assertEquals(20, tickrate("Front"));
    }

    @ParameterizedTest
    @ValueSource(ints = {1, 2})
    void aTaggedTimeKeepersFirstBubbleOrBeamRunsAtTheStartingPower(int key) {
        // Dev gets only the tag and no freeze_pwr score, while Steve's add creates the objective.
        // The Mob's rate of 20 is the table value for the starting power of 50.
        run("join Steve 9 0 9", "/superpower add timekeeper Steve", "/tag Dev add time_keeper", "tick 10");
        run("spawn Mob 2 0 0", "look -90 0", "key " + key, "tick");
        assertEquals(20, tickrate("Mob"));
    }

    @Test
    void powerUpWorksForAPlayerWhoIsNoOperator() {
        run("join Steve 9 0 9", "/superpower add timekeeper Steve");
        // The payload is delivered directly for Steve, who is no operator. One tick later it
        // raises Steve's power from 50 to 60.
        PayloadRegistrar.send(new NetworkHandler.AbilityTriggerPayload(NetworkHandler.AbilityTriggerPayload.ABILITY_POWER_UP), (Player) entity("Steve"));
        run("tick");
        assertEquals(60, score("Steve", "freeze_pwr"));
    }

    @Test
    void personalTimeRunsDevAtItsTickrateThenEnds() {
        timeKeeper(100);
        // At power 100, Personal Time runs Dev at tickrate 45.
        assertEquals(List.of("[actionbar Dev] Personal Time: 100"), run("key 3", "tick"));
        assertTrue(tags("Dev").contains("personal_time_active"));
        assertEquals(45, tickrate("Dev"));
        assertEquals(35_000 - 50, TimeKeeperClientHandler.getPersonalTimeCooldownRemaining());
        // Personal Time lasts 300 ticks.
        run("tick 299");
        assertTrue(tags("Dev").contains("personal_time_active"));
        run("tick");
        assertFalse(tags("Dev").contains("personal_time_active"));
        assertEquals(20, tickrate("Dev"));
    }

    @Test
    void scrollingChangesThePowerWithinZeroToHundred() {
        timeKeeper(95);
        // Steps are 10 and clamp to the range: 95 up gives 100, two steps down give 80, and 5 down
        // gives 0.
        run("scroll up", "tick");
        assertEquals(100, score("Dev", "freeze_pwr"));
        run("scroll down", "tick", "scroll down", "tick");
        assertEquals(80, score("Dev", "freeze_pwr"));
        run("/superpower set timekeeper 5", "scroll down", "tick");
        assertEquals(0, score("Dev", "freeze_pwr"));
    }

    @ParameterizedTest
    @CsvSource({"0, 0, 0", "10, 1, 1", "11, 3, 3", "50, 20, 20", "51, 24, 25", "100, 40, 45"})
    void tickratesFollowThePowerTables(int power, int freezeRate, int personalRate) {
        timeKeeper(power);
        run("spawn Mob 1 0 0", "key 1", "key 3", "tick");
        assertEquals(List.of(freezeRate, personalRate), List.of(tickrate("Mob"), tickrate("Dev")));
    }

    @Test
    void aFrozenPlayerIsSlowedUntilTheFreezeEnds() {
        timeKeeper(10);
        run("join Steve 1 0 0", "key 1", "tick");
        LivingEntity steve = (LivingEntity) entity("Steve");
        // A frozen player keeps 5% of base movement speed and jump strength, for 140 ticks at
        // power 10.
        assertEquals(0.1 * 0.05, steve.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(0.42 * 0.05, steve.getAttribute(Attributes.JUMP_STRENGTH).getValue(), 1e-9);
        run("tick 139");
        assertTrue(tags("Steve").contains("time_frozen"));
        run("tick");
        assertEquals(List.of(0.1, 0.42, 20.0), List.of(steve.getAttribute(Attributes.MOVEMENT_SPEED).getValue(),
                steve.getAttribute(Attributes.JUMP_STRENGTH).getValue(), (double) tickrate("Steve")));
        assertFalse(tags("Steve").contains("time_frozen"));
    }

    @Test
    void aNearLethalHitOrDeathUnfreezes() {
        timeKeeper(10);
        // After 19 damage Weak stays frozen, and Doomed stays frozen after 10. Weak's extra 0.5
        // then unfreezes it, and Doomed's second 10 kills it, which clears its tag and resets its
        // rate to 20.
        run("spawn Weak 1 0 0", "spawn Doomed 0 0 1", "key 1", "tick", "attack Weak 19", "attack Doomed 10");
        assertEquals(List.of(1, 1), List.of(tickrate("Weak"), tickrate("Doomed")));
        LivingEntity doomed = (LivingEntity) entity("Doomed");
        run("attack Weak 0.5", "attack Doomed 10");
        assertEquals(20, tickrate("Weak"));
        assertFalse(doomed.isAlive());
        assertFalse(doomed.getTags().contains("time_frozen"));
        assertEquals(20, com.min01.tickrateapi.util.TickrateUtil.getTickrate(doomed));
    }
}
