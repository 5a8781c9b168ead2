/*
 * Runs as a foreground service that keeps an ongoing notification about an app being tried.
 * onStartCommand takes the app name and icon URL from the intent, posts the notification and
 * starts a seconds counter once. It also loads the icon asynchronously and re-posts the
 * notification with it if the service is still foreground. onDestroy removes the channel or the
 * notification and stops the counter.
 */
package com.dorsalio.app.ui.task;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;

import lib.common.core.image.ImageLoader;
import lib.common.core.image.listener.ImageLoadListener;

import com.dorsalio.app.three.R;

import java.util.Timer;
import java.util.TimerTask;

public class FrontService extends Service {
    /**
     * Used both to post the notification and, in onDestroy, to delete its channel.
     */
    private final String channelId = "okz110";
    /**
     * The same id is given to startForeground and to cancel in onDestroy.
     */
    private final int notificationId = 22220;

    private NotificationManager notificationManager;
    private Bitmap largeIcon;
    private String appName;
    private String appIcon;
    /**
     * True from the first startForeground until onDestroy; the image callback checks it so a late
     * load does not re-post after destruction.
     */
    private boolean foreground;
    private Handler handler; //主线程里的Handler
    private int elapsedSeconds;//已经过去的秒数
    private Timer uptimeTimer;

    /**
     * The null check keeps a single counter across repeated start commands. The first tick runs at
     * once, so elapsedSeconds is 1 right after start and then grows about once per second on the
     * Timer thread.
     */
    private void startUptimeTimer() {
        if (uptimeTimer != null) {
            return;
        }
        elapsedSeconds = 0;
        uptimeTimer = new Timer();
        uptimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
            }
        }, 0, 1000);
    }

    /**
     * Get the intent to launch the app.
     */
    public Intent getLaunchIntent(Context context, String packageName) {
        // Returns null when context is null; if getting or flagging the launch intent throws, the
        // exception is printed and the intent is returned as it stood.
        Intent intent = null;
        if (context != null) {
            try {
                PackageManager manager = context.getPackageManager();
                intent = manager.getLaunchIntentForPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    //在通知栏显示，代表前台服务
    public void showForegroundNotification() {
        Intent intent = getLaunchIntent(getApplicationContext(), getPackageName());
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls,
        // updating its intent each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String notificationText = "正在试玩【" + appName + "】赚钱";
        // A null or empty appName falls back to generic text.
        if (TextUtils.isEmpty(appName)) {
            notificationText = "正在试玩应用赚钱";
        }
        //获取大图标
        Bitmap largeIcon = this.largeIcon;
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        }

        //设置通知内容
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
        mBuilder.setSmallIcon(R.drawable.ic_launcher)//小图标
                .setContentTitle("OK赚运行中")//title
                .setContentText(notificationText)//text
                .setAutoCancel(false)//点击后不取消Notification
                .setContentIntent(pendingIntent)//内容
                .setDefaults(NotificationCompat.DEFAULT_SOUND)//默认提示音
                .setVibrate(new long[]{0})//震动
                .setSound(null)//声音
                .setOngoing(true);

        // Only versions strictly above P, that is API 29 and later, get the large icon.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            //大图标
            mBuilder.setLargeIcon(largeIcon);
        }

        // 获取NotificationManager实例
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from O on; re-creating a channel with the same id does not reset
        // settings the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "OK赚通知", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
        // The same id is used on each call, so the icon refresh replaces the existing
        // notification.
        startForeground(notificationId, mBuilder.build());
        foreground = true;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The no-argument Handler binds to the main looper, since onCreate runs on the main
        // thread.
        handler = new Handler();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭通知
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later, deleting the channel also removes its notifications; older
                // versions cancel by id.
                notificationManager.deleteNotificationChannel(channelId);
            } else {
                notificationManager.cancel(notificationId);
            }
        }

        if (uptimeTimer != null) {
            uptimeTimer.cancel();
            uptimeTimer = null;
        }
        foreground = false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart of the service, keeps the previous name and icon.
        if (intent != null) {
            appName = intent.getStringExtra("appName");
            appIcon = intent.getStringExtra("appIcon");
        }
        //初始化通知栏的内容
        try {
            // Any throwable from posting or loading is printed and swallowed, so the method still
            // returns Service's default start mode.
            showForegroundNotification();
            startUptimeTimer();
            //加载图标
            if (!TextUtils.isEmpty(appIcon)) {
                ImageLoader.loadImage(appIcon, null, new ImageLoadListener() {
                    @Override
                    public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                        //图片加载成功
                        if (foreground) {
                            // The callback replaces the stored icon and re-posts only while the
                            // service is foreground.
                            largeIcon = loadedImage;
                            showForegroundNotification();
                        }
                    }

                    @Override
                    public void onLoadFailed(String imageUri, View view, String failReason) {
                        //图片加载失败
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }


}
