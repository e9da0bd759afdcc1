/*
 * Holds the outcome of an operation, keyed by the caller's requestCode and an optional tag. Each
 * constructor fixes the error flag for the payload it takes: a VolleyError or a tagged message
 * marks failure, a JSONObject marks success, and the boolean-flag forms let the caller choose.
 * Each constructor fills at most one payload field and leaves the others null, and exception is
 * set only through its setter.
 */
package com.welravo.ivchannels.pojo;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class CommonResponse {

    private int requestCode;
    private Exception exception;
    private boolean error;
    private String message;
    private Object tag;
    private JSONObject jsonObject;
    private VolleyError volleyError;
    private Boolean booleanResponse;

    /**
     * Marks failure with message left null, so readers of this kind of failure must look at
     * volleyError.
     */
    public CommonResponse(int requestCode, Object tag, VolleyError volleyError) {
        this.requestCode = requestCode;
        this.tag = tag;
        this.error = true;
        this.volleyError = volleyError;
    }

    /**
     * Always marks error, unlike the (int, boolean, String) form below, which takes the flag from
     * the caller.
     */
    public CommonResponse(int requestCode, Object tag, String message) {
        this.requestCode = requestCode;
        this.tag = tag;
        this.error = true;
        this.message = message;
    }

    public CommonResponse(int requestCode, Object tag, JSONObject jsonObject) {
        this.requestCode = requestCode;
        this.tag = tag;
        this.error = false;
        this.jsonObject = jsonObject;
    }

    /**
     * No tag here, so getTag returns null for responses built this way.
     */
    public CommonResponse(int requestCode, JSONObject jsonObject) {
        this.requestCode = requestCode;
        this.error = false;
        this.jsonObject = jsonObject;
    }

    /**
     * booleanResponse is a boxed Boolean and may be null whatever the error flag says.
     */
    public CommonResponse(int requestCode, boolean error, Boolean booleanResponse) {
        this.requestCode = requestCode;
        this.error = error;
        this.booleanResponse = booleanResponse;
    }

    /**
     * A call passing a boolean literal as the second argument resolves here rather than to the
     * tagged (int, Object, String) form, because Java prefers the overload that needs no boxing.
     */
    public CommonResponse(int requestCode, boolean error, String message) {
        this.requestCode = requestCode;
        this.error = error;
        this.message = message;
    }

    public Boolean getBooleanResponse() {
        return booleanResponse;
    }

    public Exception getException() {
        return exception;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getMessage() {
        return message;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Object getTag() {
        return tag;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public boolean isError() {
        return error;
    }

    public void setBooleanResponse(Boolean booleanResponse) {
        this.booleanResponse = booleanResponse;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }
}
