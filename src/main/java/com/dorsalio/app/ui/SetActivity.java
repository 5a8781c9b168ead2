/*
 * Settings screen with three on/off switches, a cache-size row that doubles as a clear-cache
 * button, and extra web-page rows taken from JSON passed in the intent. Switch states live in
 * switchStates and are drawn through ICON_RESOURCE. The nonWifiDown and deleteApk switches are
 * saved only in exitApp, while wifiAutoDown is saved at each change. loadData sums the file sizes
 * in the app directory and its cache folder, and the clear action deletes those same files.
 */
package com.dorsalio.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.core.util.JsonUtils;
import lib.common.core.util.PrefsStore;

import com.fc.tjlib.apploader.AppLoader;
import com.google.gson.Gson;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.model.tagJsAction;
import com.dorsalio.app.model.tagJsJump;
import com.dorsalio.app.model.tagSetData;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.dialog.DialogCallback;
import com.dorsalio.app.ui.dialog.DialogHelper;
import com.dorsalio.app.ui.view.ViewTitle;
import com.dorsalio.app.utils.ActivityUtils;
import com.dorsalio.app.utils.TaskUtils;

import java.io.File;

/**
 * 设置
 */
public class SetActivity extends BaseActivity {

    /**
     * Holds the three switch images in the order of switchStates and of the keys nonWifiDown,
     * wifiAutoDown and deleteApk.
     */
    private ImageView[] switchIcons;
    /**
     * Index 0 is the off image and index 1 the on image, so each state picks its icon with state ?
     * 1 : 0.
     */
    private final int[] ICON_RESOURCE = {R.drawable.setting_check_off, R.drawable.setting_check_on};
    private boolean[] switchStates;
    private TextView cache;
    /**
     * Total size shown in the cache row. It stays 0 when the app directory path is empty, and it
     * is reset to 0 when the cache is cleared.
     */
    private long total;
    private tagSetData setData;
    private LinearLayout llPageList;

