// Stand-in for Minecraft's Level (not served here): its entities and scoreboard.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public class Level {
    public final boolean isClientSide;
    public final List<Entity> entities = new ArrayList<>();
    private final Scoreboard scoreboard;

    public Level(boolean isClientSide, Scoreboard scoreboard) {
        this.isClientSide = isClientSide;
        this.scoreboard = scoreboard;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    /** The entities of the type whose boxes touch the area and that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
