// Stand-in for WorkManager's Data (AAR only): an immutable string map handed to and from a worker.
package androidx.work;

import java.util.HashMap;
import java.util.Map;

public final class Data {
    public static final Data EMPTY = new Data(new HashMap<>());

    private final Map<String, String> values;

    Data(Map<String, String> values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return "Data " + values;
    }

    public static final class Builder {
        private final Map<String, String> values = new HashMap<>();

        public Builder putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        /**
         * No size check; WorkManager's builder throws IllegalStateException past 10240 serialized
         * bytes.
         */
        public Data build() {
            return new Data(new HashMap<>(values));
        }
    }
}
