/*
 * Consent is stored under "consented" in the "ump_consent" preferences.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google UMP's consent information; the consent service is not rebuilt. One per app,
 * with the consent kept in SharedPreferences. The form applies where the debug geography is the
 * EEA, and is required there until consent is stored.
 */
public class ConsentInformation {
    private final SharedPreferences preferences;
    private boolean updated = false;
    private boolean inEea = false;

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        // Unlike UMP, no server is asked: the region comes only from the debug geography, and the
        // failure listener is never called.
        final boolean eea = params.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        new Handler(Looper.getMainLooper()).post(() -> {
            inEea = eea;
            updated = true;
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        return updated && !isFormRequired();
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (!updated) {
            return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
        return inEea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public void reset() {
        preferences.edit().clear().apply();
        updated = false;
    }

    boolean isFormRequired() {
        return updated && inEea && !preferences.getBoolean("consented", false);
    }

    void storeConsent() {
        preferences.edit().putBoolean("consented", true).apply();
    }
}
