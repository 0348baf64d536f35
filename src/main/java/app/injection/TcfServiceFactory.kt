/*
 * Builds a CookieInfoRepository from a CookieInfoFetcher, which pairs a CookieInfoApi with the
 * JSON parser, plus the dispatcher and TCF and settings objects.
 */
package app.injection

import app.cookies.CookieInfoFetcher
import cookieapi.CookieInfoApi
import cookies.CookieInfoRepository

internal class TcfServiceFactory(
    private val container: ServiceContainer
) : () -> CookieInfoRepository {

    override fun invoke(): CookieInfoRepository {
        // Unlike the other API clients here, CookieInfoApi gets only the HTTP client and no
        // network resolver.
        val api = CookieInfoApi(container.httpInstance)
        val fetcher = CookieInfoFetcher(
            api,
            container.jsonParserInstance,
        )

        return CookieInfoRepository(
            container.dispatcher,
            container.tcfService,
            fetcher,
            container.settingsInstance.value
        )
    }
}
