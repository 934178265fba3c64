/*
 * Wraps the consent SDK's ConsentInformation for one request flow and a few static queries.
 * requestConsent chains asynchronous steps: it refreshes the consent status, loads and shows the
 * form if the SDK needs one, and finally calls the listener with canRequestAds. The static helpers
 * read the stored state without making a request, so they reflect whatever the last update left
 * behind. resetConsent clears that state.
 */
package lib.common.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks for ads consent through the consent SDK.
 */
public class ConsentManager {

    public interface OnConsentListener {
        void onConsentResult(boolean canRequestAds);
    }

    /**
     * Updates the consent information, shows the form when it is required, then reports whether
     * ads may be requested; an error reports the consent known so far.
     */
    public void requestConsent(final Activity activity, final OnConsentListener listener) {
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // One callback is shared by the form path and the failure path, so both report to the
        // listener in the same way, with the current canRequestAds value.
        final ConsentForm.OnConsentFormDismissedListener onDone = new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
                listener.onConsentResult(consentInformation.canRequestAds());
            }
        };
        consentInformation.requestConsentInfoUpdate(activity,
                new ConsentRequestParameters.Builder().build(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // onDone runs once this step ends, whether or not a form was shown.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, onDone);
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // The error is ignored; the listener gets the consent stored from earlier
                        // runs, which may still allow ads.
                        onDone.onConsentFormDismissed(formError);
                    }
                });
    }

    /**
     * True while the user must be able to reopen the consent form.
     */
    public static boolean isConsentFormRequired(Context context) {
        // Only REQUIRED counts, so NOT_REQUIRED and UNKNOWN both give false.
        return UserMessagingPlatform.getConsentInformation(context).getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * True once the stored consent allows ads to be requested.
     */
    public static boolean canRequestAds(Context context) {
        return UserMessagingPlatform.getConsentInformation(context).canRequestAds();
    }

    public static void resetConsent(Context context) {
        // Clears the stored consent, so the next requestConsent starts as it would for a new user.
        UserMessagingPlatform.getConsentInformation(context).reset();
    }
}
