// Stand-in for Minecraft's ObjectiveCriteria (not served here): only the dummy criterion.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria();

    public enum RenderType { INTEGER }
}
