// Stand-in for Minecraft's Registries (not served here): the registry ids the mod names.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceLocation;

public class Registries {
    public static final ResourceLocation CREATIVE_MODE_TAB = ResourceLocation.parse("creative_mode_tab");
}