    @Override
    protected boolean checkInit() {
        if (getIntent() != null) {
            // When setData ends up null, initViews adds no web-page rows.
            setData = JsonUtils.fromJson(getIntent().getStringExtra("data"), tagSetData.class);
        }
        // Always returns true, so the screen opens even without data.
        return true;
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    @Override
    public void onBackClick() {
        exitApp();
    }
    @Override
    public void exitApp() {
        // Switches 0 and 2 are written to PrefsStore only here, not on tap. AppLoader receives the
        // negation of switch 0.
        PrefsStore.getInstance().putBoolean("nonWifiDown", switchStates[0]);
        AppLoader.setMobileDownloadEnabled(!switchStates[0]);
        // Switch 1 was already saved at each change and is written again here.
        PrefsStore.getInstance().putBoolean("wifiAutoDown", switchStates[1]);
        PrefsStore.getInstance().putBoolean("deleteApk", switchStates[2]);

        ActivityUtils.finishActivity(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set);
        ViewTitle viewTitle = findViewById(R.id.title);
        viewTitle.setup(this, "", "设置");


        // Four clickable rows share one listener. The fourth, set_statement_rl, clears the cache
        // and has no switch, which is why switchIcons has only three entries.
        RelativeLayout[] relativeLayouts = new RelativeLayout[]{
                findViewById(R.id.set_down_rl),
                findViewById(R.id.set_autodown_rl),
                findViewById(R.id.set_apk_rl),
                findViewById(R.id.set_statement_rl),};
        switchIcons = new ImageView[]{
                findViewById(R.id.set_down_img),
                findViewById(R.id.set_autodown_img),
                findViewById(R.id.set_apk_img)
        };

        cache = findViewById(R.id.cache);
        llPageList = findViewById(R.id.llPageList);

        // Defaults when nothing is stored: nonWifiDown true, wifiAutoDown false, deleteApk true.
        switchStates = new boolean[]{
                PrefsStore.getInstance().getBoolean("nonWifiDown", true),
                PrefsStore.getInstance().getBoolean("wifiAutoDown", false),
                PrefsStore.getInstance().getBoolean("deleteApk", true)
        };

        switchIcons[0].setImageResource(ICON_RESOURCE[switchStates[0] ? 1 : 0]);
        switchIcons[1].setImageResource(ICON_RESOURCE[switchStates[1] ? 1 : 0]);
        switchIcons[2].setImageResource(ICON_RESOURCE[switchStates[2] ? 1 : 0]);

        SettingsClickListener onClickListener = new SettingsClickListener();
        // The bound 4 matches the length of relativeLayouts; adding a row means changing both.
        for (int i = 0; i < 4; i++) {
            relativeLayouts[i].setOnClickListener(onClickListener);
        }

        if (setData != null && setData.pages != null) {
            for (tagSetData.WebPage page : setData.pages) {
                View itemView = View.inflate(getApplicationContext(), R.layout.view_set_item, null);
                TextView text = itemView.findViewById(R.id.pageTitle);
                text.setText(page.title);
                // Each row captures its own page, so a tap opens that page's url and title.
                itemView.setOnClickListener(v -> openWebPage(page, v));
                llPageList.addView(itemView);
            }
        }
        TextView userProtocol = findViewById(R.id.userProtocol);
        // In this string, offsets 1 to 7 (end exclusive) span the first bracketed title and
        // offsets 10 to 16 span the second, which is what the four numbers give.
        TaskUtils.setProtocolText(this, userProtocol, " 《用户协议》 与 《隐私政策》 ", new int[]{1, 7, 10, 16});
    }

    private void openWebPage(tagSetData.WebPage page, View v) {
        // The page opens without a title bar; WebActivity reads url, title and showNavBar, and
        // the request also goes along as JSON under "data".
        tagJsJump jump = new tagJsJump();
        tagJsAction action = new tagJsAction();
        jump.data = action;
        action.url = page.url;
        action.noTitleBar = 1;
        action.title = page.title;

        Bundle bundle = new Bundle();
        bundle.putString("data", new Gson().toJson(jump));
        bundle.putString("url", action.url);
        bundle.putString("title", action.title);
        bundle.putInt("showNavBar", action.noTitleBar == 1 ? 0 : 1);
        ActivityUtils.startActivity(this, WebActivity.class, bundle);
    }

    @Override
    protected void loadData() {
        // 应用目录及其cache目录下文件的总大小
        String rootDir = AppLoader.getAppDir();
        if (!TextUtils.isEmpty(rootDir)) {
            // calcDirSize skips subdirectories, so the root count leaves out the cache files and
            // the two sums do not overlap. For example, 3 MB of root files plus 5 MB of cache
            // files gives a total of 8 MB.
            long cacheDirSize = calcDirSize(rootDir + "/cache");
            long rootDirSize = calcDirSize(rootDir);
            total = cacheDirSize + rootDirSize;
        }
        // If the directory path is empty, total keeps its previous value, which is 0 on first
        // load.
        cache.setText(TaskUtils.formatSize(total));
    }

    // 只统计目录下的文件，不递归子目录
    private long calcDirSize(String dirPath) {
        long total = 0;

        final File dir = new File(dirPath);
        // A missing path or a plain file gives 0. listFiles can return null, which the next check
        // handles.
        if (dir.exists() && dir.isDirectory()) {
            final File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        total += TaskUtils.getFileSize(file);
                    }
                }
            }
        }

        return total;
    }

    // 只删除文件，不递归子目录
    private void clearCache() {
        // Deletes the same files that loadData counted: first the direct files of cache, then the
        // direct files of the root. Subfolders and their contents stay.
        String rootDir = AppLoader.getAppDir();
        if (!TextUtils.isEmpty(rootDir)) {
            final File dir = new File(rootDir + "/cache");
            if (dir.exists() && dir.isDirectory()) {
                final File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }

            final File rootFile = new File(rootDir);
            if (rootFile.exists() && rootFile.isDirectory()) {
                final File[] files = rootFile.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示关闭WiFi弹窗
     */
    private void showCloseWifiDialog() {
        // Reached only while switch 1 is on. The confirm (left) button turns it off and saves it
        // at once, while the other button and back just close the dialog.
        DialogHelper dialog = new DialogHelper(this);
        dialog.create(2, new DialogCallback() {
            @Override
            public void onRightClick() {
                super.onRightClick();
                dialog.dismiss();
            }
            @Override
            public void onLeftClick() {
                super.onLeftClick();
                dialog.dismiss();
                switchStates[1] = !switchStates[1];
                switchIcons[1].setImageResource(ICON_RESOURCE[switchStates[1] ? 1 : 0]);
                PrefsStore.getInstance().putBoolean("wifiAutoDown", switchStates[1]);
            }
            @Override
            public void onBack() {
                super.onBack();
                dialog.dismiss();
            }
        });
        dialog.setTitle("你确定要关闭吗？（仅在WIFI环境下，进人任务详情时自动下载，提高了做任务速度）");
        dialog.setContentText("");
        dialog.setLeftButtonText("确认关闭");
        dialog.setRightButtonText("暂不关闭");
        dialog.show();
    }

    /**
     * 设置
     */
    class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Switches 0 and 2 change here only in memory and on screen; saving them waits for
            // exitApp.
            switch (v.getId()) {
                case R.id.set_down_rl: {
                    switchStates[0] = !switchStates[0];
                    switchIcons[0].setImageResource(ICON_RESOURCE[switchStates[0] ? 1 : 0]);
                    break;
                }
                case R.id.set_autodown_rl: {
                    // Turning the switch on happens at once, but turning it off asks first through
                    // showCloseWifiDialog.
                    if (switchStates[1]) {
                        showCloseWifiDialog();
                    } else {
                        switchStates[1] = !switchStates[1];
                        switchIcons[1].setImageResource(ICON_RESOURCE[switchStates[1] ? 1 : 0]);
                        PrefsStore.getInstance().putBoolean("wifiAutoDown", switchStates[1]);
                    }
                    break;
                }
                case R.id.set_apk_rl: {
                    switchStates[2] = !switchStates[2];
                    switchIcons[2].setImageResource(ICON_RESOURCE[switchStates[2] ? 1 : 0]);
                    break;
                }
                case R.id.set_statement_rl: {
                    // isFastClick filters repeated taps. The shown size is set to zero before the
                    // files are deleted and is not measured again afterwards.
                    if (!TaskUtils.isFastClick()) {
                        total = 0L;
                        cache.setText(TaskUtils.formatSize(total));
                        clearCache();
                    }
                    break;
                }
            }
        }
    }
}
