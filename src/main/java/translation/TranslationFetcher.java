/*
 * A Kotlin suspend function seen from Java: the continuation receives the legal-basis localization
 * for a language, and the returned Object is either that result or the coroutine suspension
 * marker.
 */
package translation;

import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TranslationFetcher {
   @Nullable
   Object fetchTranslations(@NotNull String language, boolean useHttps, @NotNull Continuation<? super LegalBasisLocalization> $completion);
}
