/*
 * Mutable record of one country entry: a display name, two code strings and an int image id. The
 * fields are public as well as exposed through getters and setters, so either path can change
 * them.
 */
package com.welravo.ivchannels.pojo;

public class Country {
    /**
     * The constructor replaces this "" default with its argument, which may be null.
     */
    public String countryName = "";
    public String countryCode;
    public String ivCountryCode;
    public int imgId;

    public Country(String countryName, String ivCountryCode, String countryCode,
                   int imgId) {
        this.countryName = countryName;
        this.ivCountryCode = ivCountryCode;
        this.countryCode = countryCode;
        this.imgId = imgId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getImgId() {
        return imgId;
    }

    public String getIvCountryCode() {
        return ivCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setIvCountryCode(String ivCountryCode) {
        this.ivCountryCode = ivCountryCode;
    }
    
}
