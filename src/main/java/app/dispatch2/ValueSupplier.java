/*
 * Returns one fixed kind of value per index each time it is invoked: Unit, the current time, a
 * kotlinx.serialization descriptor for a JSON element type, or a thrown SerializationException.
 */
package app.dispatch2;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.JsonArraySerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.json.JsonNullSerializer;
import kotlinx.serialization.json.JsonObjectSerializer;
import kotlinx.serialization.json.JsonPrimitiveSerializer;

import kotlin.Unit;

public final class ValueSupplier implements Function0 {
    /**
     * Fixed at construction, so one instance always yields the same kind of value.
     */
    public final int index;

    public ValueSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // The listed indices are explicit. Any other value, including a negative one, falls through
        // to the default descriptor.
        switch (this.index) {
            case 7:
                return Unit.INSTANCE;
            case 9:
                // Read on each call, so successive calls return the clock in milliseconds at that
                // moment, boxed as a Long.
                return Long.valueOf(System.currentTimeMillis());
            case 23:
                // Throws instead of returning, so any caller using index 23 must expect this
                // exception.
                throw new SerializationException("It is not possible to retrieve an array serializer using KClass alone, use KType instead or ArraySerializer factory");
            case 25:
                return JsonPrimitiveSerializer.INSTANCE.getDescriptor();
            case 26:
                return JsonNullSerializer.INSTANCE.getDescriptor();
            case 27:
                // The literal serializer is private to the library; its descriptor is this one.
                return SerialDescriptorsKt.PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonLiteral", PrimitiveKind.STRING.INSTANCE);
            case 28:
                return JsonObjectSerializer.INSTANCE.getDescriptor();
            default:
                return JsonArraySerializer.INSTANCE.getDescriptor();
        }
    }
}
