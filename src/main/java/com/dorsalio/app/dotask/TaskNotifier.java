/*
 * Shows a single status-bar notification for the app currently being tried, and removes it. show
 * loads the icon URL through ImageLoader, and both a loaded bitmap and a failed load lead to
 * showNotification, which falls back to the launcher icon. showNotification posts through one
 * reused NotificationCompat.Builder, with a channel named after the notification id on Android O
 * and later. The fields title, appId, notificationId and shown record what is displayed: a repeat
 * call with the same shortened title is skipped, and a notification shown for another app is
 * cancelled first. enabled must be set through setEnabled before anything is posted. Tapping the
 * notification sends a broadcast to NotificationReceiver carrying a launcher intent for the
 * activity that was current when it was posted.
 */
package com.dorsalio.app.dotask;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;

import lib.common.core.image.ImageLoader;
import lib.common.core.image.listener.ImageLoadListener;
import app.util.LogUtil;

import com.fc.tjlib.base.AppContext;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.base.ZhuanApplication;
import com.dorsalio.app.three.R;

public class TaskNotifier {
    private static TaskNotifier instance;
    /**
     * appId.hashCode() of the notification last posted; used as the notify id and, as a string, as
     * the channel id.
     */
    private int notificationId;
    private final int seed = 123213;

    /**
     * Built once with the first title, icon and activity context; later posts change only the
     * text, the tap intent, the channel and the large icon.
     */
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    //是否显示通知
    private boolean enabled;
    /**
     * When set, posted notifications also get FLAG_ONGOING_EVENT.
     */
    private boolean ongoing;

    /**
     * Title as shortened for display, and the app it belongs to.
     */
    private String title = "", appId = "";
    private boolean shown;

    public TaskNotifier() {
        notificationManager = (NotificationManager) ZhuanApplication.getInstance().getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A null or empty icon URL skips loading and posts at once with the launcher icon.
     */
    private void showWithIcon(String appId, String title, String icon) {
        if (!TextUtils.isEmpty(icon)) {
            ImageLoader.loadImage(icon, null, new ImageLoadListener() {
                @Override
                public void onLoadFailed(String imageUri, View view, String failReason) {
                    showNotification(appId, title, null);
                }

                @Override
                public void onLoadComplete(String imageUri, View view, Bitmap bitmap) {
                    showNotification(appId, title, bitmap);
                }
            });
        } else {
            showNotification(appId, title, null);
        }
    }

    /**
     * Created on first use; the constructor fetches NotificationManager from the application
     * context.
     */
    public static TaskNotifier getInstance() {
        if (instance == null) {
            instance = new TaskNotifier();
        }
        return instance;
    }


    private void showNotification(String appId, String title, Bitmap icon) {
        if (!enabled) return;
        // The id is derived from appId and reused as the channel id, so appId must not be null. It
        // is set only when posting, so cancel() targets the notification that is shown.
        if (TextUtils.isEmpty(title) || BaseActivity.currentActivity == null) {

            return;
        }
        // Titles over five characters are cut: "ABCDEFG" becomes "ABCDE...". Shorter ones are kept
        // as they are.
        if (title.length() > 5) {
            title = title.substring(0, 5) + "...";
        }

        // Only the shortened title is compared, so a repeat for the same title is dropped whatever
        // appId it carries.
        if (shown && title.equals(this.title)) {
            return;
        }
        // One notification at a time: the one shown for another app goes first.
        if (shown && notificationId != appId.hashCode()) {
            cancel();
        }
        notificationId = appId.hashCode();
        this.title = title;
        this.appId = appId;
        String contentText = "正在试玩【" + this.title + "】赚钱";
        if (icon == null) {
            icon = BitmapFactory.decodeResource(AppContext.get().getResources(), R.drawable.ic_launcher);
        }


        // The tap target reopens the current activity's class as a launcher start. It is wrapped
        // in a broadcast with request code 0 and FLAG_UPDATE_CURRENT, so each post replaces the
        // extras of the same PendingIntent.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.putExtra("appId", appId);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setClass(BaseActivity.currentActivity, BaseActivity.currentActivity.getClass());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);


        Intent i = new Intent(BaseActivity.currentActivity, NotificationReceiver.class);
        i.putExtra("realIntent", launchIntent);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseActivity.currentActivity, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        if (builder == null) {
            builder = new NotificationCompat.Builder(BaseActivity.currentActivity)
                    .setContentTitle("OK赚运行中")
                    .setContentText(contentText)
                    .setContentIntent(pendingIntent)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.status_icon);

        } else {
            builder.setContentText(contentText);
            builder.setContentIntent(pendingIntent);
        }
        // The large icon is set only above Android P, and only the builder's first post sets the
        // title.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            builder.setLargeIcon(icon);
        }
        Notification notification;
        // createNotificationChannel is called on every post; for an id that already exists, the
        // existing channel is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new
                    NotificationChannel(notificationId + "", "应用通知", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(notificationId + "");
            //设置通知为高优先级
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);


            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();

        } else {
            notification = builder.getNotification();
        }
        if (ongoing) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        //通知不可被清除
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationId, notification);
        shown = true;
        LogUtil.log("tag", "show notification");


    }

    /**
     * Both branches remove the notification the same way. On O and later, deleting the channel
     * also removes its notifications. When the notifier is disabled, it returns before shown is
     * reset.
     */
    public void cancel() {
        if (!enabled) {
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.deleteNotificationChannel(notificationId + "");
                } else {
                    notificationManager.cancel(notificationId);
                }
            }

            return;
        }

        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannel(notificationId + "");
            } else {
                notificationManager.cancel(notificationId);
            }
        }
        if (shown) {
            shown = false;
        }

    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    /**
     * Lint's API-level check is suppressed; the version checks are done inside showNotification.
     */
    @SuppressLint("NewApi")
    public void show(String appId, String title, String icon) {
        showWithIcon(appId, title, icon);
    }
}
