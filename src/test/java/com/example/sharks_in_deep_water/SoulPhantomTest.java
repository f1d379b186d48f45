/*
 * Checks the Soul Phantom power end to end: the transform command and its timing, the grimoire,
 * soul gains from kills, and the Soul Form double jump with no fall damage.
 */
package com.example.sharks_in_deep_water;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class SoulPhantomTest extends DevHostTest {
    @Test
    void transformStartsSoulFormThenACooldown() {
        assertEquals(List.of("[error] Dev doesn't have Soul Phantom power!"), run("/superpower transform"));
        // Alex gets the power while online, then leaves. The command therefore fails because Alex
        // is offline, not because Alex lacks the power.
        run("join Alex", "/superpower add soulphantom Alex", "leave Alex");
        assertEquals(List.of("[error] Alex is not online!"), run("/superpower transform Alex"));

        run("/superpower add soulphantom", "/superpower transform");
        assertFalse(tags("Dev").contains("soul_phantom_transformed"));
        // The queued request only runs on the next server tick, so the tag is still absent right
        // after the command.
        run("tick");
        assertTrue(tags("Dev").contains("soul_phantom_transformed"));
        assertEquals(30.0, TransformationHandler.getActiveRemaining(host.dev.getUUID()));
        // The transformation lasts 600 ticks. The tag survives tick 599 and is gone on the 600th.
        run("tick 599");
        assertTrue(tags("Dev").contains("soul_phantom_transformed"));
        run("tick");
        assertFalse(tags("Dev").contains("soul_phantom_transformed"));
        assertEquals(0.0, TransformationHandler.getActiveRemaining(host.dev.getUUID()));
        assertEquals(60.0, TransformationHandler.getCooldownRemaining(host.dev.getUUID()));
        // Inside the 60 s cooldown the request is discarded.
        run("/superpower transform", "tick");
        assertFalse(tags("Dev").contains("soul_phantom_transformed"));
    }

    @Test
    void theGrimoireTransformsOnlyWithThePower() {
        run("use", "tick");
        assertFalse(tags("Dev").contains("soul_phantom_transformed"));
        run("/superpower add soulphantom", "use", "tick");
        assertTrue(tags("Dev").contains("soul_phantom_transformed"));
    }

    @Test
    void killsAddSoulsUpTo200OnlyForSoulPhantoms() {
        // Only Steve has the power, so Dev's kill of A gives Dev no souls score at all.
        run("join Steve", "/superpower add soulphantom Steve", "spawn A 1 0 0", "attack A 25");
        assertNull(score("Dev", "souls"));
        // B's kill takes Dev from 199 to the cap of 200. C survives the 5 damage here, and its
        // later death adds nothing past the cap.
        run("/superpower set soulphantom 199", "spawn B 1 0 0", "attack B 20", "spawn C 1 0 0", "attack C 5");
        assertEquals(200, score("Dev", "souls"));
        run("attack C 15");
        assertEquals(200, score("Dev", "souls"));
    }

    @Test
    void soulFormJumpsAgainInTheAirAndTakesNoFallDamage() {
        // Without Soul Form the second press in the air gives no extra jump, and landing leaves
        // Dev at 13 health.
        run("/superpower add soulphantom", "jump", "jump", "land 10");
        double secondJump = host.dev.getDeltaMovement().y;
        assertEquals(13, ((LivingEntity) entity("Dev")).getHealth());

        // After the flag syncs, the first press is the normal jump. The second, in the air, sets
        // vertical speed back to the jump's 0.42. The third is refused because the double jump
        // stays used until Dev lands.
        run("/superpower transform", "tick 10", "jump");
        assertTrue(host.dev.getDeltaMovement().y < 0.42);  // the normal jump, already slowing
        run("jump");
        assertEquals(0.42, host.dev.getDeltaMovement().y, 1e-9);
        run("jump");
        assertTrue(host.dev.getDeltaMovement().y < 0.42);
        run("land 10");
        // Still 13 health: the fall is cancelled while transformed.
        assertEquals(13, ((LivingEntity) entity("Dev")).getHealth());
    }
}
