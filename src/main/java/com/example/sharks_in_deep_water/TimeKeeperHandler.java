package com.example.sharks_in_deep_water;

import com.min01.tickrateapi.util.TickrateUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * Time Keeper power.
 *
 * Powers:
 * 1. Time Bubble   — freezes entities around the caster
 * 2. Time Beam     — freezes the first entity in the caster's line of sight
 * 3. Personal Time — 300 ticks of dynamic tickrate on self
 * 4. Power Up      — +10 power
 * 5. Power Down    — −10 power
 *
 * Power level (freeze_pwr objective, displayed by bossbar) controls tickrate:
 *   0 → 0 (complete freeze), 10 → 1, 20 → 3, … 100 → 40.
 */
public class TimeKeeperHandler {

    // ── Tags ─────────────────────────────────────────────────────────────────
    private static final String TAG_TIME_FROZEN    = "time_frozen";
    private static final String TAG_PERSONAL_TIME   = "personal_time_active";
    private static final String TAG_TIMEKEEPER      = "time_keeper";
    private static final String TAG_BOSSBAR         = "tk_bossbar";
    private static final String TAG_CASTER          = "freeze_caster";
    private static final String SCOREBOARD_FREEZE_PWR  = "freeze_pwr";   // dynamic power objective

    // ── Timing (ticks) ───────────────────────────────────────────────────────
    private static final long TIME_BUBBLE_DURATION_TICKS    = 140;   // 7s @ 20TPS
    private static final long TIME_BUBBLE_COOLDOWN_TICKS    = 400;   // 20s
    private static final long TIME_BEAM_DURATION_TICKS      = 40;    // 2s @ 20TPS
    private static final long PERSONAL_TIME_DURATION_TICKS  = 300;   // 15s
    private static final long PERSONAL_TIME_COOLDOWN_TICKS  = 700;   // full duration + 20s

    /**
     * The radius is used both as the half-size of the scan box and as the sphere radius.
     */
    private static final double TIME_BUBBLE_RADIUS = 3.0;
    /**
     * The whole-number part of the range also sets how many beam particles are drawn, one per
     * block.
     */
    private static final double TIME_BEAM_RANGE    = 15.0;

    // ── Tracking maps (UUID → value) ─────────────────────────────────────────
    private static final Map<UUID, Long>     timeFrozenUntilTick   = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer>  freezePowerAtFreeze   = new ConcurrentHashMap<>(); // power level when frozen
    private static final Map<UUID, Long>     personalTimeUntilTick = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer>  personalTimePower     = new ConcurrentHashMap<>(); // power level when active
    private static final Map<UUID, Long>     timeBubbleCooldown    = new ConcurrentHashMap<>();
    private static final Map<UUID, Long>     personalTimeCooldown  = new ConcurrentHashMap<>();

    // ── Pending actions (flags) ──────────────────────────────────────────────
    static final Map<UUID, Boolean> pendingTimeBubble          = new ConcurrentHashMap<>();
    static final Map<UUID, Boolean> pendingTimeBeam            = new ConcurrentHashMap<>();
    static final Map<UUID, Boolean> pendingPersonalTime        = new ConcurrentHashMap<>();
    static final Map<UUID, Boolean> pendingPowerUp             = new ConcurrentHashMap<>();
    static final Map<UUID, Boolean> pendingPowerDown           = new ConcurrentHashMap<>();

    private static final ResourceLocation FREEZE_SPEED_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("sharks_in_deep_water", "freeze_speed");
    private static final ResourceLocation FREEZE_JUMP_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("sharks_in_deep_water", "freeze_jump");

    /**
     * Server-side tick counter — increments every server tick for reliable timing.
     */
    private static long currentTick = 0;

    // ══════════════════════════════════════════════════════════════════════════
    //  Command Helpers
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Execute a server command with a given source.
     */
    private static void runCmd(CommandSourceStack source, String command) {
        // Output is not suppressed here; callers pass a source that is already quiet when needed.
        source.getServer().getCommands().performPrefixedCommand(source, command);
    }

    /**
     * Execute a command AS a player by using that player's command source.
     */
    private static void runCmd(ServerPlayer player, String command) {
        // The command runs with the player's own source, so @s is that player and feedback is
        // hidden. Level 2 lets it run for players who are not operators.
        CommandSourceStack src = player.createCommandSourceStack().withSuppressedOutput().withPermission(2);
        src.getServer().getCommands().performPrefixedCommand(src, command);
    }

