/*
 * Converts one TCF vendor into an ordered list of content blocks for display, taking titles from
 * the TCF2 settings, the general settings labels and the LabelProvider. map builds each candidate
 * block on its own, leaving it null when the vendor has no data for it, and listOfNotNull then
 * drops the nulls while keeping a fixed order. Purpose and special-purpose blocks attach retention
 * periods through ContentBlock.mapPurposesWithRetention, while the other lists show names only.
 * Any block that reads a TCF2 label goes through getTcf2Settings, so settings.tcf2 must be set
 * whenever such a block is built.
 */
package app.consent.vendors

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import app.consent.model.ContentBlock
import app.consent.model.ContentBlock.LinkBlock
import app.consent.model.ContentBlock.TitleContentBlock
import translations.LabelProvider
import urls.getVendorUrls

class VendorDisplayMapper(
    private val settings: UsercentricsSettings,
    private val labels: LabelProvider
) {

    /**
     * Throws NullPointerException when settings.tcf2 is null; map calls it again for each labelled
     * block instead of caching it.
     */
    fun getTcf2Settings(): TCF2Settings {
        return settings.tcf2!!
    }

    fun map(vendor: TCFVendor): List<ContentBlock> {
        // Purposes pair with dataRetention.purposes; a missing dataRetention passes null as the
        // retention value.
        val vendorPurposes = if (vendor.purposes.isNotEmpty()) {
            TitleContentBlock(
                title = getTcf2Settings().vendorPurpose,
                content = ContentBlock.mapPurposesWithRetention(
                    purposes = vendor.purposes,
                    retentionPeriod = vendor.dataRetention?.purposes,
                    retentionPeriodLabel = getTcf2Settings().dataRetentionPeriodLabel
                )
            )
        } else {
            null
        }

        // Legitimate-interest purposes show names only, with no retention.
        val vendorLegIntPurposes = if (vendor.legitimateInterestPurposes.isNotEmpty()) {
            TitleContentBlock(
                title = getTcf2Settings().vendorLegitimateInterestPurposes,
                content = ContentBlock.mapContent(contentArray = vendor.legitimateInterestPurposes.map { it.name })
            )
        } else {
            null
        }

        // Special purposes use their own retention source, dataRetention.specialPurposes.
        val vendorSpecialPurposes = if (vendor.specialPurposes.isNotEmpty()) {
            TitleContentBlock(
                title = getTcf2Settings().vendorSpecialPurposes,
                content = ContentBlock.mapPurposesWithRetention(
                    purposes = vendor.specialPurposes,
                    retentionPeriod = vendor.dataRetention?.specialPurposes,
                    retentionPeriodLabel = getTcf2Settings().dataRetentionPeriodLabel
                )
            )
        } else {
            null
        }

        // Features, special features and data categories all follow the same empty-means-absent
        // rule.
        val vendorFeatures = if (vendor.features.isNotEmpty()) {
            TitleContentBlock(
                title = getTcf2Settings().vendorFeatures,
                content = ContentBlock.mapContent(contentArray = vendor.features.map { it.name })
            )
        } else {
            null
        }

        val vendorSpecialFeatures = if (vendor.specialFeatures.isNotEmpty()) {
            TitleContentBlock(
                title = getTcf2Settings().vendorSpecialFeatures,
                content = ContentBlock.mapContent(contentArray = vendor.specialFeatures.map { it.name })
            )
        } else {
            null
        }

        val vendorCategories = if (vendor.dataCategories.isNotEmpty()) {
            TitleContentBlock(
                title = getTcf2Settings().categoriesOfDataLabel,
                content = ContentBlock.mapContent(contentArray = vendor.dataCategories.map { it.name })
            )
        } else {
            null
        }

        val transferTitle = settings.labels.transferToThirdCountries
        val transferLabel = labels.vendorsOutsideEU
        // Both texts must be non-blank; if either is blank the transfer block is skipped even for
        // vendors sharing data outside the EU.
        val isTransferLabelPresent = transferTitle.isNotBlank() && transferLabel.isNotBlank()

        // Comparing with true makes a null dataSharedOutsideEU count as not shared.
        val vendorTransferOutsideEU = if (vendor.dataSharedOutsideEU == true && isTransferLabelPresent) {
            TitleContentBlock(
                title = transferTitle,
                content = transferLabel
            )
        } else {
            null
        }

        // A null result drops both link blocks below.
        val vendorUrls = getVendorUrls(vendor, settings)

        val vendorPrivacyPolicyURL = vendorUrls?.privacy?.let { link ->
            LinkBlock(
                label = settings.labels.privacyPolicyLinkText,
                ariaLabel = settings.labels.policyOf,
                url = link
            )
        }

        val vendorLegIntLink = vendorUrls?.legIntClaim?.let { link ->
            LinkBlock(
                label = getTcf2Settings().legitimateInterestLabel,
                ariaLabel = settings.labels.policyOf,
                url = link
            )
        }

        // Standard retention is shown via toString with no unit added here.
        val vendorRetention = vendor.dataRetention?.stdRetention?.let {
            TitleContentBlock(
                title = this.getTcf2Settings().dataRetentionPeriodLabel,
                content = it.toString()
            )
        }

        // Argument order is display order; e.g. a vendor with only features and stdRetention
        // yields [features block, retention block].
        return listOfNotNull(
            vendorPurposes,
            vendorLegIntPurposes,
            vendorSpecialPurposes,
            vendorFeatures,
            vendorSpecialFeatures,
            vendorCategories,
            vendorTransferOutsideEU,
            vendorPrivacyPolicyURL,
            vendorLegIntLink,
            vendorRetention
        )
    }
}
