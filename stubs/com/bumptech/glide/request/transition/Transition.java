// Stand-in for Glide's Transition (no animation here).
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
