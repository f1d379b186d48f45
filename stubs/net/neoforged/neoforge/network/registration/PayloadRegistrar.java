// Stand-in for NeoForge's PayloadRegistrar (not served here): each payload type's codec and
// handler, and their delivery through a Netty buffer.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> REGISTRATIONS = new ConcurrentHashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        REGISTRATIONS.put(type, new Registration<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        return playToClient(type, codec, handler);
    }

    /** Encodes the payload; with a receiving player, decodes it for that side's handler. */
    public static void send(CustomPacketPayload payload, Player receiver) {
        Registration<?> registration = REGISTRATIONS.get(payload.type());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        registration.deliver(payload, receiver);
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super ByteBuf, T> codec,
                                                               IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver) {
            ByteBuf buffer = Unpooled.buffer();
            codec.encode(buffer, (T) payload);
            // The handler runs synchronously inside send, on the sender's thread, rather than when
            // a packet arrives.
            if (receiver != null) handler.handle(codec.decode(buffer), () -> receiver);
        }
    }
}
