package com.evtavio.sdk.databinding;

import util.Preconditions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evtavio.sdk.R;

/**
 * Builds the player screen from the activity_player layout: inflate creates the view tree and bind
 * wraps it. bind needs a PlayerView with the video_view ID beneath a FrameLayout root, and getRoot
 * returns that root.
 */
public final class ActivityPlayerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final PlayerView videoView;

    private ActivityPlayerBinding(@NonNull FrameLayout frameLayout, @NonNull PlayerView playerView) {
        this.rootView = frameLayout;
        this.videoView = playerView;
    }

    @NonNull
    public static ActivityPlayerBinding bind(@NonNull View view) {
        int i = R.ViewId.video_view;
        PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(view, i);
        // The root is cast to FrameLayout, so a layout with another root type fails here with a
        // ClassCastException.
        if (playerView != null) {
            return new ActivityPlayerBinding((FrameLayout) view, playerView);
        }
        // When the child is missing, the message carries the resource name of the ID; null is
        // returned only if Preconditions.fail returns.
        Preconditions.fail("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
        return null;
    }

    @NonNull
    public static ActivityPlayerBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityPlayerBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // The layout is inflated without attaching and is added by hand, so viewGroup must be
        // non-null whenever z is true, or addView throws a NullPointerException.
        View inflate = layoutInflater.inflate(R.layout.activity_player, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
