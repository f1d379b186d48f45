// Stand-in for Minecraft's CreativeModeTab (not served here): a title, an icon and its items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component title;
    private final DisplayItemsGenerator displayItems;

    private CreativeModeTab(Component title, DisplayItemsGenerator displayItems) {
        this.title = title;
        this.displayItems = displayItems;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return title;
    }

    public List<Item> getDisplayItems() {
        List<Item> items = new ArrayList<>();
        // Parameters are null and items are rebuilt per call; Minecraft fills them in
        // buildContents.
        displayItems.accept(null, items::add);
        return items;
    }

    public interface Output {
        void accept(Item item);
    }

    public interface DisplayItemsGenerator {
        void accept(Object parameters, Output output);
    }

    public static class Builder {
        private Component title;
        private DisplayItemsGenerator displayItems;

        /**
         * Icon ignored here; Minecraft's tab shows it.
         */
        public Builder icon(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItems) {
            this.displayItems = displayItems;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(title, displayItems);
        }
    }
}
