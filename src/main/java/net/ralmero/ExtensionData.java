package net.ralmero;

import net.io.Packet;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable holder pairing an extension's type with a length and a Packet. The constructor stores
 * all three values as given, and each getter returns its field unchanged.
 */
public final class ExtensionData {
    public final int length;
    @NotNull
    public final Packet packet;
    @NotNull
    public final ExtensionType type;

    /**
     * Arguments arrive in the order type, length, packet, but the fields are declared in a
     * different order.
     */
    public ExtensionData(@NotNull ExtensionType extensionType, int length, @NotNull Packet packet) {
        this.type = extensionType;
        this.length = length;
        this.packet = packet;
    }

    public final int getLength() {
        return this.length;
    }

    @NotNull
    public final Packet getPacket() {
        return this.packet;
    }

    @NotNull
    public final ExtensionType getType() {
        return this.type;
    }
}
