/*
 * Two callback-style builders: each produces its object, TV view settings or view data, and hands
 * it to the completion function instead of returning it.
 */
package app.ui.settings;

import app.consent.model.TVViewSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import app.ui.model.ViewData;

public interface SettingsBuilder {

    void buildTVViewSettings(@NotNull Function1<? super TVViewSettings, Unit> completion);

    void buildViewData(@NotNull Function1<? super ViewData, Unit> completion);

}
