/*
 * Turns a server JSON reply into status, code, message, body and popup on the inherited
 * ResponseBase fields. The body is decoded with BitCodec unless the request code is 1, and any
 * parse failure becomes status 2 with code 12.
 */
package app.net.request;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.LogUtil;

public class ApiResponse extends ResponseBase {

    public ApiResponse() {
    }

    public void parseResponse(String url, String jsonStr, int requestCode) {
        setRawResponse(jsonStr);
        try {
            JSONObject object = new JSONObject(jsonStr);
            // A missing or non-1 flag counts as failure (status 2), and the code and message then
            // come from the required message object.
            if (object.optInt("flag", -1) == 1) {
                setStatus(1);
            } else {
                setStatus(2);
                JSONObject messageObj = object.getJSONObject("message");
                setCode(messageObj.optInt("codeFlag"));
                setMessage(messageObj.optString("content"));
            }

            // getString throws when body is absent, which sends the whole reply to the catch block
            // and overrides any status already set.
            String bodyStr = object.getString("body");

            if (!TextUtils.isEmpty(bodyStr)) {
                if (requestCode == 1) {
                    setBody(object.getJSONObject("body"));
                } else {
                    bodyStr = BitCodec.decode(bodyStr);
                    setBody(new JSONObject(bodyStr));
                }
            }

            JSONArray popupArray = object.optJSONArray("popupList");
            if(popupArray!=null && popupArray.length()>0){
                // Only the first popup entry is kept; later entries are ignored.
                setPopup(popupArray.getJSONObject(0));
            }

            LogUtil.info("tag", "decode result:" + bodyStr);

        } catch (Exception e) {
            e.printStackTrace();
            setStatus(2);
            setCode(12);
            setMessage("数据解析错误，请稍后重试");
        }
    }

}
