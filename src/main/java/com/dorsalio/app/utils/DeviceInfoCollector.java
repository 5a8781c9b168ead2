/*
 * Gathers device and app details into a JSON object and hands the JSON text, optionally encoded,
 * to a DeviceInfoListener. startCollect must be called first: it stores the encrypt flag and
 * chooses how identifiers are obtained. From Android 10 it asks OaidHelper for the OAID and stores
 * the result in the oaid fields before calling sendDeviceInfo. Below Android 10 it checks or
 * requests READ_PHONE_STATE and calls sendDeviceInfo with state 1, -8 or -9. sendDeviceInfo builds
 * the JSON, writes the screen size into AppConfig, and passes the final state and string to the
 * listener.
 */
package com.dorsalio.app.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import lib.common.core.app.AppInfoUtil;
import app.net.request.BitCodec;
import com.dorsalio.app.ui.helper.PermissionHelper;
import app.util.LogUtil;
import lib.common.core.util.PrefsStore;
import lib.common.core.util.ScreenUtils;

import com.fc.tjlib.base.AppContext;
import com.dorsalio.app.config.AppConfig;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息收集器
 * 用于收集设备相关信息并支持加密传输
 */
public class DeviceInfoCollector {

    // 上下文和回调接口
    private Activity activity;
    /**
     * May be null. sendDeviceInfo still builds the data but then delivers it nowhere.
     */
    private DeviceInfoListener callback;
    // OAID相关信息
    private String oaid;
    /**
     * Set to 1 on OAID success and 0 on failure. These OAID fields are only read on Android 10 and
     * above.
     */
    private int oaidSupport;
    /**
     * Holds 1 on success or the negated error code on failure, and is also passed to
     * sendDeviceInfo as the state.
     */
    private int oaidStatus;
    // 是否加密
    private boolean encrypt;

    
    /**
     * 构造函数
     * @param activity 上下文
     * @param callback 设备信息回调
     */
    public DeviceInfoCollector(Activity activity, DeviceInfoListener callback) {
        // Only stores references; nothing is collected until startCollect runs.
        this.activity = activity;
        this.callback = callback;
    }
    
    /**
     * 收集并发送设备信息
     * @param idState 设备ID获取状态码
     */
    public void sendDeviceInfo(int idState) {
        // A JSONException stops filling the object, but whatever was put before it is still logged
        // and delivered.
        JSONObject data = new JSONObject();
        try {
            // 基本设备信息
            data.put("model", ScreenUtils.getModel());                   // 设备型号
            data.put("platform", AppContext.get().getPackageName()); // 包名
            data.put("sys_ver", ScreenUtils.getSystemVersion());                 // 系统版本号
            data.put("sys_ver_int", String.valueOf(Build.VERSION.SDK_INT)); // 系统版本号
            data.put("android_id", ScreenUtils.getAndroidId());              // Android ID

            // 屏幕信息
            int[] wh = ScreenUtils.getScreenSize(activity);
            // Side effect: overwrites the app-wide static screen dimensions in AppConfig.
            AppConfig.screenWidth = wh[0];
            AppConfig.screenHeight = wh[1];
            data.put("screen_resolution", AppConfig.screenWidth + "x" + AppConfig.screenHeight);
            // A height of 0 means the measured size is unusable, so the inches value comes from
            // getScreenInches instead of being calculated from width and height.
            if (AppConfig.screenHeight == 0) {
                data.put("screen_size", ScreenUtils.getScreenInches(activity));
            } else {
                data.put("screen_size", ScreenUtils.calcScreenInches(activity, wh[0], wh[1]));
            }
            
            // 应用版本信息
            data.put("versionName_code", AppInfoUtil.getAppInfo(activity
                    .getApplication().getPackageName()).versionCode);
            data.put("versionName", AppInfoUtil.getAppInfo(activity
                    .getApplication().getPackageName()).versionName);

            // 设备制造商信息
            data.put("manufacturer", ScreenUtils.getManufacturer());

            // 设备标识符信息（根据系统版本使用不同方式获取）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 及以上版本使用OAID
                if (!TextUtils.isEmpty(oaid) && oaid.contains("|||")) {
                    // The regex escapes the pipes. For example, "abc|||def" gives oaid "abc" and
                    // oaidHonor "def".
                    String [] oaidResult = oaid.split("\\|\\|\\|");
                    data.put("oaid", oaidResult[0]);
                    data.put("oaidHonor", oaidResult[1]);
                } else {
                    data.put("oaid", oaid);
                }
                // The OAID fields are stored as strings, while id_state is stored as an int.
                data.put("oaidSupport", String.valueOf(oaidSupport));
                data.put("oaidStatus", String.valueOf(oaidStatus));
            } else {
                // The identifier fields are added only when the phone-state permission was held or
                // granted. States -8 and -9 skip them.
                if (idState == 1) {
                    // 低版本Android使用传统方式获取设备标识
                    String imei = ScreenUtils.getDeviceId();
                    String imei1 = ScreenUtils.getImeiBySlot(AppContext.get(), 0);
                    String imei2 = ScreenUtils.getImeiBySlot(AppContext.get(), 1);
                    data.put("deviceId",  imei);
                    data.put("getIMEI", ScreenUtils.readImei());
                    data.put("imei", imei);
                    data.put("imei1", imei1);
                    data.put("imei2", imei2);

                    // If all three identifiers are empty, the state is changed to -10. That value
                    // is what reaches both id_state and the listener.
                    if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(imei1) && TextUtils.isEmpty(imei2)) {
                        // 无法获取设备标识
                        idState = -10;
                    }

                    // 添加SIM卡信息
                    data.put("imsi", ScreenUtils.getImsi());

                    // 添加设备序列号
                    data.put("serialNumber", ScreenUtils.getSerialNumber());
                }
            }
            // 设置状态码
            data.put("id_state", idState);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The log line contains the JSON before any encoding.
        LogUtil.log("tag", "device info:"+data.toString());
        
