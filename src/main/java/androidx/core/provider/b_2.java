package androidx.core.provider;

/**
 * Shared string-building helper: the value, then the separator, then the builder's text, so
 * (1, "@", "0.4@0.7") gives "1@0.4@0.7".
 */
public final class b_2 {
    private b_2() {
    }

    public static String h(int value, String separator, StringBuilder rest) {
        return new StringBuilder().append(value).append(separator).append((CharSequence) rest).toString();
    }
}
