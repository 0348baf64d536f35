/*
 * Checks that UID2Helper keeps a single UID2 entry among the external user ids held by
 * TargetingParams, next to ids from other sources.
 */
package org.prebid.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UID2HelperTest {
    /** A new UID2 token replaces the old one and keeps the other sources' ids; clearing removes only UID2. */
    @Test
    public void tokenReplacesEarlierUid2AndKeepsOtherIds() {
        ExternalUserId other = new ExternalUserId("adserver.org", Collections.singletonList(new ExternalUserId.UniqueId("tdid", 1)));
        // Starts with one id from another source, so the test can show that it survives.
        TargetingParams.setExternalUserIds(Collections.singletonList(other));

        UID2Helper.setUID2Token("first");
        UID2Helper.setUID2Token("second");

        List<ExternalUserId> ids = TargetingParams.getExternalUserIds();
        // Two entries: the other source's, still first, and a single UID2 entry after two sets.
        assertEquals(2, ids.size());
        assertEquals("adserver.org", ids.get(0).getSource());
        assertEquals("second", UID2Helper.getUID2Token());

        // An empty token is ignored, and the earlier one stays.
        UID2Helper.setUID2Token("");
        assertEquals("second", UID2Helper.getUID2Token());

        UID2Helper.clearUID2Token();
        assertNull(UID2Helper.getUID2Token());
        assertFalse(UID2Helper.hasUID2Token());
        // Only the other source's id is left.
        assertEquals(1, TargetingParams.getExternalUserIds().size());
    }
}