    /**
     * UUID string used inside uuid= selectors.
     */
    private static String uuidSelector(UUID uuid) {
        // UUID.toString gives the hyphenated form that uuid= selectors accept.
        return uuid.toString();
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  TIME KEEPER CHECK
    // ══════════════════════════════════════════════════════════════════════════

    public static boolean hasTimeKeeperPower(Player player) {
        return player.getTags().contains(TAG_TIMEKEEPER);
    }

    /**
     * Get freeze power level (0–100) from scoreboard.
     * Returns 50 if no objective exists (fallback).
     */
    public static int getFreezePwr(ServerPlayer player) {
        Scoreboard sboard = player.getScoreboard();
        Objective obj = sboard.getObjective(SCOREBOARD_FREEZE_PWR);
        // The fallback applies only when the objective is missing. The objective is never created
        // in this class.
        if (obj == null) return 50;
        return sboard.getOrCreatePlayerScore(player, obj).get();
    }

    /**
     * Set freeze power level (0–100) via scoreboard.
     * Clamps to 0 minimum, 100 maximum.
     */
    public static void setFreezePwr(ServerPlayer player, int value) {
        Scoreboard sboard = player.getScoreboard();
        Objective obj = sboard.getObjective(SCOREBOARD_FREEZE_PWR);
        if (obj == null) return;
        // For example, 130 is stored as 100 and -5 as 0. Nothing is written when the objective is
        // missing.
        sboard.getOrCreatePlayerScore(player, obj).set(Math.max(0, Math.min(100, value)));
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  TICKRATE MAPPING
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Map a player's freeze power level (0–100) to a tickrate value (0–40).
     *
     *   0     → 0    (complete freeze)
     *   1–10  → 1    (extremely slow)
     *   11–20 → 3    (very slow)
     *   21–30 → 6    (slow)
     *   31–40 → 10   (slow)
     *   41–50 → 20   (slightly slow)
     *   51–60 → 24   (mildly slow)
     *   61–70 → 28   (minimal)
     *   71–80 → 32   (barely noticeable)
     *   81–90 → 36   (almost normal)
     *   91–100→ 40   (roughly normal)
     */
    private static int getTickrateForPower(int pwr) {
        // Anything up to 10, including negative input, gives 1, and anything above 100 gives 40.
        // For example, power 55 gives 24.
        if (pwr == 0) return 0;
        if (pwr <= 10) return 1;
        if (pwr <= 20) return 3;
        if (pwr <= 30) return 6;
        if (pwr <= 40) return 10;
        if (pwr <= 50) return 20;
        if (pwr <= 60) return 24;
        if (pwr <= 70) return 28;
        if (pwr <= 80) return 32;
        if (pwr <= 90) return 36;
        return 40;
    }

    /**
     * Map power level (0–100) to tickrate for PERSONAL time.
     *
     * At 0 power → 0 TPS (complete freeze).
     * Up to 50: 1–20 TPS. Above 50: 25–45 TPS.
     */
    private static int getPersonalTickrateForPower(int pwr) {
        // This matches the freeze table up to 50. Above that it steps by 5, for example 75 gives
        // 35 instead of 32.
        if (pwr == 0) return 0;
        if (pwr <= 10) return 1;
        if (pwr <= 20) return 3;
        if (pwr <= 30) return 6;
        if (pwr <= 40) return 10;
        if (pwr <= 50) return 20;
        if (pwr <= 60) return 25;
        if (pwr <= 70) return 30;
        if (pwr <= 80) return 35;
        if (pwr <= 90) return 40;
        return 45;
    }

    /**
     * Apply freeze tickrate to an entity.
     * If the entity is a player, also apply speed/jump attribute modifiers
     * based on tickrate: tickrate=1 → very slow, higher → less penalty.
     */
    private static void applyPlayerFreeze(Entity target, int tickrate, int freezePwr) {
        // Only ServerPlayer targets are handled. Callers set the tickrate for non-player entities
        // themselves.
        if (!(target instanceof ServerPlayer sp)) {
            return;
        }
        TickrateUtil.setTickrate(target, tickrate);

        String frozenSelector = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + uuidSelector(target.getUUID()) + "]";

        // Clear the hurt cooldown while frozen.
        runCmd(sp, "data merge entity " + frozenSelector + " {maxHurtResistantTime:0}");

        // Map tickrate to speed/jump reduction.
        // High TPS = minimal penalty, low TPS = heavy penalty with hard floor.
        removePlayerFreezeModifiers(sp);

        // The old modifiers are already removed, because adding a modifier whose id is still
        // present is rejected. With ADD_MULTIPLIED_TOTAL the total is scaled by (1 + reduction):
        // -1.0 gives 0, and -0.95 leaves 5%. Tickrates of 20 and above add no modifier, and 11–19
        // slow speed only.
        double speedReduction = 0;
        double jumpReduction = 0;
        if (tickrate == 0) {
            speedReduction = -1.0;
            jumpReduction = -1.0;
        } else if (tickrate <= 1) {
            speedReduction = -0.95;
            jumpReduction = -0.95;
        } else if (tickrate <= 3) {
            speedReduction = -0.85;
            jumpReduction = -0.85;
        } else if (tickrate <= 6) {
            speedReduction = -0.70;
            jumpReduction = -0.70;
        } else if (tickrate <= 10) {
            speedReduction = -0.50;
            jumpReduction = -0.50;
        } else if (tickrate < 20) {
            speedReduction = -0.25;
        }

        AttributeInstance speedAttr = sp.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance jumpAttr = sp.getAttribute(Attributes.JUMP_STRENGTH);

        if (speedAttr != null && speedReduction != 0) {
            speedAttr.addPermanentModifier(new AttributeModifier(
                    FREEZE_SPEED_MODIFIER, speedReduction, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        if (jumpAttr != null && jumpReduction != 0) {
            jumpAttr.addPermanentModifier(new AttributeModifier(
                    FREEZE_JUMP_MODIFIER, jumpReduction, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Remove freeze speed/jump modifiers from a player.
     */
    private static void removePlayerFreezeModifiers(ServerPlayer player) {
        AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance jumpAttr = player.getAttribute(Attributes.JUMP_STRENGTH);
        if (speedAttr != null) speedAttr.removeModifier(FREEZE_SPEED_MODIFIER);
        if (jumpAttr != null) jumpAttr.removeModifier(FREEZE_JUMP_MODIFIER);
    }

    /**
     * Apply personal tickrate; at tickrate 0 also block movement and jumping.
     */
    private static void applyPersonalTickrate(ServerPlayer player, int tickrate) {
        TickrateUtil.setTickrate(player, tickrate);
        if (tickrate == 0) {
            // Complete freeze: clear the hurt cooldown.
            runCmd(player, "data merge entity @s {maxHurtResistantTime:0}");
            // Full freeze — use speed -1 and jump -1 to prevent ANY movement
            AttributeInstance speedAttr = player.getAttribute(Attributes.MOVEMENT_SPEED);
            AttributeInstance jumpAttr = player.getAttribute(Attributes.JUMP_STRENGTH);
            // This runs every tick while personal time lasts, so the null checks keep an id from
            // being added twice.
            if (speedAttr != null && speedAttr.getModifier(FREEZE_SPEED_MODIFIER) == null) {
                speedAttr.addPermanentModifier(new AttributeModifier(
                        FREEZE_SPEED_MODIFIER, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            if (jumpAttr != null && jumpAttr.getModifier(FREEZE_JUMP_MODIFIER) == null) {
                jumpAttr.addPermanentModifier(new AttributeModifier(
                        FREEZE_JUMP_MODIFIER, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        } else {
            removePlayerFreezeModifiers(player);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  PUBLIC API
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Time Bubble — freeze all entities near the player based on their power level.
     * Freeze duration: 7s.
     * Cooldown: 20s.
     */
    public static void handleTimeBubble(ServerPlayer player) {
        UUID pid = player.getUUID();

        if (!hasTimeKeeperPower(player)) return;

        // A missing entry means no cooldown. Entries are compared with currentTick, so they share
        // its units.
        if (timeBubbleCooldown.containsKey(pid) && timeBubbleCooldown.get(pid) > currentTick) return;

        // For example, a cast at tick 1000 unfreezes at 1140.
        long unfreezeTick = currentTick + TIME_BUBBLE_DURATION_TICKS;

        MinecraftServer server = player.getServer();
        if (server == null) return;

        initPlayerIfNeeded(player);
        int freezePwr = getFreezePwr(player);

        ServerLevel level = (ServerLevel) player.level();
        DustParticleOptions dustParticle = new DustParticleOptions(
            new Vector3f(0.396f, 0.129f, 0.569f), 1.0f);

        // ── Visual effect: ring of particles around the caster ──
        Vec3 center = player.position().add(0, player.getBbHeight() / 2.0f, 0);
        // 12 azimuth steps × 5 heights (-3, -1.5, 0, 1.5, 3) send 60 particles.
        for (int az = 0; az < 360; az += 30) {
            double rad = Math.toRadians(az);
            double x = center.x + TIME_BUBBLE_RADIUS * Math.cos(rad);
            double z = center.z + TIME_BUBBLE_RADIUS * Math.sin(rad);
            for (double yOff = -TIME_BUBBLE_RADIUS; yOff <= TIME_BUBBLE_RADIUS; yOff += 1.5) {
                level.sendParticles(dustParticle, x, center.y + yOff, z, 1, 0, 0, 0, 0);
            }
        }

        // ── Scan for entities within 3-block radius ──
        // Tag the caster so the entity filter below skips it
        runCmd(player, "tag @s add " + TAG_CASTER);

        // Java-side squared-distance check against the box scan
        Vec3 origin = player.position().add(0, player.getBbHeight() / 2.0f, 0); // body center
        double radiusSq = TIME_BUBBLE_RADIUS * TIME_BUBBLE_RADIUS;
        int tickrate = getTickrateForPower(freezePwr);

        int count = 0;
        // Already frozen entities are filtered out, so a second bubble never refreshes their timer
        // or overwrites their stored power. Entities carrying the caster tag are skipped as well
        // as the caster itself.
        for (Entity target : level.getEntitiesOfClass(Entity.class,
                new AABB(origin.x - TIME_BUBBLE_RADIUS, origin.y - TIME_BUBBLE_RADIUS, origin.z - TIME_BUBBLE_RADIUS,
                         origin.x + TIME_BUBBLE_RADIUS, origin.y + TIME_BUBBLE_RADIUS, origin.z + TIME_BUBBLE_RADIUS),
                e -> e != player && e.isAlive() && !e.getTags().contains(TAG_TIME_FROZEN) && !e.getTags().contains(TAG_CASTER))) {
            // The box scan is a cube, so this trims it to a sphere measured from the target's feet
            // to the caster's body centre. For example, 2.5 blocks across and 1 below gives 6.25 +
            // 1 = 7.25 ≤ 9 and freezes, while a box corner at (3, 3, 3) gives 27 > 9 and is
            // skipped.
            if (target.position().distanceToSqr(origin) <= radiusSq) {
                UUID tid = target.getUUID();
                // The tag is added before applyPlayerFreeze because its data merge selector
                // requires TAG_TIME_FROZEN and would otherwise match nothing.
                target.addTag(TAG_TIME_FROZEN);
                timeFrozenUntilTick.put(tid, unfreezeTick);
                freezePowerAtFreeze.put(tid, freezePwr);
                if (target instanceof Player) {
                    applyPlayerFreeze(target, tickrate, freezePwr);
                } else {
                    TickrateUtil.setTickrate(target, tickrate);
                    // NoAI is set only at tickrate 0, that is power 0. Higher tickrates leave AI
                    // running and slow the mob through its tickrate alone.
                    if (tickrate == 0 && target instanceof LivingEntity) {
                        String freezeSelector = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + tid + "]";
                        runCmd(player, "data merge entity " + freezeSelector + " {NoAI:1b}");
                        runCmd(player, "data merge entity " + freezeSelector + " {maxHurtResistantTime:0}"); // no hurt cooldown during freeze
                    }
                }
                Vec3 hitPos = target.position().add(0, target.getBbHeight() / 2.0f, 0);
                level.sendParticles(dustParticle, hitPos.x, hitPos.y, hitPos.z, 5, 0.2, 0.2, 0.2, 0);
                count++;
            }
        }

        runCmd(player, "title @s actionbar [{\"text\":\"Time Bubble: \",\"color\":\"#bb55ff\"},{\"text\":\""
                + count + " entities frozen\",\"color\":\"white\"}]");

        // Remove caster tag so the player isn't permanently protected
        runCmd(player, "tag @s remove " + TAG_CASTER);

        // The cooldown starts only once the bubble has actually run, even when nothing was frozen.
        // The early returns above leave it untouched.
        timeBubbleCooldown.put(pid, currentTick + TIME_BUBBLE_COOLDOWN_TICKS);
    }

    /**
     * Time Beam — shoot a beam that freezes the first entity it hits (15 block range).
     * Freeze duration: 2s.
     */
    public static void handleTimeBeam(ServerPlayer player) {
        UUID pid = player.getUUID();
        if (!hasTimeKeeperPower(player)) return;

        MinecraftServer server = player.getServer();
        if (server == null) return;

        initPlayerIfNeeded(player);
        int freezePwr = getFreezePwr(player);

        // Tag caster while the beam is processed
        runCmd(player, "tag @s add " + TAG_CASTER);

        // ── Raycast to find first entity in beam path ──
        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();
        Vec3 endPos = eyePos.add(lookVec.scale(TIME_BEAM_RANGE));

        AABB scanBox = player.getBoundingBox().inflate(TIME_BEAM_RANGE);
        Entity best = null;
        double bestDist = TIME_BEAM_RANGE + 1.0;

        // Unlike the bubble, frozen entities are not filtered out here, so hitting one again
        // refreshes its unfreeze tick and overwrites its stored power.
        for (Entity target : player.level().getEntitiesOfClass(Entity.class, scanBox, e -> e != player && e.isAlive())) {
            Optional<Vec3> hit = target.getBoundingBox().clip(eyePos, endPos);
            if (hit.isPresent()) {
                double dist = eyePos.distanceToSqr(hit.get());
                // Squared distances are compared. For example, hits at 4 and then 9 blocks: 16 <
                // 256 keeps 4, then 81 < 16 fails. Starting at range + 1 lets any hit on the
                // segment qualify.
                if (dist < bestDist * bestDist) {
                    bestDist = Math.sqrt(dist);
                    best = target;
                }
            }
        }

        if (best != null) {
            UUID tid = best.getUUID();
            long unfreezeTick = currentTick + TIME_BEAM_DURATION_TICKS;

            best.addTag(TAG_TIME_FROZEN);
            timeFrozenUntilTick.put(tid, unfreezeTick);
            freezePowerAtFreeze.put(tid, freezePwr);
            int tickrate = getTickrateForPower(freezePwr);
            if (best instanceof Player) {
                applyPlayerFreeze(best, tickrate, freezePwr);
            } else {
                TickrateUtil.setTickrate(best, tickrate);
                if (tickrate == 0 && best instanceof LivingEntity) {
                    String freezeSelector = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + tid + "]";
                    runCmd(player, "data merge entity " + freezeSelector + " {NoAI:1b}");
                    runCmd(player, "data merge entity " + freezeSelector + " {maxHurtResistantTime:0}"); // no hurt cooldown during freeze
                }
            }

            // Beam hit effect
            ServerLevel level = (ServerLevel) player.level();
            DustParticleOptions dustParticle = new DustParticleOptions(
                new Vector3f(0.396f, 0.129f, 0.569f), 1.0f);
            Vec3 hitPos = best.position().add(0, best.getBbHeight() / 2.0f, 0);
            level.sendParticles(dustParticle, hitPos.x, hitPos.y, hitPos.z, 10, 0.3, 0.3, 0.3, 0);
        }

        // Remove caster tag so the player isn't permanently protected
        runCmd(player, "tag @s remove " + TAG_CASTER);
        // ── Visual: beam line from eye over the full range ──
        ServerLevel level = (ServerLevel) player.level();
        DustParticleOptions dustParticle = new DustParticleOptions(
            new Vector3f(0.396f, 0.129f, 0.569f), 1.0f);
        // The line is always drawn over the full range, whether or not anything was hit.
        for (int i = 1; i <= (int) TIME_BEAM_RANGE; i++) {
            Vec3 pos = eyePos.add(lookVec.scale(i));
            level.sendParticles(dustParticle, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Personal Time — affects only the caster for 300 ticks (15s).
     * On the caster, time runs at a DYNAMIC tickrate based on power:
     *   power 100 → 45 TPS
     *   power 0   → 0 TPS (complete freeze, cannot even jump)
     * The tickrate is re-applied every tick from the power stored at activation.
     * Cooldown: 700 ticks (35s).
     */
    public static void handlePersonalTime(ServerPlayer player) {
        UUID pid = player.getUUID();

        if (!hasTimeKeeperPower(player)) return;

        if (personalTimeCooldown.containsKey(pid) && personalTimeCooldown.get(pid) > currentTick) return;

        MinecraftServer server = player.getServer();
        if (server == null) return;

        // Initialisation runs before the power is read, so a first use reads the freshly set 50.
        initPlayerIfNeeded(player);
        int freezePwr = getFreezePwr(player);

        player.addTag(TAG_PERSONAL_TIME);
        personalTimeUntilTick.put(pid, currentTick + PERSONAL_TIME_DURATION_TICKS);
        // The cooldown counts from activation, not expiry. With 700 against a 300 tick duration, a
        // new activation is refused until 400 ticks after expiry, so personal time can never be
        // restarted while active.
        personalTimeCooldown.put(pid, currentTick + PERSONAL_TIME_COOLDOWN_TICKS);
        // Power is captured once at activation. Power Up or Power Down during the 300 ticks does
        // not change the rate, though the action bar shows the live score.
        personalTimePower.put(pid, freezePwr);

        // Apply initial tickrate based on power level
        applyPersonalTickrate(player, getPersonalTickrateForPower(freezePwr));

        runCmd(player, "title @s actionbar [{\"text\":\"Personal Time: \",\"color\":\"#bb55ff\"},{\"score\":{\"name\":\"@s\",\"objective\":\"freeze_pwr\"}}]");
    }

    /**
     * Power Up — increase freeze power by 10 (max 100).
     * Modifies the freeze_pwr scoreboard objective.
     */
    public static void handlePowerUp(ServerPlayer player) {
        if (!hasTimeKeeperPower(player)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;

        // Initialisation runs first, so the first Power Up goes from 50 to 60.
        initPlayerIfNeeded(player);

        String pName = player.getScoreboardName();
        runCmd(player, "scoreboard players add " + pName + " " + SCOREBOARD_FREEZE_PWR + " 10");
        // The two commands keep the score within 0–100. For example, 95 + 10 = 105 is set back to
        // 100.
        runCmd(player, "execute if score " + pName + " " + SCOREBOARD_FREEZE_PWR + " matches 101.. run scoreboard players set " + pName + " " + SCOREBOARD_FREEZE_PWR + " 100");
    }

    /**
     * Power Down — decrease freeze power by 10 (min 0).
     * Modifies the freeze_pwr scoreboard objective.
     */
    public static void handlePowerDown(ServerPlayer player) {
        if (!hasTimeKeeperPower(player)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;

        initPlayerIfNeeded(player);

        String pName = player.getScoreboardName();
        runCmd(player, "scoreboard players remove " + pName + " " + SCOREBOARD_FREEZE_PWR + " 10");
        // For example, 5 - 10 = -5 is set back to 0.
        runCmd(player, "execute if score " + pName + " " + SCOREBOARD_FREEZE_PWR + " matches ..-1 run scoreboard players set " + pName + " " + SCOREBOARD_FREEZE_PWR + " 0");
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  CLEANUP
    // ══════════════════════════════════════════════════════════════════════════

    public static void cleanupPlayerData(UUID pid) {
        // Keys are entity UUIDs, so this drops both the player's own freeze state and any
        // cooldowns.
        timeFrozenUntilTick.remove(pid);
        freezePowerAtFreeze.remove(pid);
        personalTimeUntilTick.remove(pid);
        personalTimePower.remove(pid);
        timeBubbleCooldown.remove(pid);
        personalTimeCooldown.remove(pid);
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  BOSSBAR — power level display
    // ══════════════════════════════════════════════════════════════════════════

    private static String getBossbarId(ServerPlayer player) {
        // The UUID makes each player's bossbar id unique.
        return "da_sharkys:time_power_" + player.getUUID();
    }

    /**
     * Per-player initialization: set the scoreboard score,
     * create bossbar, and set initial values.
     * Called on first ability use.
     */
    private static void initPlayerIfNeeded(ServerPlayer player) {
        // The tag stays on the player, so this setup runs once per player entity, not once per
        // server run.
        if (player.getTags().contains(TAG_BOSSBAR)) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;

        player.addTag(TAG_BOSSBAR);
        String bbId = getBossbarId(player);

        // Initialize scoreboard score to 50
        runCmd(player, "scoreboard players set " + player.getScoreboardName() + " " + SCOREBOARD_FREEZE_PWR + " 50");

        runCmd(player, "bossbar add " + bbId + " {\"text\":\"Time Power\"}");
        runCmd(player, "bossbar set " + bbId + " name {\"text\":\"Time Power\"}");
        runCmd(player, "bossbar set " + bbId + " max 100");
        runCmd(player, "bossbar set " + bbId + " color purple");
        runCmd(player, "bossbar set " + bbId + " players " + player.getScoreboardName());
        runCmd(player, "bossbar set " + bbId + " value 50");
    }

    // ══════════════════════════════════════════════════════════════════════════
    //  SERVER TICK — pending actions, personal time tracking, frozen entity
    //  tracking, cleanup, and auto-unfreeze.
    // ══════════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The tick counter is advanced before anything else, so cooldowns and expiries compare
        // against the new tick.
        CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();

        // Increment server tick counter (reliable freeze timing)
        currentTick++;

        // ── Process pending actions for all players ──
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID pid = player.getUUID();

            // Each request runs at most once: remove returns non-null only when a key was present,
            // so any stored Boolean, even false, triggers the action. Abilities run before Power
            // Up and Power Down, so a power change queued in the same tick applies only from the
            // next cast.
            if (pendingTimeBubble.remove(pid) != null) {
                handleTimeBubble(player);
            }
            if (pendingTimeBeam.remove(pid) != null) {
                handleTimeBeam(player);
            }
            if (pendingPersonalTime.remove(pid) != null) {
                handlePersonalTime(player);
            }
            if (pendingPowerUp.remove(pid) != null) {
                handlePowerUp(player);
            }
            if (pendingPowerDown.remove(pid) != null) {
                handlePowerDown(player);
            }

            // ── Personal time tracking ──
            Long ptEnd = personalTimeUntilTick.get(pid);
            if (ptEnd != null) {
                // For example, activation at tick 100 ends at tick 400, the first tick where ptEnd
                // <= currentTick.
                if (ptEnd <= currentTick) {
                    // Expired — restore hurt cooldown and normal tickrate
                    player.removeTag(TAG_PERSONAL_TIME);
                    personalTimeUntilTick.remove(pid);
                    personalTimePower.remove(pid);
                    TickrateUtil.resetTickrate(player);
                    // Together with the reset above, this restores the default of 20 that the
                    // freeze cleared.
                    runCmd(player, "data merge entity @s {maxHurtResistantTime:20}");
                    removePlayerFreezeModifiers(player);
                } else {
                    // ── Dynamic tickrate: re-apply every tick ──
                    Integer pwr = personalTimePower.get(pid);
                    if (pwr != null) {
                        applyPersonalTickrate(player, getPersonalTickrateForPower(pwr));
                    }
                }
            }
        }

        // ── Frozen entity tracking — every tick ──
        // Auto-unfreeze entities when their timer expires.
        Iterator<Map.Entry<UUID, Long>> frozenIt = timeFrozenUntilTick.entrySet().iterator();
        while (frozenIt.hasNext()) {
            Map.Entry<UUID, Long> entry = frozenIt.next();
            UUID eid = entry.getKey();
            long unfreezeAt = entry.getValue();

            if (unfreezeAt <= currentTick) {
                // Reset tickrate -- search all levels since the entity may have changed dimension
                for (ServerLevel l : server.getAllLevels()) {
                    Entity target = l.getEntity(eid);
                    if (target != null) {
                        TickrateUtil.resetTickrate(target);
                        TickrateUtil.removeTimer(eid);
                        // Remove speed/jump modifiers on unfreeze
                        if (target instanceof ServerPlayer sp) {
                            removePlayerFreezeModifiers(sp);
                        }
                        break;
                    }
                }
                // Restore AI + hurt cooldown via vanilla commands (UUID-based)
                String frozenSelector = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + eid + "]";
                runCmd(src, "data merge entity " + frozenSelector + " {NoAI:0b}");
                runCmd(src, "data merge entity " + frozenSelector + " {maxHurtResistantTime:20}");
                // The tag must come off last, because the two commands above select the entity by
                // that same tag and would match nothing once it is gone.
                runCmd(src, "tag " + frozenSelector + " remove " + TAG_TIME_FROZEN);
                // The map entry is dropped whether or not any level held the entity, so an expired
                // freeze is handled only once.
                frozenIt.remove();
                freezePowerAtFreeze.remove(eid);
            }
        }

        cleanupDeadFrozen(src);
    }
    private static void cleanupDeadFrozen(CommandSourceStack src) {
        // Secondary failsafe: clean up frozen entities whose health has dropped
        // to 0 or to at most 0.5 (score is Health × 100).
        // The 'frozen_health' objective is created once per world and reused
        // across calls.
        if (!lowHealthScoreboardCreated || src.getServer().getScoreboard().getObjective("frozen_health") == null) {
            runCmd(src, "scoreboard objectives add frozen_health dummy");
            lowHealthScoreboardCreated = true;
        }

        // Update frozen_health from current Health for all tagged entities
        runCmd(src, "execute as @e[tag=" + TAG_TIME_FROZEN + "]"
                + " store result score @s frozen_health run data get entity @s Health 100");

        // Nearly dead: reset tickrate, hurt cooldown, AI, and remove tag.
        String low = "execute as @e[tag=" + TAG_TIME_FROZEN + "] if score @s frozen_health matches 1..50 run ";
        runCmd(src, low + "setTickrate @s");  // reset tickrate first
        runCmd(src, low + "data merge entity @s {NoAI:0b}");
        runCmd(src, low + "data merge entity @s {maxHurtResistantTime:20}");
        runCmd(src, low + "tag @s remove " + TAG_TIME_FROZEN);

        // 0 HP: entity is dead — reset tickrate so vanilla death mechanics work,
        // set DeathTime=20 for the death animation, remove tag.
        String dead = "execute as @e[tag=" + TAG_TIME_FROZEN + "] if score @s frozen_health matches 0 run ";
        runCmd(src, dead + "setTickrate @s");
        runCmd(src, dead + "data merge entity @s {maxHurtResistantTime:20}");
        runCmd(src, dead + "data merge entity @s {DeathTime:20}");
        runCmd(src, dead + "tag @s remove " + TAG_TIME_FROZEN);

        // Safety net: any frozen entity that is already dying gets its hurt
        // cooldown restored.
        runCmd(src, "execute as @e[tag=" + TAG_TIME_FROZEN + "] if data entity @s {DeathTime:1..} run data merge entity @s {maxHurtResistantTime:20}");

        // Also clean up frozen players whose health score is at most 50
        MinecraftServer server = src.getServer();
        if (server != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.getTags().contains(TAG_TIME_FROZEN)) {
                    UUID pid = player.getUUID();
                    // Check score
                    Integer healthScore = player.getScoreboard().getObjective("frozen_health") != null
                            ? Integer.valueOf(player.getScoreboard().getOrCreatePlayerScore(
                            player, player.getScoreboard().getObjective("frozen_health")).get())
                            : null;
                    if (healthScore != null && healthScore <= 50) {
                        TickrateUtil.resetTickrate(player);
                        TickrateUtil.removeTimer(pid);
                        removePlayerFreezeModifiers(player);
                        runCmd(src, "data merge entity @e[uuid=" + pid + "] {maxHurtResistantTime:20}");
                        runCmd(src, "tag @e[uuid=" + pid + "] remove " + TAG_TIME_FROZEN);
                        timeFrozenUntilTick.remove(pid);
                        freezePowerAtFreeze.remove(pid);
                    }
                }
            }
        }
    }
    private static boolean lowHealthScoreboardCreated = false;

    // ══════════════════════════════════════════════════════════════════════════
    //  DAMAGE
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * When incoming damage would leave a frozen entity at 0.5 health or less,
     * unfreeze it so it can die normally.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.getTags().contains(TAG_TIME_FROZEN)) return;

        float health = entity.getHealth();
        float damage = event.getAmount();
        // This uses the raw incoming amount. For example, 3.0 health and 2.5 damage gives 0.5 and
        // unfreezes. The tag stays on, but both map entries are dropped so the tick loop will not
        // unfreeze it again.
        if (health - damage <= 0.5f) {
            UUID eid = entity.getUUID();
            timeFrozenUntilTick.remove(eid);
            freezePowerAtFreeze.remove(eid);
            TickrateUtil.resetTickrate(entity);
            TickrateUtil.removeTimer(eid);
            if (entity instanceof ServerPlayer sp) {
                removePlayerFreezeModifiers(sp);
            }
            MinecraftServer server = entity.getServer();
            if (server != null) {
                CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
                String sel = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + eid + "]";
                server.getCommands().performPrefixedCommand(src, "data merge entity " + sel + " {NoAI:0b}");
                server.getCommands().performPrefixedCommand(src, "data merge entity " + sel + " {maxHurtResistantTime:20}");
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        UUID deadId = dead.getUUID();
        if (dead.getTags().contains(TAG_TIME_FROZEN)) {
            timeFrozenUntilTick.remove(deadId);
            freezePowerAtFreeze.remove(deadId);
            TickrateUtil.resetTickrate(dead);
            TickrateUtil.removeTimer(deadId);
            if (dead instanceof ServerPlayer sp) {
                removePlayerFreezeModifiers(sp);
            }
            // Unfreeze server-side so the corpse animates properly
            MinecraftServer server = dead.getServer();
            if (server != null) {
                CommandSourceStack src = server.createCommandSourceStack().withSuppressedOutput();
                // The selector needs the tag, so tag removal is the last of the three commands.
                String sel = "@e[tag=" + TAG_TIME_FROZEN + ",uuid=" + deadId + "]";
                server.getCommands().performPrefixedCommand(src, "data merge entity " + sel + " {maxHurtResistantTime:20}");
                server.getCommands().performPrefixedCommand(src, "data merge entity " + sel + " {DeathTime:20}");
                server.getCommands().performPrefixedCommand(src, "tag " + sel + " remove " + TAG_TIME_FROZEN);
            }
        }

    }

}
