// Stand-in for Minecraft's Entity (not served here): id, tags, position, box, look and motion.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.ScoreHolder;

public class Entity implements ScoreHolder {
    private final Level level;
    private final UUID uuid;
    private final String name;
    private final float width;
    private final float height;
    private final Set<String> tags = new HashSet<>();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    /**
     * Starts true here; Minecraft's entities start with onGround false.
     */
    private boolean onGround = true;
    private boolean removed;

    public Entity(Level level, UUID uuid, String name, float width, float height) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public String getScoreboardName() {
        return uuid.toString();
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        // No limit here; Minecraft's addTag returns false once the entity holds 1024 tags.
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public float getBbHeight() {
        return height;
    }

    public AABB getBoundingBox() {
        return new AABB(position.x - width / 2, position.y, position.z - width / 2,
                position.x + width / 2, position.y + height, position.z + width / 2);
    }

    public Vec3 getEyePosition() {
        // A fixed 0.9 of height gives a player's 1.62 eye height; Minecraft's default for other
        // entities is 0.85 of height.
        return position.add(0, height * 0.9, 0);
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Unit vector of the look: yaw 0 faces +Z, yaw 90 faces -X, positive pitch looks down. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
        level.entities.remove(this);
    }
}
