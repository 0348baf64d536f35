// Stand-in for the Oblatec audio-ad SDK's icon anchors.
package io.oblatec.sdk;

public final class AdPosition {
    private AdPosition() {}
    public enum IconPosition { TopLeft, TopCenter, TopRight, CenterLeft, CenterRight, BottomLeft, BottomRight }
}
