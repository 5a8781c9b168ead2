/*
 * Holds one server reply together with the request it answered: status, code, message, the body
 * and popup objects, the raw text, and the request's url and parameters. Some getters differ in
 * name from their fields: getData returns the body, getDialogData the popup, getResponse the raw
 * text, getRequestUrl the url and getRequest the parameters.
 */
package app.net.request;

import org.json.JSONObject;

public class ResponseBase {

    private int status;
    private int code;
    private String message;
    private JSONObject body;
    private JSONObject popup;
    private String rawResponse;
    private String url;
    private String params;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getData() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public JSONObject getDialogData() {
        return popup;
    }

    public void setPopup(JSONObject popup) {
        this.popup = popup;
    }

    public String getResponse() {
        return rawResponse;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getRequestUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequest() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    // the "loginInfo" object of the stored response (e.g. an update carried by a failure), or null
    public JSONObject getLoginInfo() {
        JSONObject object = rawJson();
        return object == null ? null : object.optJSONObject("loginInfo");
    }

    // the "reason" of the stored response, or null
    public String getReason() {
        JSONObject object = rawJson();
        // With a null fallback, optString returns null rather than an empty string when reason is
        // absent.
        return object == null ? null : object.optString("reason", null);
    }

    /**
     * Parses rawResponse anew on every call; a null or malformed text gives null, so both lookups
     * then return null too.
     */
    private JSONObject rawJson() {
        try {
            return rawResponse == null ? null : new JSONObject(rawResponse);
        } catch (Exception e) {
            return null;
        }
    }
}
