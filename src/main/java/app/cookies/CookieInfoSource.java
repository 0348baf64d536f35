/*
 * Contract for getting a ConsentDisclosureObject from a single string argument. CookieInfoFetcher
 * implements it.
 */
package app.cookies;

import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject;

import org.jetbrains.annotations.NotNull;

public interface CookieInfoSource {

    @NotNull
    ConsentDisclosureObject fetchCookieInfo(@NotNull String language);

}
