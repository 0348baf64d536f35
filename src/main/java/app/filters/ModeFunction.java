/*
 * Bundles unrelated one-argument conversions behind one Function, with the mode passed at
 * construction choosing the conversion in apply. Most modes cast the argument and return a field,
 * a string form or a typed key. Some ignore the argument and return a fresh object, and mode 0
 * reads and parses a file. Casts are not checked against the mode, so a mismatched argument fails
 * with ClassCastException.
 */
package app.filters;

import attributes.KeyValue;
import attributes.KeyValueEntry;
import attributes.TypedKey;
import attributes.TypedValue;

import capacity.CapacityInstance;

import com.google.firebase.crashlytics.internal.common.CrashlyticsController;

import connectors.ConnectorFactory;
import connectors.ConnectorGroup;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import keys.TypedKeyImpl;

import logging.CrashLogger;

import org.prebid.mobile.analytics.PrebidAnalyticsManager;

import pipeline.ContextStage;

import readers.ReaderRegistration;

import sizing.SizedInstance;

/** Function whose behaviour is selected by the mode given at construction. */
public final class ModeFunction implements Function {
    public final int mode;

    public ModeFunction(int i) {
        this.mode = i;
    }

    @Override
    public final Object apply(Object obj) {
        Optional result;
        switch (this.mode) {
            case 0:
                File file = (File) obj;
                try {
                    // Only IOException is caught, logged and turned into an empty Optional;
                    // exceptions thrown while parsing the text still propagate.
                    result = Optional.of(FileNameConstants.TRANSFORM.profilingManagerInfoFromJson(FileNameConstants.readTextFile(file)));
                } catch (IOException e) {
                    CrashLogger.getLogger().w("Unable to read the Profiling Manager file ", e);
                    result = Optional.empty();
                }
                return result;
            case 1:
                File file2 = (File) obj;
                // Static read is kept so the owning class gets initialized.
                ModeFilenameFilter filter = CrashlyticsController.t;
                String name = file2.getName();
                name.getClass();
                // Maps a trigger file name to a code: "trigger-type-anomaly" gives 8,
                // "trigger-type-oom" gives 7, and any other name gives 0, which ModePredicate mode
                // 1 then filters out.
                switch (name) {
                    case "trigger-type-anomaly":
                        return 8;
                    case "trigger-type-oom":
                        return 7;
                }
                return 0;
            case 2:
                // Unboxes first, so a null argument throws NullPointerException; 3L becomes 3.0.
                return Double.valueOf(((Long) obj).doubleValue());
            case 3:
                return new ConnectorFactory();
            case 4:
                ((ReaderRegistration) obj).getReader();
                return null;
            case 5:
                return new PrebidAnalyticsManager.SessionMetrics();
            case 6:
                int size = (Integer) obj;
                return new SizedInstance(size);
            case 7:
                int capacity = (Integer) obj;
                List list = Collections.EMPTY_LIST;
                return new CapacityInstance(capacity);
            case 8:
                // Only TypedKeyImpl instances work; any other TypedKey implementation throws
                // ClassCastException.
                return ((TypedKeyImpl) ((TypedKey) obj)).getKey();
            case 9:
                KeyValueEntry keyValue = (KeyValueEntry) ((KeyValue) obj);
                // Formats as key=value, e.g. key "lang" with a value whose asString is "en" gives
                // "lang=en".
                return keyValue.getKey() + "=" + keyValue.getValue().asString();
            case 10:
                Map.Entry entry = (Map.Entry) obj;
                return KeyValue.of((String) entry.getKey(), (TypedValue) entry.getValue());
            case 11:
                return ((TypedValue) obj).asString();
            case 12:
                // Accepts any value type through toString but throws on a null value, while mode
                // 13 passes null through and throws ClassCastException for non-String values.
                return ((Map.Entry) obj).getValue().toString();
            case 13:
                return (String) ((Map.Entry) obj).getValue();
            case 14:
                return ((ConnectorGroup) obj).label;
            case 15:
                return ((ConnectorGroup) obj).members.stream();
            case 16:
                return ((ContextStage) obj).usesContext();
            case 17:
                return TypedKey.booleanKey((String) obj);
            case 18:
                return TypedKey.booleanArrayKey((String) obj);
            case 19:
                return TypedKey.longArrayKey((String) obj);
            case 20:
                return TypedKey.stringArrayKey((String) obj);
            case 21:
                return TypedKey.doubleKey((String) obj);
            case 22:
                return TypedKey.doubleArrayKey((String) obj);
            case 23:
                return TypedKey.longKey((String) obj);
            case 24:
                return TypedKey.stringKey((String) obj);
            case 25:
                // Each call creates a new empty map, so no two results share state; modes 25 to 27
                // and the default behave identically.
                return new ConcurrentHashMap();
            case 26:
                return new ConcurrentHashMap();
            case 27:
                return new ConcurrentHashMap();
            default:
                return new ConcurrentHashMap();
        }
    }
}
