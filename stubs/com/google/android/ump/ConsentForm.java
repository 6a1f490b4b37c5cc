package com.google.android.ump;

/**
 * Stand-in for Google UMP's consent form: only its dismissal listener is used.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
