/*
 * Mod entry point. It registers the grimoire item and its creative tab, and attaches the handler
 * classes to the mod and game event buses. On the server it sends a sync every tenth tick, and
 * when a player logs in it restores their stored powers before syncing them. On the client it
 * draws a HUD overlay: a soul bar on the left and a freeze power bar on the right, with ability
 * squares and cooldown text. The overlay reads values from local tags and scoreboard entries
 * first, then falls back to the values NetworkHandler syncs.
 */
package com.example.sharks_in_deep_water;

import java.util.function.Supplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(SharksInDeepWaterMod.MODID)
public class SharksInDeepWaterMod {
    public static final String MODID = "sharks_in_deep_water";
    public static final Logger LOGGER = LogManager.getLogger();

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.createItems(MODID);

    public static final Supplier<Item> GRIMOIRE = ITEMS.register("grimoire",
            () -> new GrimoireItem(new Item.Properties().stacksTo(1)));

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    public static final Supplier<CreativeModeTab> SHARKS_TAB = CREATIVE_TABS.register("sharks_tab",
            () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(GRIMOIRE.get()))
                    .title(Component.literal("Sharks In Deep Water"))
                    .displayItems((parameters, output) -> {
                        output.accept(GRIMOIRE.get());
                    })
                    .build());

    private static final int BAR_WIDTH = 16;
    private static final int BAR_MAX_HEIGHT = 140;
    /**
     * Cap used both for clamping the displayed soul count and as the full height of the soul bar.
     */
    public static final int MAX_SOULS = 200;
    private static final int BAR_X_OFFSET = 4;
    private static final int TK_BAR_X_OFFSET = 24;

    /**
     * Shared static counter that goes up once per server tick. After it overflows it turns
     * negative, where % gives zero or negative remainders, so syncs keep their spacing apart from
     * one longer gap at the wrap.
     */
    private static int tickCounter = 0;

    private static final int SQ_SIZE = 10;
    private static final int SQ_GAP = 2;
    private static final int NUM_TK_ABILITIES = 3;
    /**
     * ARGB colours: grey for a ready ability square, dark grey for a used one.
     */
    private static final int SQ_READY = 0xFF888888;
    private static final int SQ_USED = 0xFF333333;

    /**
     * NeoForge.EVENT_BUS.register with a class subscribes that class's static handlers. The
     * client-only handlers are added only on the client dist, so a dedicated server never
     * registers them.
     */
    public SharksInDeepWaterMod(IEventBus modBus) {
        LOGGER.info("SharksInDeepWater mod constructor running");

        ITEMS.register(modBus);
        CREATIVE_TABS.register(modBus);
        modBus.addListener(this::onRegisterGuiLayers);
        modBus.addListener(NetworkHandler::onRegisterPayloads);

        NeoForge.EVENT_BUS.addListener(this::onMouseScroll);
        NeoForge.EVENT_BUS.register(ModCommands.class);
        NeoForge.EVENT_BUS.register(TimeKeeperHandler.class);
        NeoForge.EVENT_BUS.register(TransformationHandler.class);
        NeoForge.EVENT_BUS.register(KillTracker.class);
        NeoForge.EVENT_BUS.register(GrimoireHandler.class);
        NeoForge.EVENT_BUS.register(DoubleJumpHandler.class);

        NeoForge.EVENT_BUS.addListener(SharksInDeepWaterMod::onServerTick);
        NeoForge.EVENT_BUS.addListener(SharksInDeepWaterMod::onPlayerLogin);

        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(TimeKeeperClientHandler::onRegisterKeyMappings);
            NeoForge.EVENT_BUS.register(TimeKeeperClientHandler.class);
            NeoForge.EVENT_BUS.register(ClientJumpHandler.class);
        }

        LOGGER.info("SharksInDeepWater mod initialized");
    }

    private void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        TimeKeeperClientHandler.onMouseScroll(event);
    }

    /**
     * Non-player entities count only through the tag. A player without the tag returns false on
     * the server and the synced client flag on the client.
     */
    public static boolean hasPower(LivingEntity entity) {
        if (entity.getTags().contains("soul_phantom")) return true;
        if (entity instanceof Player) {
            if (!entity.level().isClientSide) return false;
            return NetworkHandler.hasPowerClient();
        }
        return false;
    }

    /**
     * The counter is tested before it is incremented, so ticks 0, 10, 20 and so on sync. At 20
     * ticks per second that is twice a second.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        if (tickCounter++ % 10 == 0) NetworkHandler.syncToAllPlayers();
    }

    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Stored powers are applied before the sync is sent to this player.
            PowerSaveData.get(sp.getServer()).applyPendingPowers(sp);
            NetworkHandler.syncToClient(sp);
        }
    }

    private void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // registerAboveAll draws this layer over the vanilla HUD layers.
        event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath(MODID, "hud_overlay"),
                this::renderHud
        );
    }

    /**
     * Runs every frame on the client. It works out which powers and states are active, then draws
     * each section with the shared bar, label and square helpers.
     */
    private void renderHud(GuiGraphics gui, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        var player = mc.player;
        if (player == null) return;

        var font = mc.font;
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        // Each flag is true if the local player carries the tag or the synced bitmask has the
        // matching bit.
        boolean hasSoulPower = hasTagClientOrServer(player, "soul_phantom", mc);
        boolean hasTkPower = hasTagClientOrServer(player, "time_keeper", mc);
        boolean hasPersonalTime = hasTagClientOrServer(player, "personal_time_active", mc);
        boolean hasTransformed = hasTagClientOrServer(player, "soul_phantom_transformed", mc);

        // The render thread reads the client copy, never the server's scoreboard, and a missing
        // objective falls back to the synced value.
        var scoreboard = player.level().getScoreboard();

        // === SOUL BAR (left, only with soul_phantom) ===
        if (hasSoulPower) {
            var obj = scoreboard.getObjective("souls");
            int souls;
            if (obj != null) {
                souls = scoreboard.getOrCreatePlayerScore(player, obj).get();
            } else {
                souls = NetworkHandler.getSoulsClient();
            }
            // Clamped so the fill never passes the bar's top; 250 souls shows as 200 and a full
            // bar. Negative values are not clamped, but drawBar skips the fill when its height is
            // not positive.
            souls = Math.min(souls, MAX_SOULS);

            drawBar(gui, BAR_X_OFFSET, screenHeight, souls, MAX_SOULS, 0xFF4444FF, font);
            drawLabel(gui, BAR_X_OFFSET, screenHeight, "Souls", font);

            // Transform square under the soul bar
            int barY = (screenHeight - BAR_MAX_HEIGHT) / 2;
            // The square sits below the label, which is drawn at barY + 158. With screen height
            // 240 and line height 9: barY = 50, label at 208, square at 219.
            int sqY = barY + BAR_MAX_HEIGHT + 18 + font.lineHeight + 2;
            // 4 + 8 - 5 = 7 centers the 10-pixel square on the 16-pixel bar that starts at x 4.
            int sqX = BAR_X_OFFSET + (BAR_WIDTH / 2) - (SQ_SIZE / 2);
            // The square shows as used while transformed or while the transform cooldown is still
            // running.
            boolean transformUsed = hasTransformed || TransformationHandler.getCooldownRemaining(player.getUUID()) > 0;
            drawAbilitySquare(gui, sqX, sqY, transformUsed);
        }

        // === FREEZE POWER BAR (right, only with time_keeper) ===
        if (hasTkPower) {
            var fpObj = scoreboard.getObjective("freeze_pwr");
            int freezePwr;
            if (fpObj != null) {
                freezePwr = scoreboard.getOrCreatePlayerScore(player, fpObj).get();
            } else {
                freezePwr = NetworkHandler.getFreezePwrClient();
            }
            freezePwr = Math.min(freezePwr, 100);

            // Anchors the bar to the right edge; with a scaled width of 427 it starts at x 387.
            int tkBarX = screenWidth() - BAR_WIDTH - TK_BAR_X_OFFSET;
            drawBar(gui, tkBarX, screenHeight, freezePwr, 100, 0xFF44FF44, font);
            drawLabel(gui, tkBarX, screenHeight, "PWR", font);
            String pwrText = "PWR: " + freezePwr;
            int pwrW = font.width(pwrText);
            int pwrX = tkBarX + BAR_WIDTH / 2 - pwrW / 2;
            // The value text is drawn 10 pixels above the bar's top edge.
            gui.drawString(font, pwrText, pwrX, (screenHeight - BAR_MAX_HEIGHT) / 2 - 10, 0xFFFFFFFF);

            // 3 ability squares under the PWR bar
            int barY = (screenHeight - BAR_MAX_HEIGHT) / 2;
            int sqY = barY + BAR_MAX_HEIGHT + 18 + font.lineHeight + 2;
            // Three squares with two gaps span 34 pixels, and tkBarX + 8 - 17 gives this offset.
            int sqStartX = tkBarX - 9; // centers the 3 squares under the bar

            boolean bubbleUsed = !TimeKeeperClientHandler.isTimeBubbleReady();
            // The beam square shows as used only while its key is held down, not from a cooldown.
            boolean beamUsed = TimeKeeperClientHandler.ability2Key.isDown();
            boolean personalUsed = !TimeKeeperClientHandler.isPersonalTimeReady() || hasPersonalTime;

            drawAbilitySquare(gui, sqStartX, sqY, bubbleUsed);
            drawAbilitySquareWithKey(gui, sqStartX, sqY, bubbleUsed,
                    TimeKeeperClientHandler.getKeyName(TimeKeeperClientHandler.ability1Key), font);

            drawAbilitySquareWithKey(gui, sqStartX + SQ_SIZE + SQ_GAP, sqY, beamUsed,
                    TimeKeeperClientHandler.getKeyName(TimeKeeperClientHandler.ability2Key), font);

            drawAbilitySquareWithKey(gui, sqStartX + (SQ_SIZE + SQ_GAP) * 2, sqY, personalUsed,
                    TimeKeeperClientHandler.getKeyName(TimeKeeperClientHandler.ability3Key), font);

            // Info text above the hotbar
            int hintY = screenHeight - 60;
            int hintX = screenWidth() / 2;

            if (hasPersonalTime) {
                Component ptLabel = Component.literal("Personal Time Active")
                        .withStyle(s -> s.withColor(0xFF55FF));
                gui.drawString(font, ptLabel, hintX - font.width(ptLabel) / 2, hintY - 20, 0xFFFFFFFF);
            }

            // Cooldown display
            boolean bubbleReady = TimeKeeperClientHandler.isTimeBubbleReady();
            boolean personalReady = TimeKeeperClientHandler.isPersonalTimeReady();
            // Each cooldown shows READY, or the remaining amount divided by 1000 for the seconds
            // shown.
            String bubbleStatus = bubbleReady ? "READY" : (TimeKeeperClientHandler.getTimeBubbleCooldownRemaining() / 1000) + "s";
            String personalStatus = personalReady ? "READY" : (TimeKeeperClientHandler.getPersonalTimeCooldownRemaining() / 1000) + "s";
            Component cdLine = Component.literal("Bubble: " + bubbleStatus + "  |  Personal: " + personalStatus)
                    .withStyle(s -> s.withColor(0xAAAAAA));
            gui.drawString(font, cdLine, hintX - font.width(cdLine) / 2, hintY, 0xFFFFFFFF);
        }

        // Transform status
        if (hasTransformed) {
            // Drawn 40 pixels from the bottom, below the time keeper hint lines, with the cooldown
            // a further 10 pixels down.
            int hintY = screenHeight - 40;
            int hintX = screenWidth() / 2;
            double remaining = TransformationHandler.getActiveRemaining(player.getUUID());
            // %.1f formats with the default locale, so some locales show a comma as the decimal
            // mark.
            Component tfLabel = Component.literal("Soul Form: " + String.format("%.1f", remaining) + "s")
                    .withStyle(s -> s.withColor(0x55FFFF));
            gui.drawString(font, tfLabel, hintX - font.width(tfLabel) / 2, hintY, 0xFFFFFFFF);

            double cd = TransformationHandler.getCooldownRemaining(player.getUUID());
            if (cd > 0) {
                Component cdLabel = Component.literal("Transform CD: " + String.format("%.1f", cd) + "s")
                        .withStyle(s -> s.withColor(0xFF5555));
                gui.drawString(font, cdLabel, hintX - font.width(cdLabel) / 2, hintY + 10, 0xFFFFFFFF);
            }
        }
    }

    /**
     * The local tag wins. Otherwise the tag name maps to one bit of the synced flags, and an
     * unknown name returns false.
     */
    private boolean hasTagClientOrServer(Player player, String tag, Minecraft mc) {
        if (player.getTags().contains(tag)) return true;
        int flags = NetworkHandler.getFlags();
        return switch (tag) {
            case "soul_phantom" -> (flags & NetworkHandler.FLAG_SOUL_PHANTOM) != 0;
            case "time_keeper" -> (flags & NetworkHandler.FLAG_TIME_KEEPER) != 0;
            case "soul_phantom_transformed" -> (flags & NetworkHandler.FLAG_TRANSFORMED) != 0;
            case "personal_time_active" -> (flags & NetworkHandler.FLAG_PERSONAL_TIME) != 0;
            default -> false;
        };
    }

    private void drawAbilitySquare(GuiGraphics gui, int x, int y, boolean used) {
        gui.fill(x, y, x + SQ_SIZE, y + SQ_SIZE, used ? SQ_USED : SQ_READY);
    }

    /**
     * Text is centered using the font width, so a key name wider than 10 pixels spills past the
     * square's edges.
     */
    private void drawAbilitySquareWithKey(GuiGraphics gui, int x, int y, boolean used,
                                           String keyName, Font font) {
        gui.fill(x, y, x + SQ_SIZE, y + SQ_SIZE, used ? SQ_USED : SQ_READY);
        // Draw key text centered on the square
        int tw = font.width(keyName);
        int tx = x + SQ_SIZE / 2 - tw / 2;
        int ty = y + SQ_SIZE / 2 - font.lineHeight / 2;
        gui.drawString(font, keyName, tx, ty, 0xFFFFFFFF);
    }

    private int screenWidth() {
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    /**
     * Draws the label 18 pixels below the bar, under the value text at 4 pixels, both centered on
     * the bar.
     */
    private void drawLabel(GuiGraphics gui, int barX, int screenHeight, String text,
                           Font font) {
        int textWidth = font.width(text);
        int textX = barX + (BAR_WIDTH / 2) - (textWidth / 2);
        int barY = (screenHeight - BAR_MAX_HEIGHT) / 2;
        int textY = barY + BAR_MAX_HEIGHT + 18;
        gui.drawString(font, text, textX, textY, 0xFFFFFFFF);
    }

    /**
     * The fill height scales value to the bar: 100 of 200 gives 100 * 140 / 200 = 70 pixels,
     * rising from the bottom. The translucent background is drawn first so the fill covers it, and
     * the 1-pixel white border is drawn last so it stays on top. max must be nonzero; the callers
     * pass 200 and 100.
     */
    private void drawBar(GuiGraphics gui, int barX, int screenHeight, int value, int max,
                         int fillColor, Font font) {
        int barY = (screenHeight - BAR_MAX_HEIGHT) / 2;
        int fillHeight = (value * BAR_MAX_HEIGHT) / max;
        int fillTop = barY + BAR_MAX_HEIGHT - fillHeight;

        gui.fill(barX, barY, barX + BAR_WIDTH, barY + BAR_MAX_HEIGHT, 0x80000000);
        if (fillHeight > 0) {
            gui.fill(barX, fillTop, barX + BAR_WIDTH, barY + BAR_MAX_HEIGHT, fillColor);
        }
        gui.fill(barX, barY, barX + 1, barY + BAR_MAX_HEIGHT, 0xFFFFFFFF);
        gui.fill(barX + BAR_WIDTH - 1, barY, barX + BAR_WIDTH, barY + BAR_MAX_HEIGHT, 0xFFFFFFFF);
        gui.fill(barX, barY, barX + BAR_WIDTH, barY + 1, 0xFFFFFFFF);
        gui.fill(barX, barY + BAR_MAX_HEIGHT - 1, barX + BAR_WIDTH, barY + BAR_MAX_HEIGHT, 0xFFFFFFFF);

        String numStr = String.valueOf(value);
        int textWidth = font.width(numStr);
        int textX = barX + (BAR_WIDTH / 2) - (textWidth / 2);
        int textY = barY + BAR_MAX_HEIGHT + 4;
        gui.drawString(font, numStr, textX, textY, 0xFFFFFFFF);
    }
}
