/*
 * Wraps a CountdownView as an ad element. The constructor builds the view and gives it a listener.
 * start parses a time string into a duration and runs the timer, while pause, resume and release
 * pass straight through to the view. Loading completes at once because nothing is fetched, and
 * when the countdown finishes the listener reports completion to the events listener.
 */
package io.bidmachine.rendering.internal.adform.countdown;

import android.content.Context;
import android.view.View;

import io.bidmachine.rendering.internal.ConnectorFactory;
import io.bidmachine.rendering.internal.adform.AdElement;
import io.bidmachine.rendering.internal.adform.CustomEventsListener;
import io.bidmachine.rendering.internal.event.AdEventListener;
import io.bidmachine.rendering.internal.repository.AssetsProvider;
import io.bidmachine.rendering.internal.view.CountdownView;
import io.bidmachine.rendering.model.AdElementParams;
import io.bidmachine.rendering.utils.Utils;

public class CountdownAdElement extends AdElement {

    private final CountdownView countdownView;

    public CountdownAdElement(
            Context context,
            AssetsProvider assetsProvider,
            AdElementParams params,
            CustomEventsListener customEventsListener,
            AdEventListener baseEventsListener) {
        super(context, assetsProvider, params, customEventsListener, baseEventsListener);
        countdownView = new CountdownView(context);
        countdownView.setListener(new CountdownListener());
    }

    @Override
    public void start(String time) {
        // A time that does not parse as an integer is logged and the call returns without touching
        // the view, so no countdown starts.
        final Integer value = Utils.toIntOrNull(time);
        if (value == null) {
            ConnectorFactory.log("Can't obtain time to start", new Object[0]);
            return;
        }
        countdownView.setDuration(value);
        countdownView.start();
    }

    @Override
    public void load() {
        // Reports loaded synchronously, so the load listener is called before load returns.
        getLoadListener().onLoaded(this);
    }

    @Override
    public void pause() {
        countdownView.pause();
    }

    @Override
    public void resume() {
        countdownView.resume();
    }

    @Override
    public View getView() {
        return countdownView;
    }

    @Override
    public void release() {
        countdownView.release();
    }

    /**
     * Inner, non-static class so that onFinished can reach the enclosing element's events
     * listener.
     */
    public final class CountdownListener implements CountdownView.Listener {

        private CountdownListener() {}

        @Override
        public void onFinished() {
            getEventsListener().onComplete();
        }
    }
}
