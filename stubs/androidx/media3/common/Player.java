// Stand-in for AndroidX Media3's Player interface: the states, the listener and the calls the code makes.
package androidx.media3.common;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * Media3's Listener has many more default callbacks, but this stub declares only these two.
     */
    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {}

        default void onPlayerError(PlaybackException error) {}
    }

    void addListener(Listener listener);

    void setMediaItem(MediaItem mediaItem);

    void prepare();

    void play();

    void pause();

    void seekTo(int mediaItemIndex, long positionMs);

    void release();

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    long getCurrentPosition();

    long getContentDuration();

    float getVolume();

    void setVolume(float volume);

    int getPlaybackState();
}
