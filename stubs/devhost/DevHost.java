// Dev host (stubs/): does the host's part that Minecraft and NeoForge do for the real mod. It
// builds the buses, constructs the mod once per JVM, posts the registration events, runs a
// server with Dev (an operator with a client) logged in, and reads the lines of
// ../shared/JOBS.md from standard input.
package devhost;

import com.example.sharks_in_deep_water.SharksInDeepWaterMod;
import com.min01.tickrateapi.util.TickrateUtil;
import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.UUID;
import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class DevHost {
    public static final RegisterEvent REGISTRIES = new RegisterEvent();
    public static final RegisterKeyMappingsEvent KEY_MAPPINGS = new RegisterKeyMappingsEvent();
    public static final RegisterGuiLayersEvent GUI_LAYERS = new RegisterGuiLayersEvent();

    static {
        IEventBus modBus = BusBuilder.builder().build();
        new SharksInDeepWaterMod(modBus);
        modBus.post(REGISTRIES);
        modBus.post(KEY_MAPPINGS);
        modBus.post(GUI_LAYERS);
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    private final List<String> printed = new ArrayList<>();
    private final GameProfileCache profiles = new GameProfileCache();
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private Map<String, CompoundTag> savedData = new HashMap<>();
    public MinecraftServer server;
    public ServerPlayer dev;

    public DevHost() {
        start();
    }

    /** A new server on the world's scoreboard and saved data, with Dev logged in and Dev's client attached. */
    private void start() {
        server = new MinecraftServer(scoreboard, profiles, savedData, printed::add);
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        Minecraft.getInstance().player = new Player(new Level(true, new Scoreboard()), profile("Dev").getId(), "Dev");
        dev = join("Dev", 0, 0, 0, 4);
    }

    /** Players keep their id within one dev host, over restarts. */
    private GameProfile profile(String name) {
        return profiles.get(name).orElseGet(() -> {
            GameProfile profile = new GameProfile(UUID.randomUUID(), name);
            profiles.add(profile);
            return profile;
        });
    }

    private ServerPlayer join(String name, double x, double y, double z, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(server.overworld(), profile(name).getId(), name, permissionLevel);
        player.setPos(x, y, z);
        server.overworld().addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Runs one line of input and returns what the host printed for it. */
    public List<String> run(String line) {
        int from = printed.size();
        String[] w = line.trim().split(" +");
        try {
            switch (line.startsWith("/") ? "/" : w[0]) {
                case "/" -> server.getCommands().performPrefixedCommand(dev.createCommandSourceStack(), line);
                case "as" -> server.getCommands().performPrefixedCommand(player(w[1]).createCommandSourceStack(), line.substring(line.indexOf('/')));
                case "tick" -> {
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                        // A real server posts ServerTickEvent.Pre before its tick and Post after
                        // it; the host posts only Post, and clientTick likewise posts only
                        // ClientTickEvent.Post.
                        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
                        clientTick();
                    }
                }
                case "join" -> join(w[1], w.length > 4 ? d(w[2]) : 0, w.length > 4 ? d(w[3]) : 0, w.length > 4 ? d(w[4]) : 0, 0);
                case "leave" -> {
                    ServerPlayer player = player(w[1]);
                    server.getPlayerList().getPlayers().remove(player);
                    player.discard();
                }
                case "spawn" -> {
                    LivingEntity mob = new LivingEntity(server.overworld(), UUID.randomUUID(), w[1], 0.6f, 1.8f);
                    mob.setPos(d(w[2]), d(w[3]), d(w[4]));
                    server.overworld().addFreshEntity(mob);
                }
                case "tp" -> dev.setPos(d(w[1]), d(w[2]), d(w[3]));
                case "look" -> dev.setRot(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                // A real player attack takes its damage from the attack damage attribute, with
                // critical hits and enchantments; here the given amount goes straight to hurt,
                // with dev as the source.
                case "attack" -> ((LivingEntity) entity(w[1])).hurt(new DamageSource(dev), Float.parseFloat(w[2]));
                case "key" -> press(KEY_MAPPINGS.getMappings().get(Integer.parseInt(w[1]) - 1));
                case "scroll" -> NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(w[1].equals("up") ? 1 : -1));
                case "jump" -> {
                    Player client = Minecraft.getInstance().player;
                    if (client.onGround()) client.jumpFromGround();
                    press(Minecraft.getInstance().options.keyJump);
                }
                case "land" -> {
                    float distance = Float.parseFloat(w[1]);
                    // Vanilla rounds fall damage up and uses the distance and damage multiplier
                    // that handlers leave on LivingFallEvent; the host deals distance minus 3,
                    // unrounded, from the distance it passed in, so a 4.5 fall costs 1.5 health.
                    if (!NeoForge.EVENT_BUS.post(new LivingFallEvent(dev, distance)).isCanceled() && distance > 3) {
                        dev.hurt(new DamageSource(null), distance - 3);
                    }
                    Player client = Minecraft.getInstance().player;
                    client.setOnGround(true);
                    client.setDeltaMovement(Vec3.ZERO);
                    clientTick();
                }
                case "use" -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(dev, new ItemStack(SharksInDeepWaterMod.GRIMOIRE.get())));
                case "restart" -> {
                    savedData = server.overworld().getDataStorage().save();
                    start();
                }
                case "hud" -> drawHud(w[1]);
                case "status" -> server.overworld().entities.forEach(e -> printed.add(status(e)));
                default -> printed.add("Unknown line: " + line);
            }
        } catch (RuntimeException e) {
            printed.add("[host error] " + e);
        }
        return new ArrayList<>(printed.subList(from, printed.size()));
    }

    private static double d(String number) {
        return Double.parseDouble(number);
    }

    private ServerPlayer player(String name) {
        return Objects.requireNonNull(server.getPlayerList().getPlayerByName(name), () -> name + " is not online");
    }

    public Entity entity(String name) {
        return server.overworld().entities.stream().filter(e -> e.getName().getString().equals(name)).findFirst().orElseThrow();
    }

    /** The key goes down, one client tick runs, and it comes up. */
    private void press(KeyMapping key) {
        key.setDown(true);
        clientTick();
        key.setDown(false);
    }

    /**
     * One client tick: gravity on Dev's client in the air, the tick event, then the client reports
     * its motion to the server, as movement packets do.
     */
    private void clientTick() {
        Player client = Minecraft.getInstance().player;
        Vec3 motion = client.getDeltaMovement();
        if (!client.onGround()) client.setDeltaMovement(new Vec3(motion.x, (motion.y - 0.08) * 0.98, motion.z));
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        dev.setDeltaMovement(client.getDeltaMovement());
        dev.setOnGround(client.onGround());
    }

    /** Draws the mod's HUD layers for Dev's client into a PNG; the layer reads no frame timing. */
    private void drawHud(String file) {
        var window = Minecraft.getInstance().getWindow();
        BufferedImage image = new BufferedImage(window.getGuiScaledWidth(), window.getGuiScaledHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics gui = new GuiGraphics(image);
        gui.fill(0, 0, image.getWidth(), image.getHeight(), 0xFF406080);
        GUI_LAYERS.getLayers().values().forEach(layer -> layer.render(gui, null));
        try {
            ImageIO.write(image, "png", new File(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        printed.add("HUD drawn to " + file);
    }

    private String status(Entity e) {
        StringBuilder line = new StringBuilder(e.getName().getString() + " at " + e.position()
                + " tags=" + new TreeSet<>(e.getTags()) + " scores={");
        server.getScoreboard().listPlayerScores(e).forEach((objective, score) -> line.append(" ").append(objective.getName()).append("=").append(score));
        line.append(" } tickrate=").append(TickrateUtil.getTickrate(e));
        if (e instanceof LivingEntity living) {
            line.append(String.format(" health=%.1f speed=%.4f jump=%.4f", living.getHealth(),
                    living.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), living.getAttribute(Attributes.JUMP_STRENGTH).getValue()));
        }
        return line.append(String.format(" motionY=%.2f", e.getDeltaMovement().y)).toString();
    }

    public static void main(String[] args) throws IOException {
        DevHost host = new DevHost();
        System.out.println("Registered: " + REGISTRIES.getRegistered().keySet() + "; keys: "
                + KEY_MAPPINGS.getMappings().stream().map(KeyMapping::getName).toList() + "; HUD layers: " + GUI_LAYERS.getLayers().keySet());
        host.printed.forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) host.run(line).forEach(System.out::println);
        }
    }
}
