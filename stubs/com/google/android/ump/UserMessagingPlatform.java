package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google UMP's entry point. Forms are not drawn: showing the consent form stores the
 * consent, and each form is logged under the tag "UserMessagingPlatform" and reports back later,
 * on the main looper, with no error.
 */
public class UserMessagingPlatform {
    private static final String TAG = "UserMessagingPlatform";
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation(context.getApplicationContext());
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        final ConsentInformation information = getConsentInformation(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (information.isFormRequired()) {
                Log.i(TAG, "consent form shown");
                information.storeConsent();
            }
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i(TAG, "privacy options form shown");
            listener.onConsentFormDismissed(null);
        });
    }
}
