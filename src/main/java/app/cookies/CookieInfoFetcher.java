/*
 * Fetches cookie disclosure data through CookieInfoApi and decodes the response body into a
 * ConsentDisclosureObject. Decoding uses the shared JsonDefaults.json instance, not an instance
 * passed in, and its serializer is resolved at runtime from that instance's serializers module.
 */
package app.cookies;

import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject;

import app.cookies.remote.CookieInfoApi;
import app.json.JsonDefaults;
import app.json.JsonParser;
import app.serialization.JsonFormat;
import app.serialization.SerializerResolver;

import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

public final class CookieInfoFetcher implements CookieInfoSource {

    public final CookieInfoApi service;

    public CookieInfoFetcher(@NotNull CookieInfoApi service,
                             @NotNull JsonParser config) {
        this.service = service;
    }

    @Override
    @NotNull
    public ConsentDisclosureObject fetchCookieInfo(@NotNull String path) {
        // The string passed to getCookiesInfo is the one the caller supplied to fetchCookieInfo,
        // and only the response body is used.
        String body = service.getCookiesInfo(path).getBody();
        JsonFormat json = JsonDefaults.json;
        // Resolving the serializer from Reflection.typeOf lets custom serializers registered in
        // the module apply. The cast is needed because the decode result is typed as Object here.
        return (ConsentDisclosureObject) json.decodeFromString(
                SerializerResolver.serializer(json.getSerializersModule(),
                        Reflection.typeOf(ConsentDisclosureObject.class)),
                body);
    }

}
