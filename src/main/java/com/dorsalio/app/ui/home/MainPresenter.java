/*
 * Drives startup work and app-wide reactions for the main activity. The constructor reads the
 * battery once, builds a Handler on the constructing thread's looper and registers with
 * EventCenter. After that, onEvent forwards numbered events to the activity. onMainReady runs its
 * startup body at most once per presenter: it may show a reward dialog and replays a saved push
 * payload. It then schedules push setup, a delayed upload of parameters from TaskUtils (a timer
 * thread posts them back to the handler), a splash preload and the task start. exitApp undoes the
 * registration and may end the process.
 */
package com.dorsalio.app.ui.home;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import app.common.SecretKeys;
import lib.common.core.event.EventListener;
import lib.common.core.event.EventCenter;
import lib.common.core.http.HttpUtil;
import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import lib.common.core.image.ImageLoader;
import lib.common.core.log.LogUtils;
import app.util.LogUtil;
import lib.common.core.util.PrefsStore;

import com.fc.tjlib.apploader.AppLoader;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.config.AppConstants;
import com.dorsalio.app.dotask.AppMonitorManager;
import com.dorsalio.app.model.AppMonitorModel;
import com.dorsalio.app.model.tagLoginInfor;
import com.dorsalio.app.push.PushHelper;
import com.dorsalio.app.ui.dialog.DialogCallback;
import com.dorsalio.app.ui.dialog.DialogHelper;
import com.dorsalio.app.utils.ActivityUtils;
import com.dorsalio.app.utils.TimeUtil;
import com.dorsalio.app.utils.TaskUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Presenter for MainActivityNew: handles EventCenter events and its own Handler messages on the
 * main thread. Call exitApp when leaving so the event registration made in the constructor is
 * removed.
 */
public class MainPresenter implements Handler.Callback, EventListener {
    private MainActivityNew activity;
    private Handler handler;
    /**
     * Set only by readBatteryState, and only ever to true; checkSimulator reads it to decide
     * whether to show the warning dialog.
     */
    private boolean simulatorSuspected;
    /**
     * Stays -1 when no sticky battery broadcast is returned.
     */
    public int batteryLevel = -1; //电量百分比
    /**
     * Cleared together with requestTag when event 55555 arrives; nothing else in this class
     * assigns either field.
     */
    private boolean requestSent;
    private String requestTag;
    /**
     * Set inside onMainReady so that its startup work runs at most once for this presenter.
     */
    private boolean initialized;//初始化标记
    /**
     * Holds a push payload from readPushIntent until onMainReady consumes it; an empty string
     * means none arrived, and null means it was already handled.
     */
    private String pushExtra;

    public MainPresenter(MainActivityNew activity) {
        this.activity = activity;
        readBatteryState();
        // Handler(this) ties messages to the looper of the constructing thread, so handleMessage
        // and the postDelayed runnables run there.
        handler = new Handler(this);
        // Paired with the unregister call in exitApp.
        EventCenter.getInstance().register(this);
        AppConfig.isAppRunning = true;
    }

    /**
     * 检查打开应用获取金币弹框
     */
    private void checkRewardDialog() {
        // init runs before getMonitorData reads the model; clear is called only once
        // needShowRewardDialog has returned true, just before the dialog is shown.
        AppMonitorManager.getInstance().init();
        AppMonitorModel monitorData = AppMonitorManager.getInstance().getMonitorData();
        if (monitorData != null && monitorData.needShowRewardDialog()) {
            AppMonitorManager.getInstance().clear();
            showRewardDialog(monitorData);
        }
    }

