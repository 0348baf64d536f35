// Stand-in for AndroidX Media3's ExoPlayer: decodes no audio; plays by the clock. prepare() reaches READY,
// position advances with SystemClock while playing, and the clip's end (or durationMs) gives ENDED.
// All listener calls are posted on the main looper. Set failWithError to report a playback error instead.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayer implements Player {
    /** Length of an unclipped item, in ms. */
    public static long durationMs = 30_000;
    /** When set, prepare() reports this error code through onPlayerError. */
    public static Integer failWithError = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private MediaItem mediaItem;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long playingSince = -1;
    private float volume = 1f;
    private boolean released;
    private final Runnable endCheck = this::checkEnded;

    ExoPlayer() {}

    public static final class Builder {
        public Builder(Context context) {}

        public ExoPlayer build() {
            return new ExoPlayer();
        }
    }

    @Override public void addListener(Listener listener) { listeners.add(listener); }

    @Override public void setMediaItem(MediaItem mediaItem) { this.mediaItem = mediaItem; }

    @Override public void prepare() {
        if (failWithError != null) {
            PlaybackException error = new PlaybackException("stand-in playback error", null, failWithError);
            post(() -> { for (Listener l : new ArrayList<>(listeners)) l.onPlayerError(error); });
            return;
        }
        // Goes straight to READY; ExoPlayer reports BUFFERING first.
        setState(STATE_READY);
    }

    @Override public void play() { setPlayWhenReady(true); }

    @Override public void pause() { setPlayWhenReady(false); }

    /**
     * After ENDED a seek leaves the state ENDED and the position does not advance; ExoPlayer
     * leaves ENDED on a seek.
     */
    @Override public void seekTo(int mediaItemIndex, long positionMs) {
        this.positionMs = positionMs;
        if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
    }

    @Override public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    @Override public boolean getPlayWhenReady() { return playWhenReady; }

    @Override public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady || released) return;
        positionMs = getCurrentPosition();
        playWhenReady = play;
        handler.removeCallbacks(endCheck);
        // Playing starts even before prepare(), where ExoPlayer's position stays put while IDLE.
        if (play) {
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(endCheck, Math.max(0, getContentDuration() - positionMs));
        } else {
            playingSince = -1;
        }
    }

    @Override public long getCurrentPosition() {
        long pos = positionMs + (playingSince >= 0 ? SystemClock.uptimeMillis() - playingSince : 0);
        return Math.min(pos, getContentDuration());
    }

    @Override public long getContentDuration() {
        if (mediaItem != null && mediaItem.clippingConfiguration.endPositionMs != Long.MIN_VALUE) {
            return mediaItem.clippingConfiguration.endPositionMs;
        }
        return durationMs;
    }

    @Override public float getVolume() { return volume; }

    /**
     * Stored as given; ExoPlayer clamps volume to 0..1.
     */
    @Override public void setVolume(float volume) { this.volume = volume; }

    @Override public int getPlaybackState() { return state; }

    private void checkEnded() {
        if (!playWhenReady || released) return;
        if (getCurrentPosition() >= getContentDuration()) {
            positionMs = getContentDuration();
            playingSince = -1;
            setState(STATE_ENDED);
        } else {
            handler.postDelayed(endCheck, getContentDuration() - getCurrentPosition());
        }
    }

    private void setState(int newState) {
        state = newState;
        post(() -> { for (Listener l : new ArrayList<>(listeners)) l.onPlaybackStateChanged(newState); });
    }

    private void post(Runnable r) {
        handler.post(() -> { if (!released) r.run(); });
    }
}
