package com.welravo.ivchannels.utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats a national phone number while it is typed, grouped as the country writes it after its
 * calling code ("98765 43210" for India, "201-555-0123" for the US).
 */
public class PhoneFormatWatcher implements TextWatcher {

    private final AsYouTypeFormatter formatter;
    private final String countryCode;
    private boolean selfChange;

    /**
     * @param regionCode  the country's region code, e.g. "IN"
     * @param countryCode the country's calling code without '+', e.g. "91"
     */
    public PhoneFormatWatcher(String regionCode, String countryCode) {
        this.formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(regionCode);
        this.countryCode = countryCode == null ? "" : countryCode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (selfChange) {
            return;
        }
        String formatted = format(s);
        if (!formatted.equals(s.toString())) {
            selfChange = true;
            s.replace(0, s.length(), formatted);
            selfChange = false;
        }
    }

    /** The digits of the text, grouped the way the formatter writes them after "+countryCode". */
    String format(CharSequence text) {
        formatter.clear();
        String prefix = "+" + countryCode;
        String result = "";
        for (char c : prefix.toCharArray()) {
            result = formatter.inputDigit(c);
        }
        boolean any = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                result = formatter.inputDigit(c);
                any = true;
            }
        }
        if (!any) {
            return "";
        }
        return result.startsWith(prefix) ? result.substring(prefix.length()).trim() : result;
    }
}
