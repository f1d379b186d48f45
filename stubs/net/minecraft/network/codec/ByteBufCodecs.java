// Stand-in for Minecraft's ByteBufCodecs (not served here): a 4-byte int.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> INT = new StreamCodec<>() {
        public Integer decode(ByteBuf buffer) {
            return buffer.readInt();
        }

        public void encode(ByteBuf buffer, Integer value) {
            buffer.writeInt(value);
        }
    };
}
