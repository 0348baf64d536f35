// Stand-in for Prebid Mobile's BaseBid: the base of the OpenRTB request objects.
package org.prebid.mobile.rendering.models.openrtb.bidRequests;

public class BaseBid {
}