    /**
     * 初始化各种任务
     */
    private void scheduleStartupTasks() {
        //推送初始化
        PushHelper.initPush(activity.getApplicationContext());

        //上报信息
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread 500 ms after scheduling. The digest is taken over
                // params.toString() before the md5 entry is added, so it covers only the built
                // parameters. The map then goes to the handler as message 1.
                HashMap<String, String> params = TaskUtils.buildParams(activity.getApplicationContext());
                String paramStr = params.toString();
                String md5 = SecretKeys.digest(paramStr);
                params.put("md5", md5);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = params;
                handler.sendMessage(msg);
            }
        }, 500L);

        // Both runnables run on the handler's thread. The task start at 1 s comes before the
        // splash preload at 2 s. The preload is skipped if no login info exists when it fires.
        handler.postDelayed(new Runnable() {
            public void run() {
                //预加载闪屏图片
                tagLoginInfor loginInfo = AppConfig.loginInfo;
                if (loginInfo != null) {
                    TimeUtil.preloadPic(loginInfo.welcomePicConfig);
                }
            }
        }, 2000L);

        handler.postDelayed(new Runnable() {
            public void run() {
                //开始任务监听
                TaskUtils.startTasks();
            }
        }, 1000L);
    }

    /**
     * 读取电池状态
     */
    private void readBatteryState() {
        // Passing a null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none.
        Intent batteryIntent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);//电压
            int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);//温度
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);//level
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);//scale

            // Integer percentage: level 45 with scale 100 gives 45, and level 9 with scale 10
            // gives 90.
            batteryLevel = level * 100 / scale;
            LogUtil.log("tag", "BatteryV===" + voltage + ",BatteryT==" + temperature + ",scale==" + scale + ",level==" + level);

            // Temperature is in tenths of a degree, so below 5 means under 0.5 °C. A zero voltage
            // together with that reading sets the flag that checkSimulator turns into the
            // simulator warning.
            if (voltage == 0 && temperature < 5) {
                simulatorSuspected = true;
            }
        }
    }

    private void handlePushData(String data) {
        // The literal emptyData marks an empty push. Anything else is reported with code 3 and,
        // when the activity's stack is empty, passed to the web page.
        if (!data.equals("emptyData")) {
            PushHelper.reportPushStats(3, data);
            if (activity.isStackEmpty()) {
                activity.callWebFunction(data);
            }
        }
    }

    @Override
    public void onEvent(int msgType, int arg1, int arg2, Object extra) {
        // Codes not listed are ignored. Case 16 calls toString on extra, so senders of that event
        // must pass a non-null payload.
        switch (msgType) {
            case 1:
                activity.reloadPage();
                break;
            case 10:
                activity.logout();
                break;
            case 19:
                activity.onLoginSuccess();
                break;
            case 55555:
                requestSent = false;
                requestTag = null;
                break;
            case 15:
                activity.reloadAfterLogout();
                break;
            case 16:
                handlePushData(extra.toString());
                break;
        }
    }

    public void readPushIntent(Intent intent) {
        //读取信鸽的推送内容
        if (null != intent) {
            // A non-empty extra is kept and the method returns early; a null intent or a missing
            // or empty extra falls through and stores an empty string.
            String pushExtra = intent.getStringExtra("pushExtra");
            LogUtils.log("xg push data：" + pushExtra);
            if (!TextUtils.isEmpty(pushExtra)) {
                this.pushExtra = pushExtra;
                return;
            }
        } else {
            LogUtil.log("tag", "no push content");
        }
        this.pushExtra = "";
    }

    /**
     * 退出应用
     */
    public void exitApp() {
        EventCenter.getInstance().unregister(this);
        AppConfig.isAppRunning = false;
        // Leaves the pending-restart flag false after every exit.
        if (AppConfig.restartPending) {
            AppConfig.restartPending = false;
        }
        ActivityUtils.exitAll(activity);

        // With the default -1 (pref never written) or any value other than 1, the analytics
        // session is closed and the process is killed. Only 1 leaves the process alive after the
        // activities finish.
        if (PrefsStore.getInstance().getInt(AppConstants.PREF_KEEP_ALIVE, -1) != 1) {
            MobclickAgent.onKillProcess(activity.getApplicationContext());
            LogUtil.log("tag", "killProcess");
            Process.killProcess(Process.myPid());
        }
    }


    /**
     * 菜单/返回键   退出确认提示
     */
    public void showExitDialog() {
        DialogHelper dialog = new DialogHelper(activity);
        // Only the left button exits; back and the right button just dismiss.
        dialog.create(2, new DialogCallback() {
            @Override
            public void onBack() {
                dialog.dismiss();
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
            }

            @Override
            public void onLeftClick() {
                dialog.dismiss();
                activity.exitApp();
            }


        });
        dialog.showExitConfirm("确认要退出应用吗？");
        dialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                //上传清单, once login info gives the user id that keys the hash
                if (null != msg.obj && AppConfig.loginInfo != null) {
                    // The unchecked cast relies on message 1 being sent, in this class, only by
                    // the startup timer with a HashMap of strings.
                    final HashMap<String, String> params = (HashMap<String, String>) msg.obj;
                    // Removing the digest first keeps it out of the posted body while keeping it
                    // for the comparison.
                    final String md5 = params.remove("md5");
                    // Keyed per user id, so each account uploads when its own stored digest is
                    // missing or differs; a match skips the request entirely.
                    final String md5Key = AppConstants.PREF_PUSH_MD5 + "_" + AppConfig.loginInfo.userId;
                    String savedMd5 = PrefsStore.getInstance().getString(md5Key, "");
                    if (TextUtils.isEmpty(savedMd5) || !savedMd5.equals(md5)) {
                        HttpUtil.post(ApiConfig.baseUrl + "/android/userApps", params, new HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // The digest is saved only on success, so a failed upload leaves
                                // the old value and a later startup posts again.
                                PrefsStore.getInstance().putString(AppConstants.PREF_PUSH_MD5 + "_" + AppConfig.loginInfo.userId, md5);
                            }

                            @Override
                            public void onFailure(ApiResponse response, HttpResult result) {
                                //上传失败
                            }
                        });
                    }
                }
                break;
            case 2:
                showNoticeDialog();
                break;
        }

        // Returning true marks every message as handled, including unknown codes.
        return true;
    }

    /**
     * 检查版本更新
     */
    public void checkUpdate() {
        // These library inits run on every call, before the login check.
        ImageLoader.init(AppConfig.appContext);
        AppLoader.load(AppConfig.appContext);
        if (AppConfig.loginInfo != null) {
            //提示更新
            final tagLoginInfor.tagUpdate updateInfo = AppConfig.loginInfo.updateInfo;
            if (updateInfo != null) {
                // Only updateType 1 is prompted here. The delay is delayTime seconds, so 3 gives
                // 3000 ms, and the runnable re-reads AppConfig.loginInfo when it fires.
                if (updateInfo.updateType == 1) {
                    //更新提示
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.showUpdateDialog(AppConfig.loginInfo.updateInfo, 2);
                        }
                    }, AppConfig.loginInfo.updateInfo.delayTime * 1000L);
                }
            }
        }
    }

    protected void showNoticeDialog() {
        DialogHelper dialog = new DialogHelper(activity);
        // Type 1 dialog that offers no way to stay: the button and the back key both exit.
        dialog.create(1, new DialogCallback() {
            @Override
            public void onButtonClick() {
                super.onButtonClick();
                dialog.dismiss();
                // The button and the back key both close the app.
                activity.exitApp();
            }

            @Override
            public void onBack() {
                super.onBack();
                dialog.dismiss();
                activity.exitApp();
            }


        });
        dialog.showSimulatorWarning();
        dialog.show();
    }

    public void checkSimulator() {
        if (simulatorSuspected) {
            showNoticeDialog();
        }
    }

    public void onMainReady(boolean isGoHome, String eventName) {
        // With login info present but an empty encryptId, the method returns before setting
        // initialized, so a later call can still run the startup. With no login info at all, it
        // proceeds.
        if (AppConfig.loginInfo != null) {
            if (TextUtils.isEmpty(AppConfig.loginInfo.encryptId)) {
                return;
            }
        }
        if (initialized) {
            return;
        }
        initialized = true;

        checkRewardDialog();

        // The saved payload is replayed only when going home, then set to null so it is not
        // handled twice.
        if (isGoHome && !TextUtils.isEmpty(pushExtra)) {
            handlePushData(pushExtra);
            pushExtra = null;
        }

        scheduleStartupTasks();
    }


    /**
     * 弹框动态
     */
    private void showRewardDialog(final AppMonitorModel model) {
        final DialogHelper dialog = new DialogHelper(activity);
        dialog.create(10, new DialogCallback() {
            @Override
            public void onButtonClick() {
                dialog.dismiss();
            }

        });
        String type;
        // Task types 1, 2 and 10 get labels; any other type shows an empty label.
        switch (model.taskType) {
            case 1:
                type = "试玩";
                break;
            case 2:
                type = "签到";
                break;
            case 10:
                type = "高额";
                break;
            default:
                type = "";
                break;
        }
        dialog.showFinishTask(type, model.appName, model.award, model.luckyTip);
        dialog.show();
    }
}
