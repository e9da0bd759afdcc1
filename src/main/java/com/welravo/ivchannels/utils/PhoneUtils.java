package com.welravo.ivchannels.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welravo.ivchannels.network.MyApplication;

import java.util.Locale;

/**
 * The device's telephony: the SIM's country and number, and phone number text helpers.
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) MyApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM's country as an upper-case region code ("IN", "US"), or "" when there is no SIM. */
    public static String getSimCountryIso() {
        TelephonyManager manager = getTelephonyManager();
        String iso = manager != null ? manager.getSimCountryIso() : null;
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }

    /** The SIM's phone number, or null when the SIM does not tell it or the permission is missing. */
    public static String getSimPhoneNumber() {
        TelephonyManager manager = getTelephonyManager();
        try {
            return manager != null ? manager.getLine1Number() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static boolean hasSimPhoneNumber() {
        return !TextUtils.isEmpty(getSimPhoneNumber());
    }

    /** The number without its leading '+'. */
    public static String removePlusSign(String number) {
        if (number == null) {
            return null;
        }
        return number.startsWith("+") ? number.substring(1) : number;
    }

    /**
     * The number's digits, as typed or as the SIM tells it. A "00" international prefix becomes '+',
     * and digits that start with the country code and run longer than a national number get a '+'.
     */
    public static String normalizeNumber(String number, int countryCode) {
        if (number == null) {
            return null;
        }
        String trimmed = number.trim();
        String digits = trimmed.replaceAll("[^0-9]", "");
        if (trimmed.startsWith("+")) {
            return "+" + digits;
        }
        if (digits.startsWith("00")) {
            return "+" + digits.substring(2);
        }
        String code = String.valueOf(countryCode);
        if (countryCode > 0 && digits.startsWith(code) && digits.length() > 10) {
            return "+" + digits;
        }
        return digits;
    }
}
