// Stand-in for AndroidX Media3's MediaItem: a URI and an optional clipping end position.
package androidx.media3.common;

public final class MediaItem {
    /**
     * The library keeps a Uri under localConfiguration; this stub has no such field.
     */
    public final String uri;
    public final ClippingConfiguration clippingConfiguration;

    private MediaItem(String uri, ClippingConfiguration clipping) {
        this.uri = uri;
        this.clippingConfiguration = clipping;
    }

    public static MediaItem fromUri(String uri) {
        return new Builder().setUri(uri).build();
    }

    public static final class Builder {
        private String uri;
        private ClippingConfiguration clipping = new ClippingConfiguration.Builder().build();

        public Builder setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder setClippingConfiguration(ClippingConfiguration clipping) {
            this.clipping = clipping;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri, clipping);
        }
    }

    public static final class ClippingConfiguration {
        /** End of the clip in ms; Long.MIN_VALUE (C.TIME_END_OF_SOURCE) when not clipped. */
        public final long endPositionMs;

        private ClippingConfiguration(long endPositionMs) {
            this.endPositionMs = endPositionMs;
        }

        /**
         * Only the end is settable; the library's builder also sets a start position.
         */
        public static final class Builder {
            private long endPositionMs = Long.MIN_VALUE;

            public Builder setEndPositionMs(long endPositionMs) {
                this.endPositionMs = endPositionMs;
                return this;
            }

            public ClippingConfiguration build() {
                return new ClippingConfiguration(endPositionMs);
            }
        }
    }
}
