/*
 * Pairs the UI holder with the UI application, both fixed at construction. Each getter returns the
 * same reference as the matching public field.
 */
package consent.ui3;

import consent.UiApplication;

import org.jetbrains.annotations.NotNull;

public final class UiDependencies {

    public final UiHolder uiHolder;
    public final UiApplication uiApplication;

    public UiDependencies(@NotNull UiHolder uiHolder, @NotNull UiApplication uiApplication) {
      this.uiHolder = uiHolder;
      this.uiApplication = uiApplication;
    }

    @NotNull
    public final UiApplication getUiApplication() {
      return this.uiApplication;
    }

    @NotNull
    public final UiHolder getUiHolder() {
      return this.uiHolder;
    }
}
