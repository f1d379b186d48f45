/*
 * Registers the /superpower command tree and carries out its actions: granting and revoking two
 * powers, setting their amounts, and queuing a transformation. Each branch first turns an optional
 * player name into a ResolvedPlayer through resolvePlayer, then passes it to one action method
 * that returns 1 on success or 0 after sending a failure message. Power ownership lives in
 * PowerSaveData keyed by UUID. Entity tags and the souls and freeze_pwr scoreboard objectives are
 * touched only when the target is online, so an offline grant updates saved data alone. Removal
 * and transform hand off to TransformationHandler, TimeKeeperHandler and TickrateUtil for the
 * per-player state they hold.
 */
package com.example.sharks_in_deep_water;

import com.min01.tickrateapi.util.TickrateUtil;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class ModCommands {
    /**
     * Builds one literal root with add, transform, remove, set and help branches. Each action
     * appears twice: a bare form that targets the command source's own player, and a form taking a
     * single-word player name that requires permission level 2. Any source can therefore run the
     * bare form on itself, but naming another player needs operator level; a console running the
     * bare form gets "Player not found!".
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.literal("superpower")
                .then(Commands.literal("add")
                        .then(Commands.literal("soulphantom")
                                .executes(ctx -> addSoulPhantom(ctx.getSource(), resolvePlayer(ctx.getSource(), null)))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .requires(src -> src.hasPermission(2))
                                        .executes(ctx -> addSoulPhantom(ctx.getSource(),
                                                resolvePlayer(ctx.getSource(), ctx.getArgument("player", String.class))))
                                )
                        )
                        .then(Commands.literal("timekeeper")
                                .executes(ctx -> addTimeKeeper(ctx.getSource(), resolvePlayer(ctx.getSource(), null)))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .requires(src -> src.hasPermission(2))
                                        .executes(ctx -> addTimeKeeper(ctx.getSource(),
                                                resolvePlayer(ctx.getSource(), ctx.getArgument("player", String.class))))
                                )
                        )
                )
                .then(Commands.literal("transform")
                        .executes(ctx -> transform(ctx.getSource(), resolvePlayer(ctx.getSource(), null)))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .requires(src -> src.hasPermission(2))
                                .executes(ctx -> transform(ctx.getSource(),
                                        resolvePlayer(ctx.getSource(), ctx.getArgument("player", String.class))))
                        )
                )
                .then(Commands.literal("remove")
                        .then(Commands.literal("soulphantom")
                                .executes(ctx -> removeSoulPhantom(ctx.getSource(), resolvePlayer(ctx.getSource(), null)))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .requires(src -> src.hasPermission(2))
                                        .executes(ctx -> removeSoulPhantom(ctx.getSource(),
                                                resolvePlayer(ctx.getSource(), ctx.getArgument("player", String.class))))
                                )
                        )
                        .then(Commands.literal("timekeeper")
                                .executes(ctx -> removeTimeKeeper(ctx.getSource(), resolvePlayer(ctx.getSource(), null)))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .requires(src -> src.hasPermission(2))
                                        .executes(ctx -> removeTimeKeeper(ctx.getSource(),
                                                resolvePlayer(ctx.getSource(), ctx.getArgument("player", String.class))))
                                )
                        )
                )
                .then(Commands.literal("set")
                        .then(Commands.literal("soulphantom")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0, SharksInDeepWaterMod.MAX_SOULS))
                                        .executes(ctx -> {
                                            // The argument type has already bounded the amount
                                            // between 0 and SharksInDeepWaterMod.MAX_SOULS.
                                            // Out-of-range input is rejected during parsing,
                                            // before this lambda runs, so setSouls only ever
                                            // receives an in-range value.
                                            int amount = ctx.getArgument("amount", Integer.class);
                                            return setSouls(ctx.getSource(), resolvePlayer(ctx.getSource(), null), amount);
                                        })
                                        .then(Commands.argument("player", StringArgumentType.word())
                                                .requires(src -> src.hasPermission(2))
                                                .executes(ctx -> {
                                                    int amount = ctx.getArgument("amount", Integer.class);
                                                    return setSouls(ctx.getSource(),
                                                            resolvePlayer(ctx.getSource(), ctx.getArgument("player", String.class)),
                                                            amount);
                                                })
                                        )
                                )
                        )
                        .then(Commands.literal("timekeeper")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0, 100))
                                        .executes(ctx -> {
                                            // Freeze power is bounded 0 to 100 by the argument
                                            // type, so an input such as 150 fails parsing and
                                            // never reaches setFreezePwr.
                                            int amount = ctx.getArgument("amount", Integer.class);
                                            return setFreezePwr(ctx.getSource(), resolvePlayer(ctx.getSource(), null), amount);
                                        })
                                        .then(Commands.argument("player", StringArgumentType.word())
                                                .requires(src -> src.hasPermission(2))
                                                .executes(ctx -> {
                                                    int amount = ctx.getArgument("amount", Integer.class);
                                                    return setFreezePwr(ctx.getSource(),
                                                            resolvePlayer(ctx.getSource(), ctx.getArgument("player", String.class)),
                                                            amount);
                                                })
                                        )
                                )
                        )
                )
                .then(Commands.literal("help")
                        .executes(ctx -> {
                            // Each help line is sent with the broadcast flag off, so only the
                            // caller sees it and nothing is relayed to operators.
                            CommandSourceStack source = ctx.getSource();
                            source.sendSuccess(() -> Component.literal("/superpower add soulphantom [player] - Enable Soul Phantom power"), false);
                            source.sendSuccess(() -> Component.literal("/superpower remove soulphantom [player] - Disable Soul Phantom power"), false);
                            source.sendSuccess(() -> Component.literal("/superpower set soulphantom <amount> [player] - Set soul count (0-200)"), false);
                            source.sendSuccess(() -> Component.literal("/superpower transform [player] - Trigger Soul Phantom transformation"), false);
                            source.sendSuccess(() -> Component.literal("/superpower add timekeeper [player] - Enable Time Keeper power"), false);
                            source.sendSuccess(() -> Component.literal("/superpower remove timekeeper [player] - Disable Time Keeper power"), false);
                            source.sendSuccess(() -> Component.literal("/superpower set timekeeper <amount> [player] - Set freeze power level (0-100)"), false);
                            return 1;
                        })
                )
        );
    }

    /**
     * Resolves the target in three steps. A null name means the caller itself, which yields null
     * when the source is not a player, such as the console. Otherwise an online player with that
     * name is used. Failing that, a profile cache entry gives a UUID and name but no ServerPlayer.
     * Every action turns a null result into "Player not found!", and a null player field is how
     * the actions know to skip tags and scores.
     */
    private static ResolvedPlayer resolvePlayer(CommandSourceStack source, String name) {
        MinecraftServer server = source.getServer();
        if (name == null) {
            ServerPlayer self = source.getPlayer();
            if (self == null) return null;
            return new ResolvedPlayer(self.getUUID(), self.getName().getString(), self);
        }
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return new ResolvedPlayer(online.getUUID(), online.getName().getString(), online);
        // The profile cache lets powers be granted to players it knows who are not online. The
        // cache may be absent, hence the null check before the lookup.
        GameProfileCache profileCache = server.getProfileCache();
        if (profileCache != null) {
            GameProfile gameProfile = profileCache.get(name).orElse(null);
            if (gameProfile != null) {
                return new ResolvedPlayer(gameProfile.getId(), gameProfile.getName(), null);
            }
        }
        return null;
    }

    /**
     * Carries the UUID used as the PowerSaveData key, the name shown in messages, and the live
     * player, which is null for a profile-cache match.
     */
    private record ResolvedPlayer(UUID uuid, String name, ServerPlayer player) {}

    /**
     * Refuses a duplicate grant by checking saved data only, so tags alone do not block it. For an
     * online target it creates the souls objective on first use before tagging, so later score
     * writes in setSouls can find it. The saved-data entry is added in every successful case, and
     * the success message is also broadcast to operators.
     */
    private static int addSoulPhantom(CommandSourceStack source, ResolvedPlayer target) {
        if (target == null) {
            source.sendFailure(Component.literal("Player not found!"));
            return 0;
        }
        PowerSaveData data = PowerSaveData.get(source.getServer());
        if (data.hasPower(target.uuid(), "soul_phantom")) {
            source.sendFailure(Component.literal(target.name() + " already has Soul Phantom power!"));
            return 0;
        }
        if (target.player() != null) {
            ServerScoreboard sboard = source.getServer().getScoreboard();
            if (sboard.getObjective("souls") == null) {
                sboard.addObjective("souls", ObjectiveCriteria.DUMMY, Component.literal("Souls"), ObjectiveCriteria.RenderType.INTEGER, true, null);
            }
            target.player().addTag("soul_phantom");
            target.player().addTag("soul_phantom_has_power");
        }
        data.addPower(target.uuid(), "soul_phantom");
        source.sendSuccess(() -> Component.literal("Soul Phantom power enabled for " + target.name() + "!"), true);
        return 1;
    }

    /**
     * Works like addSoulPhantom, using the freeze_pwr objective and the time_keeper and tk_bossbar
     * tags, and it also seeds a starting freeze power. getOrCreatePlayerScore creates a missing
     * score at 0, so a first grant reads 0 and writes 50, while a player whose score is already 30
     * keeps 30.
     */
    private static int addTimeKeeper(CommandSourceStack source, ResolvedPlayer target) {
        if (target == null) {
            source.sendFailure(Component.literal("Player not found!"));
            return 0;
        }
        PowerSaveData data = PowerSaveData.get(source.getServer());
        if (data.hasPower(target.uuid(), "time_keeper")) {
            source.sendFailure(Component.literal(target.name() + " already has Time Keeper power!"));
            return 0;
        }
        if (target.player() != null) {
            ServerScoreboard sboard = source.getServer().getScoreboard();
            if (sboard.getObjective("freeze_pwr") == null) {
                sboard.addObjective("freeze_pwr", ObjectiveCriteria.DUMMY, Component.literal("Freeze Power"), ObjectiveCriteria.RenderType.INTEGER, true, null);
            }
            target.player().addTag("time_keeper");
            target.player().addTag("tk_bossbar");
            Objective objective = sboard.getObjective("freeze_pwr");
            if (objective != null) {
                int current = sboard.getOrCreatePlayerScore(target.player(), objective).get();
                if (current == 0) {
                    sboard.getOrCreatePlayerScore(target.player(), objective).set(50);
                }
            }
        }
        data.addPower(target.uuid(), "time_keeper");
        source.sendSuccess(() -> Component.literal("Time Keeper power enabled for " + target.name() + "!"), true);
        return 1;
    }

    /**
     * Only queues the transformation by marking the UUID in
     * TransformationHandler.pendingTransform; nothing else changes here. The target must be
     * online, and either the soul_phantom tag or the saved power is enough, so a player without
     * the tag still qualifies through saved data.
     */
    private static int transform(CommandSourceStack source, ResolvedPlayer target) {
        if (target == null) {
            source.sendFailure(Component.literal("Player not found!"));
            return 0;
        }
        if (target.player() == null) {
            source.sendFailure(Component.literal(target.name() + " is not online!"));
            return 0;
        }
        if (!target.player().getTags().contains("soul_phantom") &&
                !PowerSaveData.get(source.getServer()).hasPower(target.uuid(), "soul_phantom")) {
            source.sendFailure(Component.literal(target.name() + " doesn't have Soul Phantom power!"));
            return 0;
        }
        TransformationHandler.pendingTransform.put(target.uuid(), true);
        source.sendSuccess(() -> Component.literal("Transformation triggered for " + target.name() + "!"), true);
        return 1;
    }

    /**
     * Accepts the removal if either saved data or the live tag shows the power, so a target where
     * the two disagree can still be cleaned up. An active transformation is ended while the
     * transformed tag is still present, and only then are all four soul phantom tags stripped. The
     * saved entry is dropped even for offline targets.
     */
    private static int removeSoulPhantom(CommandSourceStack source, ResolvedPlayer target) {
        if (target == null) {
            source.sendFailure(Component.literal("Player not found!"));
            return 0;
        }
        PowerSaveData data = PowerSaveData.get(source.getServer());
        if (!data.hasPower(target.uuid(), "soul_phantom") && (target.player() == null || !target.player().getTags().contains("soul_phantom"))) {
            source.sendFailure(Component.literal(target.name() + " doesn't have Soul Phantom power!"));
            return 0;
        }
        if (target.player() != null) {
            if (target.player().getTags().contains("soul_phantom_transformed")) {
                TransformationHandler.endTransformation(target.player());
            }
            target.player().removeTag("soul_phantom");
            target.player().removeTag("soul_phantom_has_power");
            target.player().removeTag("soul_phantom_transformed");
            target.player().removeTag("soul_phantom_pending");
        }
        data.removePower(target.uuid(), "soul_phantom");
        source.sendSuccess(() -> Component.literal("Soul Phantom power removed from " + target.name() + "!"), true);
        return 1;
    }

    /**
     * Uses the same acceptance rule as removeSoulPhantom. For an online target it searches every
     * loaded level for the entity with the player's UUID, resets its tick rate and removes its
     * timer, and stops at the first match. It then strips the time keeper tags and clears
     * TimeKeeperHandler's per-player data before dropping the saved power.
     */
    private static int removeTimeKeeper(CommandSourceStack source, ResolvedPlayer target) {
        if (target == null) {
            source.sendFailure(Component.literal("Player not found!"));
            return 0;
        }
        PowerSaveData data = PowerSaveData.get(source.getServer());
        if (!data.hasPower(target.uuid(), "time_keeper") && (target.player() == null || !target.player().getTags().contains("time_keeper"))) {
            source.sendFailure(Component.literal(target.name() + " doesn't have Time Keeper power!"));
            return 0;
        }
        if (target.player() != null) {
            MinecraftServer server = source.getServer();
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(target.uuid());
                if (entity != null) {
                    TickrateUtil.resetTickrate(entity);
                    TickrateUtil.removeTimer(target.uuid());
                    break;
                }
            }
            if (target.player().getTags().contains("soul_phantom_transformed")) {
                TransformationHandler.endTransformation(target.player());
            }
            target.player().removeTag("time_keeper");
            target.player().removeTag("tk_bossbar");
            target.player().removeTag("personal_time_active");
            TimeKeeperHandler.cleanupPlayerData(target.uuid());
        }
        data.removePower(target.uuid(), "time_keeper");
        source.sendSuccess(() -> Component.literal("Time Keeper power removed from " + target.name() + "!"), true);
        return 1;
    }

    /**
     * Grants Soul Phantom first when saved data lacks it, ignoring addSoulPhantom's return value
     * and letting it send its own message, so the caller can see two success lines. The live score
     * is written only for an online target, and only if the souls objective exists; saved data is
     * updated in every case past the null check. Example: setting 40 on an online player without
     * the power creates the objective, tags them, then sets their score and saved souls to 40.
     */
    private static int setSouls(CommandSourceStack source, ResolvedPlayer target, int amount) {
        if (target == null) {
            source.sendFailure(Component.literal("Player not found!"));
            return 0;
        }
        PowerSaveData data = PowerSaveData.get(source.getServer());
        if (!data.hasPower(target.uuid(), "soul_phantom")) {
            addSoulPhantom(source, target);
        }
        if (target.player() != null) {
            ServerScoreboard sboard = source.getServer().getScoreboard();
            Objective objective = sboard.getObjective("souls");
            if (objective != null) {
                sboard.getOrCreatePlayerScore(target.player(), objective).set(amount);
            }
        }
        data.setSouls(target.uuid(), amount);
        source.sendSuccess(() -> Component.literal("Souls set to " + amount + " for " + target.name()), true);
        return 1;
    }

    /**
     * Follows setSouls for freeze power. When the power is granted here, addTimeKeeper first seeds
     * the score to 50 and the requested amount then overwrites it, so an amount of 0 leaves the
     * score at 0 rather than 50.
     */
    private static int setFreezePwr(CommandSourceStack source, ResolvedPlayer target, int amount) {
        if (target == null) {
            source.sendFailure(Component.literal("Player not found!"));
            return 0;
        }
        PowerSaveData data = PowerSaveData.get(source.getServer());
        if (!data.hasPower(target.uuid(), "time_keeper")) {
            addTimeKeeper(source, target);
        }
        if (target.player() != null) {
            ServerScoreboard sboard = source.getServer().getScoreboard();
            Objective objective = sboard.getObjective("freeze_pwr");
            if (objective != null) {
                sboard.getOrCreatePlayerScore(target.player(), objective).set(amount);
            }
        }
        data.setFreezePwr(target.uuid(), amount);
        source.sendSuccess(() -> Component.literal("Freeze Power set to " + amount + " for " + target.name()), true);
        return 1;
    }
}
