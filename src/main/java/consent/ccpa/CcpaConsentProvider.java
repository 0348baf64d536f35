package consent.ccpa;

import com.usercentrics.ccpa.CCPAData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CcpaConsentProvider {
    /**
     * ccpaConsent may be null.
     */
    void setCcpaStorage(boolean comingFromLayer, @Nullable Boolean ccpaConsent);

    /**
     * Sets the consent to not applicable.
     */
    void setNotApplicable();

    /**
     * Returns the current CCPA data.
     *
     * @return The current CCPA data
     */
    @NotNull
    CCPAData getCCPAData();

    /**
     * Returns CCPA data as a string
     * @return CCPA data as a string
     */
    @NotNull
    String getCCPADataAsString();

    /**
     * The initial ccpaConsent may be null.
     */
    void initialize(@Nullable Boolean ccpaConsent);
}
