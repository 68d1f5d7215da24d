package com.lemon.faceu.common.compatibility;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.StringUtils;

/**
 * Resolve country code from the mobile network operator <i>Mobile Country Code</i> prefix (the first 3 digits of {@code getNetworkOperator()}).
 * Only a small set of country codes is supported.
 */
public class CountryCodeResolver {

    private static String countryCode = null;

    // MCC -> ISO 3166-1 alpha-2 country code
    private static final String[][] mccCountryTable = {
            {"460", "CN"},   // China
            {"520", "TH"},   // Thailand
            {"452", "VN"},   // Vietnam
            {"440", "JP"},   // Japan
            {"450", "KR"},   // South Korea
            {"510", "ID"},   // Indonesia
    };

    /**
     * The first result is memoized, including the empty string, so a later SIM or network change
     * is never picked up by this static cache.
     */
    public static String getCountryCode() {
        if (countryCode != null) {
            return countryCode;
        }

        TelephonyManager tm = (TelephonyManager) AppCore.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            countryCode = "";
            return countryCode;
        }
        String mccMnc = tm.getNetworkOperator();
        // The operator string is the MCC followed by the MNC, e.g. "46001". Only "460" is kept,
        // which resolves to "CN".
        if (StringUtils.isNullOrEmpty(mccMnc) || mccMnc.length() < 3) {
            countryCode = "";
            return countryCode;
        }

        countryCode = countryFromMcc(mccMnc.substring(0, 3));
        return countryCode;
    }

    private static String countryFromMcc(String mcc) {
        for (String[] entry : mccCountryTable) {
            if (entry[0].equals(mcc)) {
                return entry[1];
            }
        }
        // An MCC not in the table yields "" rather than null, and that value is cached like any
        // other.
        return "";
    }

}
