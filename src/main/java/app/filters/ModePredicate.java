package app.filters;

import android.view.textservice.SpellCheckerInfo;

import com.google.firebase.crashlytics.internal.common.CrashlyticsController;

import entries.FlaggedEntry;

import io.flutter.embedding.android.FlutterView;

import java.io.File;
import java.util.function.Predicate;

/** Predicate whose behaviour is selected by the mode given at construction. */
public final class ModePredicate implements Predicate {
    /**
     * Any mode other than 0 to 3 accepts every object.
     */
    public final int mode;

    public ModePredicate(int i) {
        this.mode = i;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.mode) {
            case 0:
                return ((File) obj).exists();
            case 1:
                // Static read is kept so the owning class gets initialized.
                ModeFilenameFilter filter = CrashlyticsController.t;
                // A null Integer throws NullPointerException when unboxed. Zero is rejected.
                return ((Integer) obj).intValue() != 0;
            case 2:
                return FlutterView.a((SpellCheckerInfo) obj);
            case 3:
                return !((FlaggedEntry) obj).flagged;
            default:
                return true;
        }
    }
}
