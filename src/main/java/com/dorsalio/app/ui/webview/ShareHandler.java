/*
 * Turns a JSON share request from a web page into a share through the Tencent SDK or an explicit
 * ACTION_SEND intent aimed at a fixed package, and reports the outcome back through a JsCallback.
 * share() parses the request, stores its data, id, type and callback in fields, then routes by
 * type: 1 and 2 go to the SDK, 3 and 4 first save the image to the image cache, and 10 and 11 save
 * it for a send intent. SDK results come back through onActivityResult and ShareListener. Intent
 * launches stamp lastShareTime, which checkShareResult later turns into a result. Every path ends
 * in callbackResult with 0 for failure, 1 for success or 2 for cancel.
 */
package com.dorsalio.app.ui.webview;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fc.tjlib.base.AppContext;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.model.tagShareData;
import com.dorsalio.app.ui.toast.ToastHelper;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.ui.webview.file.FileUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import lib.common.core.app.AppInfoUtil;
import lib.common.core.app.MetaDataUtils;
import app.common.SecretKeys;
import lib.common.core.image.ImageLoader;
import lib.common.core.image.listener.ImageLoadListener;
import lib.common.core.http.HttpUtil;
import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import lib.common.core.image.ImageUtils;
import lib.common.core.util.JsonUtils;
import app.util.LogUtil;
import lib.common.core.util.ScreenUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHandler {
    private BaseActivity activity;
    private String appId;
    private Tencent tencent;
    private ShareListener listener;
    /**
     * Request from the latest share() call; buildFilePath and dispatchShare read its type, so they
     * are only valid after share() has set it.
     */
    private tagShareData shareData;
    private String shareId;
    private int shareType;
    /**
     * Time in milliseconds of the last intent launch; 0 means no launch is waiting for
     * checkShareResult.
     */
    private long lastShareTime;
    private JsCallback<String> callback;

    public ShareHandler(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds a cache path whose prefix follows the share type and whose body is a digest of the
     * source, so the same image always maps to the same file. Types without a case (for example 5)
     * get no prefix, only digest and extension. The extension is ".png" whenever the source
     * contains "png" anywhere, else ".jpg".
     */
    private String buildFilePath(String path){
        String fileName = "";
        switch (this.shareData.type) {
            case 1:
            case 3:
                fileName = "share_qq_" + SecretKeys.digest(path);
                break;
            case 2:
            case 4:
                fileName = "share_qzone_" + SecretKeys.digest(path);
                break;
            case 11:
                fileName = "share_timeline_" + SecretKeys.digest(path);
                break;
            case 10:
                fileName = "share_friend_" + SecretKeys.digest(path);
                break;
        }
        if(path.contains("png")){
            fileName+=".png";
        }else{
            fileName+=".jpg";
        }
        LogUtil.log("tag","fileName=="+fileName);
        return ImageLoader.getCacheDir() + "/" + fileName;
    }
    /**
     * Uses the same "png" substring test as buildFilePath, so the extension and the encoding agree
     * when both get the same string.
     */
    private Bitmap.CompressFormat getCompressFormat(String path){
        Bitmap.CompressFormat format;
        if (path.contains("png")) {
            format = Bitmap.CompressFormat.PNG;
        } else {
            format = Bitmap.CompressFormat.JPEG;
        }
        return format;
    }
    /**
     * Only types 3 and 4 launch anything; any other type returns without calling callbackResult.
     */
    private void dispatchShare(String path){
        switch (shareData.type) {
            case 3:
                shareFileToQQ(path);
                break;
            case 4:
                shareToQzonePublish(path,shareData.content);
                break;
        }
    }
    /**
     * Remote images load asynchronously, and the save and dispatch run in the load listener. Data
     * URIs are decoded and saved at once on the calling thread. Both branches end either in
     * dispatchShare or in callbackResult(0).
     */
    private void prepareImageShare(final String path){
        if(path.startsWith("http")){
            // Computed before the load starts so the listener can write to it; the name is a
            // digest of the URL.
            final String filePath = buildFilePath(path);
            ImageLoader.loadImage(path,null ,new ImageLoadListener() {
                @Override
                public void onLoadFailed(String imageUri, View view, String failReason) {
                    callbackResult(0);
                }

                @Override
                public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                    String imageFilePath = ImageUtils.saveBitmap(filePath,loadedImage,getCompressFormat(path));
                    if(TextUtils.isEmpty(imageFilePath)){
                        callbackResult(0);
                        return;
                    }
                    dispatchShare(imageFilePath);
                }
            });
        }else{
            // data URI: "<header>,<base64 data>"
            String[] parts = path.split(",");
            // A string with no comma has no data part, so it fails here before decoding.
            if(parts.length<2){
                callbackResult(0);
                return;
            }
            String header = parts[0];
            Bitmap bitmap = ImageUtils.decodeBitmap(parts[1]);
            if(bitmap == null){
                callbackResult(0);
                return;
            }
            // The file name is a digest of the whole data URI, while the format is taken from the
            // header alone.
            String shareImage = ImageUtils.saveBitmap(buildFilePath(path),bitmap,getCompressFormat(header));
            if(!TextUtils.isEmpty(shareImage)) {
                dispatchShare(shareImage);
            }else{
                callbackResult(0);
            }

        }
    }
    /**
     * Runs once while appId is empty; the meta-data value is cut after its first seven characters,
     * and a missing value leaves appId empty.
     */
    private void loadAppId() {
        if (TextUtils.isEmpty(this.appId)) {
            String id = MetaDataUtils.getMetaData("QQ_SHARE_APPID");
            if (!TextUtils.isEmpty(id)) {
                this.appId = id.substring(7);
            }
        }
    }
    /**
     * Needs the com.tencent.mm package and a saved image. On success it launches the share screen
     * and stamps lastShareTime; the result is only reported later by checkShareResult.
     */
    private void shareImageToWeChat(String shareImage) {
        if (!AppInfoUtil.isInstalled("com.tencent.mm")) {
            ToastHelper.getInstance().showToast("请先安装微信", Toast.LENGTH_SHORT);
            callbackResult(0);
            return;
        }
        File sharePath = saveShareImage(shareImage);
        if(sharePath==null){
            callbackResult(0);
            return;
        }
        Uri uri;
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(AppContext.get(), AppContext.get().getPackageName() + ".fileprovider", sharePath);
        } else {
            uri = Uri.fromFile(sharePath);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(intent);
        this.lastShareTime = System.currentTimeMillis();
    }

    /**
     * The Tencent instance is created lazily and reused. A new listener replaces the old one on
     * each call, so onActivityResult reports to the latest request only.
     */
    private void shareToQQ(tagShareData data) {
        this.listener = new ShareHandler.ShareListener(1);
        if (this.tencent == null) {
            loadAppId();
            this.tencent = Tencent.createInstance(this.appId, this.activity.getApplicationContext());
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", data.title);
        params.putString("summary", data.content);
        params.putString("targetUrl", data.shareUri);
        params.putString("imageUrl", data.shareImg);
        params.putString("appName", "OK赚");
        this.tencent.shareToQQ(this.activity, params, this.listener);
    }

    /**
     * Same lazy SDK setup as shareToQQ, but the image URL goes in a one-element list.
     */
    private void shareToQzone(tagShareData data) {
        this.listener = new ShareHandler.ShareListener(2);
        if (this.tencent == null) {
            loadAppId();
            this.tencent = Tencent.createInstance(this.appId, this.activity.getApplicationContext());
        }
        Bundle params = new Bundle();
        params.putString("title", data.title);
        params.putString("summary", data.content);
        params.putString("targetUrl", data.shareUri);
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add(data.shareImg);
        params.putStringArrayList("imageUrl", imgs);
        this.tencent.shareToQzone(this.activity, params, this.listener);
    }

    /**
     * Picks text-only, image-only or text-and-image by whether the file exists and whether content
     * is empty. A missing file with empty content fails with result 0.
     */
    private void shareToQzonePublish(String imagePath, String content) {
        if(TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(content)){
            callbackResult(0);
            return ;
        }
        File image = new File(imagePath);
        Uri uri = null;
        Intent intent = new Intent();
        int way = 0;//1=纯文字，2纯图片，3文字和图片

        if(!image.exists()){
            if(TextUtils.isEmpty(content)){
                callbackResult(0);
                return ;
            }else{
                way = 1;
            }
        }else{
            if(TextUtils.isEmpty(content)){
                way = 2;
            }else{
                way = 3;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this.activity.getApplicationContext(), this.activity.getPackageName() + ".fileprovider", image);
            } else {
                uri = Uri.fromFile(image);
            }
        }
        // The URI is set only when the file exists, so cases 2 and 3 always carry a non-null
        // stream.
        ComponentName comp = new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        switch (way){
            case 3:
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            case 2:
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            case 1:
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content);
                break;
        }
        this.activity.startActivity(intent);
        this.lastShareTime = System.currentTimeMillis();
    }

    /**
     * Copies the image to a name with a random suffix, for example share_qq_ab.png to
     * share_qq_ab_4821.png. If the copy fails, the original file is sent instead.
     */
    private void shareFileToQQ(String sharePath) {
        File share_file = new File(sharePath);
        if (!share_file.exists()) {
            callbackResult(0);
        } else {
            String fileName = FileUtils.getFileNameNoExtension(share_file) + "_" + ((int)(Math.random() * 10000.0D)) + "." + FileUtils.getFileExtension(share_file);
            String filePath = share_file.getParent() + "/" + fileName;
            if (FileUtils.copyPath(sharePath, filePath)) {
                LogUtil.info("tag","share sys qq copy success:" + filePath);
                share_file = new File(filePath);
            } else {
                LogUtil.info("tag","share sys qq copy fail");
            }

            Uri uri;
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this.activity.getApplicationContext(), this.activity.getPackageName() + ".fileprovider", share_file);
            } else {
                uri = Uri.fromFile(share_file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // setFlags replaces every flag set before it, including the read grant set above.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
            this.lastShareTime = System.currentTimeMillis();
        }
    }

    /**
     * Fields are stored before dispatch so that every later callbackResult carries this request's
     * id and type. A malformed JSON string is only printed and the callback is never called. A
     * type outside the cases does nothing.
     */
    public void share(String webData, JsCallback<String> callback) {
        try {
            JSONObject obj = new JSONObject(webData);
            tagShareData sharedata = JsonUtils.fromJson(obj,tagShareData.class);
            shareData = sharedata;
            shareId = sharedata.share_id;
            shareType = sharedata.type;
            this.callback = callback;
            switch (shareType) {
                case 1:
                    shareToQQ(sharedata);
                    break;
                case 2:
                    shareToQzone(sharedata);
                    break;
                case 3:
                    if (AppInfoUtil.isInstalled("com.tencent.mobileqq")) {
                        prepareImageShare(shareData.shareImg);
                    } else {
                        ToastHelper.getInstance().showToast("请先安装QQ", Toast.LENGTH_SHORT);
                        callbackResult(0);
                    }
                    break;
                case 4:
                    if (AppInfoUtil.isInstalled("com.qzone")) {
                        prepareImageShare(shareData.shareImg);
                    } else {
                        ToastHelper.getInstance().showToast("请先安装QQ空间", Toast.LENGTH_SHORT);
                        callbackResult(0);
                    }
                    break;
                case 10:
                    shareImageToWeChat(sharedata.shareImg);
                    break;
                case 11:
                    shareToWeChatTimeline(sharedata.shareImg,sharedata.content);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Expects a data URI of the form "header,base64". If a file with the derived name already
     * exists, it is returned without decoding. Returns null for empty input, unavailable storage,
     * a missing comma, an undecodable payload or a failed save.
     */
    public File saveShareImage(String shareImage){
        if(TextUtils.isEmpty(shareImage)){
            return null;
        }
        Bitmap.CompressFormat format;
        String fileName = "";
        if (this.shareType == 10) {
            fileName = "share_friend_" + SecretKeys.digest(shareImage);
        } else if (this.shareType == 11) {
            fileName = "share_timeline_" + SecretKeys.digest(shareImage);
        }
        if (shareImage.contains("png")) {
            format = Bitmap.CompressFormat.PNG;
            fileName += ".png";
        } else {
            format = Bitmap.CompressFormat.JPEG;
            fileName += ".jpg";
        }
        LogUtil.info("tag","fileName=="+fileName);
        // Checked after the name is built but before any file access, so nothing is written when
        // storage is missing.
        if(!ScreenUtils.isStorageAvailable()){
            return null;
        }
        String sharePath = ImageLoader.getCacheDir() + "/" + fileName;
        File shareImageFile = new File(sharePath);
        if (!shareImageFile.exists()) {
            File cacheDir = new File(ImageLoader.getCacheDir());
            // Counts earlier cached files with the same prefix to bound how many are kept.
            File[] sharedFileList = cacheDir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if(shareType == 10){
                        return name.startsWith("share_friend_");
                    }else if(shareType == 11){
                        return name.startsWith("share_timeline_");
                    }
                    return name.startsWith("");
                }
            });
            // With at most five matching files the new image is simply added. With six or more,
            // for example, every matching file is deleted first.
            if (sharedFileList == null || sharedFileList.length <= 5) {
                String[] parts = shareImage.split(",");
                if(parts.length<2){
                    return null;
                }
                Bitmap bitmap = ImageUtils.decodeBitmap(parts[1]);
                // Reuses shareImage to hold the saved path, so an empty result means the save
                // failed and the method returns null.
                shareImage = null;
                if(bitmap!=null){
                     shareImage = ImageUtils.saveBitmap(sharePath, bitmap, format);
                }
                if(!TextUtils.isEmpty(shareImage)){
                    shareImageFile = new File(sharePath);
                }else{
                    shareImageFile = null;
                }
                if(bitmap!=null){
                    // The bitmap is recycled after the save because only the file on disk is used
                    // from here on.
                    bitmap.recycle();
                }
            } else {
                // too many cached share images: clear them before saving a new one
                for (File file : sharedFileList) {
                    file.delete();
                }

                String[] parts = shareImage.split(",");
                if(parts.length<2){
                    return null;
                }
                Bitmap bitmap = ImageUtils.decodeBitmap(parts[1]);
                shareImage = null;
                if(bitmap!=null){
                    shareImage = ImageUtils.saveBitmap(sharePath, bitmap, format);
                }
                if(!TextUtils.isEmpty(shareImage)){
                    shareImageFile = new File(sharePath);
                }else{
                    shareImageFile = null;
                }
                if(bitmap!=null){
                    bitmap.recycle();
                }
            }
        } else {
            LogUtil.info("tag","fileName:" + fileName + " is exist");
        }
        return shareImageFile;
    }
    /**
     * Must be called from the host activity's result callback so the SDK can deliver the outcome
     * to the current listener. It does nothing when no SDK share has run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.listener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this.listener);
        }

    }

    /**
     * Only intent-based shares set lastShareTime. For example, a launch at 10,000 ms checked at
     * 14,500 ms gives 4,500 > 3,000, so the share is reported and result 1 is sent. A check at
     * 12,000 ms sends 0. The reset makes each launch resolve once.
     */
    public void checkShareResult() {
        if (this.lastShareTime > 0L) {
            // returning after more than 3 seconds counts as a successful share
            if (System.currentTimeMillis() - this.lastShareTime > 3000L) {
                this.reportShareSuccess();
                this.callbackResult(1);
            } else {
                this.callbackResult(0);
            }

            this.lastShareTime = 0L;
        }

    }

    /**
     * Without a callback, from a handler that never received share(), nothing is sent. The JSON
     * carries shareId, shareType and result.
     */
    public void callbackResult(int result) {
        if (this.callback != null) {
            JSONObject resultJson = new JSONObject();

            try {
                resultJson.put("shareId", this.shareId);
                resultJson.put("shareType", this.shareType);
                resultJson.put("result", result);
                this.callback.complete(resultJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends a POST and ignores both the response and the failure. A null shareId is sent as the
     * text "null" because of string concatenation.
     */
    public void reportShareSuccess() {
        Map<String,String> params = new HashMap<>();
        params.put("shareId",""+shareId);
        params.put("shareType",""+shareType);
        HttpUtil.post(ApiConfig.baseUrl+"/android/shareSucc", params, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onFailure(ApiResponse response, HttpResult result) {

            }
        });
    }
    public void shareToWeChatTimeline(String shareImage,String content) {
        if (!AppInfoUtil.isInstalled("com.tencent.mm")) {
            ToastHelper.getInstance().showToast("请先安装微信", Toast.LENGTH_SHORT);
            callbackResult(0);
            return;
        }
        if(TextUtils.isEmpty(shareImage) && TextUtils.isEmpty(content)){
            callbackResult(0);
            return ;
        }
        // A failed save is not fatal here; it falls back to text-only when content is present.
        File sharePath = saveShareImage(shareImage);
        Uri uri = null;
        Intent intent = new Intent();
        int way = 0;//1=纯文字，2纯图片，3文字和图片

        if(sharePath==null){
            if(TextUtils.isEmpty(content)){
                callbackResult(0);
                return ;
            }else{
                way = 1;
            }
        }else{
            if(TextUtils.isEmpty(content)){
                way = 2;
            }else{
                way = 3;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(AppContext.get(), AppContext.get().getPackageName() + ".fileprovider", sharePath);
            } else {
                uri = Uri.fromFile(sharePath);
            }
        }
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        switch (way){
            case 3:
                intent.putExtra("Kdescription", content);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            case 2:
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                break;
            case 1:
                intent.putExtra("Kdescription", content);
                break;
        }
        activity.startActivity(intent);
        this.lastShareTime = System.currentTimeMillis();
    }

    /**
     * Maps SDK callbacks to result codes: completion with ret 0 gives 1 and the server report, any
     * other ret gives 0, an error gives 0 and a cancel gives 2.
     */
    private class ShareListener implements IUiListener {
        public int type;

        ShareListener(int type) {
            this.type = type;
        }

        public void onComplete(Object response) {
            LogUtil.info("tag", "share arg0==" + response);
            // A null response ends without any callback, so the web page gets no result for that
            // share.
            if(response!=null){
                JSONObject obj = (JSONObject) response;
                int ret = obj.optInt("ret");
                if(ret==0){
                    ShareHandler.this.callbackResult(1);
                    ShareHandler.this.reportShareSuccess();
                }else{
                    ShareHandler.this.callbackResult(0);
                }
            }
        }

        public void onError(UiError error) {
            ShareHandler.this.callbackResult(0);
        }

        public void onCancel() {
            ShareHandler.this.callbackResult(2);
        }

    }
}
