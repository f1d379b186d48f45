// Stand-in for Minecraft's LivingEntity (not served here): health, attributes, jumping, damage
// and death, firing NeoForge's damage and death events.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    /**
     * Starts at 20 here; Minecraft starts at the max health attribute.
     */
    private float health = 20;

    public LivingEntity(Level level, UUID uuid, String name, float width, float height) {
        super(level, uuid, name, width, height);
    }

    public float getHealth() {
        return health;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(new Vec3(motion.x, getAttribute(Attributes.JUMP_STRENGTH).getValue(), motion.z));
        setOnGround(false);
    }

    /** Incoming-damage event, then the health loss; at 0 health the death event and removal. */
    public boolean hurt(DamageSource source, float amount) {
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        // No armour reduction here, unlike Minecraft.
        health = Math.max(0, health - event.getAmount());
        if (health == 0) {
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
            // Removed at once here; Minecraft removes a dead entity after its death animation.
            discard();
        }
        return true;
    }
}
