package com.example.sharks_in_deep_water;

import net.minecraft.world.item.Item;

/**
 * The Soul Phantom's grimoire. Using it is handled by GrimoireHandler.
 */
public class GrimoireItem extends Item {
    public GrimoireItem(Properties properties) {
        super(properties);
    }
}
