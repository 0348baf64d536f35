/*
 * Groups four consent collaborators, fixed at construction, and returns each one unchanged from
 * its getter. Callers can take one object instead of four separate arguments, and the getters and
 * the public final fields give the same references.
 */
package consent.ui3;

import app.ui.settings.SettingsBuilder;

import cookies.CookieInfoProvider;

import consent.ConsentManager;

import org.jetbrains.annotations.NotNull;

import logging.Logger3;

public final class ConsentDependencies {

	public final SettingsBuilder bannerViewDataService;
	public final ConsentManager consentManager;
	public final Logger3 logger;
	public final CookieInfoProvider cookieInformationService;

	/**
	 * The constructor's parameter order differs from the field order, so callers must match
	 * arguments to parameters by type.
	 */
	public ConsentDependencies(
		@NotNull ConsentManager consentManager,
		@NotNull Logger3 logger,
		@NotNull CookieInfoProvider cookieInformationService,
		@NotNull SettingsBuilder bannerViewDataService
	) {
		this.consentManager = consentManager;
		this.logger = logger;
		this.cookieInformationService = cookieInformationService;
		this.bannerViewDataService = bannerViewDataService;
	}

	@NotNull
	public final ConsentManager getConsentManager() {
		return this.consentManager;
	}

	@NotNull
	public final Logger3 getLogger() {
		return this.logger;
	}

	@NotNull
	public final CookieInfoProvider getCookieInformationService() {
		return this.cookieInformationService;
	}

	@NotNull
	public final SettingsBuilder getBannerViewDataService() {
		return this.bannerViewDataService;
	}

}
