/*
 * Wraps the Google User Messaging Platform consent flow behind one shared instance that is created
 * on first use. Callers get it through getInstance and call gatherConsent with an Activity.
 * gatherConsent first refreshes consent status, then loads and shows the form if one is needed,
 * and reports back through the listener. canRequestAds and isPrivacyOptionsRequired read the
 * ConsentInformation state that this flow refreshes. In debug builds the request is forced to the
 * EEA test geography, and requestReset clears stored consent.
 */
package com.cocos.game.GoogleUMP;

import android.app.Activity;
import android.content.Context;

import com.cocos.game.GameApplication;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class GoogleMobileAdsConsentManager {

  /**
   * Created by the first getInstance call and reused afterwards; the Context passed to any later
   * call is ignored.
   */
  private static GoogleMobileAdsConsentManager instance;
  private final ConsentInformation consentInformation;
  /**
   * Public flag that only setPrivacyOptionButtonShow sets to true; nothing here clears it.
   */
  public boolean showPrivacyOptionButton = false;

  /**
   * Receives the error from whichever step ends the gathering; a null error means the flow
   * finished without one.
   */
  public static interface OnConsentGatheringCompleteListener {
    public void consentGatheringComplete(FormError error);
  }

  public static GoogleMobileAdsConsentManager getInstance(Context context) {
    if (instance == null) {
      instance = new GoogleMobileAdsConsentManager(context);
    }
    return instance;
  }

  private GoogleMobileAdsConsentManager(Context context) {
    consentInformation = UserMessagingPlatform.getConsentInformation(context);
  }

  /**
   * Second step of gatherConsent, run only after the consent-info update succeeds. UMP shows the
   * form only when it decides one is required, and the listener gets the resulting error.
   */
  private void loadAndShowConsentFormIfRequired(
      final Activity activity, final OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
        activity,
        loadAndShowError -> onConsentGatheringCompleteListener.consentGatheringComplete(loadAndShowError));
  }

  public boolean canRequestAds() {
    return consentInformation.canRequestAds();
  }

  public void gatherConsent(
      final Activity activity, final OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
    ConsentRequestParameters params;
    // Debug builds pretend the device is in the EEA so the consent form is required and can be
    // tested.
    if (GameApplication.isDebug) {
      ConsentDebugSettings debugSettings =
          new ConsentDebugSettings.Builder(activity)
              .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
              .addTestDeviceHashedId("")
              .build();
      params = new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build();
    } else {
      params = new ConsentRequestParameters.Builder().build();
    }

    // Consent status is refreshed before any form is loaded. Success chains into the form step,
    // and failure goes straight to the listener, so the form step never runs after a failed
    // update.
    consentInformation.requestConsentInfoUpdate(
        activity,
        params,
        () -> {
          loadAndShowConsentFormIfRequired(activity, onConsentGatheringCompleteListener);
        },
        requestConsentError -> onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError));
  }

  /**
   * Reflects the status from the last consent-info update; callers use it to decide whether to
   * offer a privacy-options entry point.
   */
  public boolean isPrivacyOptionsRequired() {
    return consentInformation.getPrivacyOptionsRequirementStatus()
        == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
  }

  /**
   * Clears stored consent so the whole flow runs again, but only in debug builds; in release
   * builds it does nothing.
   */
  public void requestReset() {
    if (GameApplication.isDebug){
      consentInformation.reset();
    }
  }

  public void setPrivacyOptionButtonShow(){
    this.showPrivacyOptionButton = true;
  }

  public void showPrivacyOptionsForm(Activity activity,
                                     ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener){
    UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
  }
}
