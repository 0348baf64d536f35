// Stand-in for the Mintegral SDK's two-argument callback (internal name a_2): data and message.
package com.mbridge.msdk.video.bt.component;

public interface a_2 {
    void a(Object data, String message);
}
