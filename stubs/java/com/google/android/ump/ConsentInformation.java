/*
 * Stand-in for Google's User Messaging Platform (consent SDK), which no registry here serves:
 * the consent state lives in the app's default preferences; a required form is answered at once.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus {UNKNOWN, NOT_REQUIRED, REQUIRED}

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    static final String statusKey = "ump_consent_status";
    static final int UNKNOWN = 0;
    static final int REQUIRED = 2;
    static final int OBTAINED = 3;

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    int getStatus() {
        return preferences.getInt(statusKey, UNKNOWN);
    }

    void setStatus(int status) {
        preferences.edit().putInt(statusKey, status).apply();
    }

    /**
     * Every user of the stand-in is asked, once, as in a region where consent is required.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // This stub answers synchronously, ignores parameters and never calls onFailure. The SDK
        // queries its server asynchronously and may report a failure.
        if (getStatus() == UNKNOWN) {
            setStatus(REQUIRED);
        }
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /**
     * The SDK also allows ads when consent is not required. Here only the stored OBTAINED value
     * counts.
     */
    public boolean canRequestAds() {
        return getStatus() == OBTAINED;
    }

    /**
     * Never NOT_REQUIRED here, whatever status is stored, whereas the SDK reports what its server
     * decides.
     */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return getStatus() == UNKNOWN ? PrivacyOptionsRequirementStatus.UNKNOWN
                : PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void reset() {
        preferences.edit().remove(statusKey).apply();
    }
}