        // 处理加密
        String result = data.toString();
        if (encrypt) {
            // getBytes uses the platform default charset. NO_WRAP yields a single Base64 line,
            // which is then passed through BitCodec.encode.
            byte[] base64 = Base64.encode(result.getBytes(), Base64.NO_WRAP);
            result = BitCodec.encode(new String(base64,StandardCharsets.UTF_8));
        }
        
        // 通过回调返回结果
        if (callback != null) {
            // idState here may differ from the argument, for example -10 when no identifier was
            // found.
            callback.onDeviceInfo(idState, result);
        }
    }

    
    /**
     * 开始收集设备信息
     * @param encrypt 是否对结果进行加密
     */
    public void startCollect(boolean encrypt) {
        // Stored before any asynchronous callback runs, so every later sendDeviceInfo call uses
        // this value.
        this.encrypt = encrypt;
        
        // 根据Android版本选择不同的设备标识获取方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10(API 29)及以上版本，使用OAID获取设备标识
            // OAID是一个匿名设备标识符，可用来代替IMEI等
            OaidHelper oaidHelper = new OaidHelper(AppContext.get(),
                    PrefsStore.getInstance().getInt("oaidGetSdkType", 1)); //Oaid获取数据的来源
            // The source type comes from the "oaidGetSdkType" preference, which defaults to 1.
            // Each callback fills the OAID fields and then calls sendDeviceInfo, so the listener
            // fires once per result.
            oaidHelper.requestOaid(new OaidHelper.OaidCallback() {
                @Override
                public void onFailure(int errCode, String message) {
                    // 获取OAID失败
                    oaid = "";
                    oaidSupport = 0;
                    // Example: errCode 3 becomes -3, used both as oaidStatus and as id_state.
                    oaidStatus = -errCode; // 错误码取负值表示操作失败
                    sendDeviceInfo(oaidStatus);
                }

                @Override
                public void onSuccess(String newOaid, String vaid, String aaid) {
                    // 获取OAID成功
                    oaid = newOaid;
                    oaidSupport = 1;
                    oaidStatus = 1; // 1表示操作成功
                    // Success reports id_state 1 together with the OAID.
                    sendDeviceInfo(oaidStatus);
                }
            });
        } else {
            // Android 9及以下版本，使用传统方式获取设备标识
            // 需要READ_PHONE_STATE权限
            if (PermissionHelper.hasPermission(activity.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                // 已有权限，直接获取设备信息
                sendDeviceInfo(1);
            } else {
                // 请求权限
                PermissionHelper.requestPermissions(activity, 121, new String[]{
                        Manifest.permission.READ_PHONE_STATE
                }, new PermissionHelper.PermissionCallback() {
                    // Granting the permission follows the same path as already holding it, with
                    // state 1.
                    @Override
                    public void onGranted() {
                        // 权限获取成功
                        sendDeviceInfo(1);
                    }

                    @Override
                    public void onDenied() {
                        // 权限被拒绝
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // true (denied before, "don't ask again" not chosen) sends -8. false
                            // (further requests won't prompt) sends -9. Below Android 6 a denial
                            // sends nothing.
                            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                                // 用户拒绝权限，但未选择"不再询问"
                                sendDeviceInfo(-8);
                            } else {
                                // 用户拒绝权限并选择了"不再询问"
                                sendDeviceInfo(-9);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 设备信息回调接口
     */
    public interface DeviceInfoListener {
        /**
         * 获取设备信息完成回调
         * @param idState 设备标识获取状态码
         * @param deviceInfo 设备信息字符串（可能已加密）
         */
        void onDeviceInfo(int idState,String deviceInfo);
    }
}
