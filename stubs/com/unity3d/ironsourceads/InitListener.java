// Stand-in for the ironSource (Unity LevelPlay) ads init callback.
package com.unity3d.ironsourceads;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InitListener {
    void onInitSuccess();

    void onInitFailed(IronSourceError error);
}
