/*
 * Lets UploadManager report one upload: any number of onProgress calls, then exactly one onSuccess
 * or onFailure.
 */
package com.dorsalio.app.upload;

/**
 * Answers of UploadManager.upload, on the main thread. bizType is the one given to upload; status
 * is the ApiResponse status (1 success, 2 failure), 0 while files are being sent.
 */
public interface UploadCallback {

    void onFailure(int bizType, int status, int errorCode, String message);

    // resultData is the answer's body (JSONObject)
    void onSuccess(int bizType, int status, Object resultData);

    void onProgress(int bizType, int status, int progress);
}
