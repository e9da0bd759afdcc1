/*
 * A Gson-mapped holder for one string stored under the JSON key "token".
 */
package com.welravo.ivchannels.pojo;

import com.google.gson.annotations.SerializedName;

public class TokenObject {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
