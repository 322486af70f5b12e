// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: the bytes of one packet, written
// and read in order (big-endian ints, booleans, UTF-8 strings with a length prefix and a character limit).
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class RegistryFriendlyByteBuf {
    private static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    private final ByteArrayOutputStream out;
    private final ByteBuffer in;

    public RegistryFriendlyByteBuf() {
        this.out = new ByteArrayOutputStream();
        this.in = null;
    }

    public RegistryFriendlyByteBuf(byte[] bytes) {
        this.out = null;
        this.in = ByteBuffer.wrap(bytes);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void writeInt(int value) {
        out.writeBytes(ByteBuffer.allocate(Integer.BYTES).putInt(value).array());
    }

    public int readInt() {
        return in.getInt();
    }

    public void writeBoolean(boolean value) {
        out.write(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return in.get() != 0;
    }

    public void writeUtf(String value) {
        writeUtf(value, DEFAULT_MAX_STRING_LENGTH);
    }

    public void writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The byte count goes out as a four-byte int; Minecraft's buffer writes it as a VarInt.
        writeInt(bytes.length);
        out.writeBytes(bytes);
    }

    public String readUtf() {
        return readUtf(DEFAULT_MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        byte[] bytes = new byte[readInt()];
        in.get(bytes);
        String value = new String(bytes, StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("The received string is longer than the maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }
}
