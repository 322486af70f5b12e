// Stand-in for Minecraft's net.minecraft.network.codec.StreamCodec: writes a value into a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    static <B, V> StreamCodec<B, V> ofMember(BiConsumer<V, B> writer, Function<B, V> reader) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buffer) {
                return reader.apply(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                writer.accept(value, buffer);
            }
        };
    }
}
