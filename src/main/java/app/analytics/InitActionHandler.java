package app.analytics;

import androidx.core.provider.b_2;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import app.storage.DailyKeys;

import com.renlarix.sdk.AdController;
import com.renlarix.sdk.network.model.AdmMediaType;
import com.ogury.ad.internal.c_2;
import com.ogury.ad.internal.d9_2;
import com.ogury.ad.internal.g4_2;
import com.ogury.ad.internal.j2;
import com.ogury.ad.internal.q5_2;
import com.ogury.ad.internal.z7_2;

import analytics2.AverageImpressionRevenue;
import analytics2.LastDauDayTimeStamp;
import analytics2.MaxTimeStamp;

import app.database.LongArrayHolder;

import in.mellavo.admon.feature.selectiveInit.SelectiveInit;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Shared callback: mode selects which action is applied to the value.
public final class InitActionHandler implements Function1 {

    /**
     * mode selects the branch in invoke. Any value above 28 takes the default, which calls value
     * with "ImpressionLevelData".
     */
    public final int mode;

    /**
     * keys is not kept. This constructor only selects mode 4.
     */
    public InitActionHandler(DailyKeys keys) {
        this.mode = 4;
    }

    public InitActionHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        switch (mode) {
            case 0:
                // Modes 0 to 3 need a String value and return SelectiveInit's answer for it
                // unchanged.
                return SelectiveInit.isBlankAdUnitIdFirst((String) value);
            case 1:
                return SelectiveInit.isBlankAdUnitIdSecond((String) value);
            case 2:
                return SelectiveInit.isBlankAdUnitIdThird((String) value);
            case 3:
                return SelectiveInit.isBlankAdUnitIdFourth((String) value);
            case 4: {
                // Keep only today's entry in every set-valued key, drop keys without it, and store how many remain.
                final Preferences.Key<Long> keys1 = DailyKeys.countKey;
                // value must be the MutablePreferences being edited. It is changed in place, and
                // null is returned.
                MutablePreferences editor = ((MutablePreferences) value);
                long counter = 0;

                for (Map.Entry entry : editor.asMap().entrySet()) {
                    // Only set-valued entries are pruned. Scalar entries, the Long count key among
                    // them, keep their values.
                    if (!(entry.getValue() instanceof Set)) {
                        continue;
                    }
                    Preferences.Key key = (Preferences.Key) entry.getKey();
                    Set days = (Set) entry.getValue();
                    String today = DailyKeys.formatDay(System.currentTimeMillis());
                    // A set that lacks today's entry is removed as a whole key, not left empty.
                    if (!days.contains(today)) {
                        editor.remove(key);
                        continue;
                    }
                    Object[] elements = {today};
                    HashSet set = new HashSet<>(1);
                    Object element = elements[0];
                    Objects.requireNonNull(element);
                    if (!set.add(element)) {
                        kotlin.text.a_2.w(b_2.l(element, "duplicate element: "));
                        return null;
                    }
                    // The stored set is read-only and holds only today's entry, so {d1, today}
                    // becomes {today}.
                    editor.set(key, Collections.unmodifiableSet(set));
                    counter += 1L;
                }

                // With no key kept, the count key is removed instead of stored as 0. Two sets that
                // contain today store 2.
                if (counter == 0L) {
                    editor.remove(keys1);
                } else {
                    editor.set(keys1, counter);
                }

                return null;
            }
            case 5:
                return g4_2.a((d9_2) value);
            case 6:
                return j2.a((z7_2) value);
            case 7:
                return q5_2.a((c_2) value);
            case 8:
                return value;
            case 9:
                // Always true, whatever the value.
                return true;
            case 10:
                return AdController.d((AdmMediaType) value);
            case 11:
                return AdController.b((AdmMediaType) value);
            case 12:
                ((Function1) value).invoke("AdUnitData");
                return Unit.INSTANCE;
            case 13:
                ((Function1) value).invoke("AdUnitData");
                return Unit.INSTANCE;
            case 14:
                ((Function1) value).invoke("AdUnitData");
                return Unit.INSTANCE;
            case 15:
                ((Function1) value).invoke("AggregatedGameData");
                return Unit.INSTANCE;
            case 16:
                ((Function1) value).invoke("AggregatedGameData");
                return Unit.INSTANCE;
            case 17:
                ((Function1) value).invoke("AggregatedGameData");
                return Unit.INSTANCE;
            case 18:
                // Modes 18, 19 and 25 wrap the value and need it to be a Long, Long and Double
                // respectively.
                return new MaxTimeStamp((Long) value);
            case 19:
                return new LastDauDayTimeStamp((Long) value);
            case 20:
                ((Function1) value).invoke("AggregatedImpressionData");
                return Unit.INSTANCE;
            case 21:
                ((Function1) value).invoke("AggregatedImpressionData");
                return Unit.INSTANCE;
            case 22:
                ((Function1) value).invoke("AggregatedImpressionData");
                return Unit.INSTANCE;
            case 23:
                ((Function1) value).invoke("AggregatedImpressionData");
                return Unit.INSTANCE;
            case 24:
                ((Function1) value).invoke("AggregatedImpressionData");
                return Unit.INSTANCE;
            case 25:
                return new AverageImpressionRevenue((Double) value);
            case 26:
                ((Function1) value).invoke("ImpressionLevelData");
                return Unit.INSTANCE;
            case 27:
                // Modes 27 and 28 throw NullPointerException instead of returning null when the
                // holder's first long is null.
                return Objects.requireNonNull(((LongArrayHolder) value).getLong(0));
            case 28:
                return Objects.requireNonNull(((LongArrayHolder) value).getLong(0));
            default:
                ((Function1) value).invoke("ImpressionLevelData");
                return Unit.INSTANCE;
        }
    }
}
