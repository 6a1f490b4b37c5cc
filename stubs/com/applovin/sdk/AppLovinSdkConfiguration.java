package com.applovin.sdk;

import java.util.Locale;

/**
 * Stand-in for the AppLovin MAX SDK's configuration: the country comes from the device's locale.
 */
public class AppLovinSdkConfiguration {

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
