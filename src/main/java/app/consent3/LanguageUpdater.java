package app.consent3;

import com.usercentrics.sdk.errors.UsercentricsError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;

import viewdata.ViewData;

/**
 * Wraps one three-argument function: a language String, a success callback that receives ViewData
 * and an error callback that receives UsercentricsError. The function is stored as given and the
 * getter returns it unchanged.
 */
public final class LanguageUpdater {
    public final Function3 updateLanguage;

    public LanguageUpdater(@NotNull Function3<? super String, ? super Function1<? super ViewData,
            Unit>, ? super Function1<? super UsercentricsError, Unit>, Unit> updateLanguage) {

        this.updateLanguage = updateLanguage;
    }

    @NotNull
    public final Function3<String, Function1<? super ViewData, Unit>, Function1<? super
            UsercentricsError, Unit>, Unit> getUpdateLanguage() {
        return this.updateLanguage;
    }
}
