/*
 * Two static functions translate between UiInteraction and UserInteraction in both directions by
 * ordinal: 0 is accept all, 1 deny all, 2 granular and 3 no interaction. An ordinal outside 0 to 3
 * goes to the fallback branch, which calls com.tapjoy.internal.a0.a() and then returns null.
 */
package app.consent3;

import predefinedui.UiInteraction;

import org.jetbrains.annotations.NotNull;

// Maps between Usercentrics interaction types and predefined UI interaction types.
public abstract class InteractionMapper {
    @NotNull
    public static final UserInteraction toUsercentricsUserInteraction(@NotNull UiInteraction interaction) {
        // The match is on ordinal, not on constant identity, so reordering either enum's constants
        // changes the mapping without any error.
        int ordinal = interaction.ordinal();
        if (ordinal == 0) {
            return UserInteraction.ACCEPT_ALL;
        }
        if (ordinal == 1) {
            return UserInteraction.DENY_ALL;
        }
        if (ordinal == 2) {
            return UserInteraction.GRANULAR;
        }
        if (ordinal != 3) {
            com.tapjoy.internal.a0.a();
            return null; // Should never be reached
        }
        
        return UserInteraction.NO_INTERACTION;
    }

    @NotNull
    public static final UiInteraction toPredefinedUIInteraction(@NotNull UserInteraction userInteraction) {
        int ordinal = userInteraction.ordinal();
        if (ordinal == 0) {
            return UiInteraction.ACCEPT_ALL;
        }
        if (ordinal == 1) {
            return UiInteraction.DENY_ALL;
        }
        if (ordinal == 2) {
            return UiInteraction.GRANULAR;
        }
        if (ordinal != 3) {
            com.tapjoy.internal.a0.a();
            return null; // Should never be reached
        }
        return UiInteraction.NO_INTERACTION;
    }
}
