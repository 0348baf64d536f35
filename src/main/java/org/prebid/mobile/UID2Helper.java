package org.prebid.mobile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper class for managing UID 2.0 tokens.
 * UID 2.0 is a privacy-focused user identification solution.
 *
 * Usage:
 * <pre>
 * // Set UID2 token from your UID2 SDK integration
 * UID2Helper.setUID2Token("AgAAAAAA...");
 *
 * // Clear UID2 token
 * UID2Helper.clearUID2Token();
 * </pre>
 */
public class UID2Helper {

    /**
     * Every UID2 entry is recognised by this source alone. Set, clear, get and has all match on
     * it.
     */
    private static final String UID2_SOURCE = "uidapi.com";

    /**
     * Sets the UID 2.0 token for bid requests.
     * The token should be obtained from your UID2 SDK integration.
     *
     * @param identityToken The UID 2.0 identity token (base64-encoded advertising token)
     */
    public static void setUID2Token(@NonNull String identityToken) {
        // An empty token is ignored and any existing UID2 entry stays. A null token throws
        // NullPointerException here.
        if (identityToken.isEmpty()) {
            LogUtil.warning("UID2Helper", "Empty UID2 token provided");
            return;
        }

        // Create ExternalUserId for UID 2.0
        ExternalUserId.UniqueId uniqueId = new ExternalUserId.UniqueId(identityToken, 1); // atype 1 = UID 2.0
        uniqueId.setRtiPartner("UID2");

        ExternalUserId externalUserId = new ExternalUserId(UID2_SOURCE, Collections.singletonList(uniqueId));

        // Add to TargetingParams
        List<ExternalUserId> externalUserIds = new ArrayList<>();

        // Copy existing IDs except any previous UID2
        for (ExternalUserId existingId : TargetingParams.getExternalUserIds()) {
            // Dropping earlier UID2 entries keeps at most one after each set. All other sources
            // are kept in their order.
            if (!UID2_SOURCE.equals(existingId.getSource())) {
                externalUserIds.add(existingId);
            }
        }

        // Add new UID2
        externalUserIds.add(externalUserId);

        // The whole list is replaced. The new UID2 entry always comes last.
        TargetingParams.setExternalUserIds(externalUserIds);
    }

    /**
     * Clears the UID 2.0 token.
     */
    public static void clearUID2Token() {
        List<ExternalUserId> externalUserIds = new ArrayList<>();

        // Keep all except UID2
        for (ExternalUserId existingId : TargetingParams.getExternalUserIds()) {
            if (!UID2_SOURCE.equals(existingId.getSource())) {
                externalUserIds.add(existingId);
            }
        }

        // When no other IDs remain, null is stored instead of an empty list.
        TargetingParams.setExternalUserIds(externalUserIds.isEmpty() ? null : externalUserIds);
    }

    /**
     * Returns the current UID 2.0 token if set.
     *
     * @return The UID 2.0 token or null if not set
     */
    @Nullable
    public static String getUID2Token() {
        for (ExternalUserId externalUserId : TargetingParams.getExternalUserIds()) {
            if (UID2_SOURCE.equals(externalUserId.getSource())) {
                List<ExternalUserId.UniqueId> uniqueIds = externalUserId.getUniqueIds();
                if (!uniqueIds.isEmpty()) {
                    // Only the first unique ID of the first UID2 entry is returned.
                    return uniqueIds.get(0).getId();
                }
            }
        }
        return null;
    }

    /**
     * Checks if a UID 2.0 external user ID is currently set.
     *
     * @return True if an external user ID with the UID 2.0 source is present
     */
    public static boolean hasUID2Token() {
        // True even for a UID2 entry with no unique IDs, where getUID2Token returns null.
        for (ExternalUserId externalUserId : TargetingParams.getExternalUserIds()) {
            if (UID2_SOURCE.equals(externalUserId.getSource())) {
                return true;
            }
        }
        return false;
    }
}
