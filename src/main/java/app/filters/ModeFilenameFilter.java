/*
 * Selects files by name for directory listings: the mode fixes the rule at construction, and
 * accept applies it to each name. Some modes test a prefix or an exact name inline, while others
 * pass the file and name unchanged to external static helpers.
 */
package app.filters;

import com.facebook.internal.Utility;
import com.facebook.internal.instrument.InstrumentUtility;
import com.facebook.internal.instrument.errorreport.ErrorReportHandler;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController;

import io.embrace.android.embracesdk.internal.storage.EmbraceStorageService;
import io.embrace.android.embracesdk.internal.storage.StorageService;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import kotlin.text.StringsKt;

/** Filename filter whose behaviour is selected by the mode given at construction. */
public final class ModeFilenameFilter implements FilenameFilter {
    /**
     * Values above 12 all fall through to the InstrumentUtility.c rule.
     */
    public final int mode;

    public ModeFilenameFilter(int i) {
        this.mode = i;
    }

    @Override
    public final boolean accept(File file, String str) {
        switch (this.mode) {
            case 0:
                // Static reads are kept so the owning classes get initialized.
                Charset charset = FileNameConstants.CHARSET;
                // Accepts any name starting with "event", including names ending in an underscore,
                // which mode 1 rejects: "event7_" passes here but not there.
                return str.startsWith("event");
            case 1:
                Charset charset2 = FileNameConstants.CHARSET;
                return str.startsWith("event") && !str.endsWith("_");
            case 2:
                return ErrorReportHandler.b(file, str);
            case 3:
                // Throws NullPointerException on a null name before the test; mode 3 returns the
                // negation of the same call that mode 4 returns.
                str.getClass();
                return !StringsKt.Q(str, "buffer");
            case 4:
                str.getClass();
                return StringsKt.Q(str, "buffer");
            case 5:
                return Utility.b(file, str);
            case 6:
                // The prefix includes the dot, so "aqs.1" passes and "aqs1" does not.
                return str.startsWith("aqs.");
            case 7: {
                ModeFilenameFilter filter = CrashlyticsController.t;
                return str.startsWith(".ae");
            }
            case 8: {
                ModeFilenameFilter filter = CrashlyticsController.t;
                Object[] triggerTypes = {"trigger-type-anomaly", "trigger-type-oom"};
                ArrayList list = new ArrayList<>(2);
                for (int i = 0; i < 2; i++) {
                    Object triggerType = triggerTypes[i];
                    Objects.requireNonNull(triggerType);
                    list.add(triggerType);
                }
                // Exact match only: "trigger-type-oom" is accepted and "trigger-type-oom.tmp" is
                // not; ModeFunction mode 1 later maps these two names to codes.
                return Collections.unmodifiableList(list).contains(str);
            }
            case 9:
                return EmbraceStorageService.a(file, str);
            case 10:
                return StorageService.DefaultImpls.a(file, str);
            case 11:
                return InstrumentUtility.b(file, str);
            case 12:
                return InstrumentUtility.a(file, str);
            default:
                return InstrumentUtility.c(file, str);
        }
    }
}
