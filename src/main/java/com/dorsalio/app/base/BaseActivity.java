/*
 * Base class for the app's screens. It keeps a static stack of live screens plus references to the
 * main and the latest-created screen, and its onCreate runs a fixed sequence: register, checkInit,
 * initViews, status bar colour, loadData. It also turns server error responses into retry dialogs,
 * server-described dialogs, toasts or error reports, and maps each dialog button's server action
 * to an app action. It owns the screen's loading overlays and a lazily created ShareHandler, and
 * it forwards resume and pause to Umeng page statistics. On Android versions below 9 it shows a
 * blocking dialog that exits the app.
 */
package com.dorsalio.app.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.common.core.event.EventCenter;
import lib.common.core.http.HttpUtil;
import app.net.callback.ErrorListener;
import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import lib.common.core.log.LogUtils;
import lib.common.core.toast.ToastManager;
import lib.common.core.util.JsonUtils;
import app.util.LogUtil;
import lib.common.core.util.PrefsStore;

import com.fc.tjlib.apploader.AppLoader;
import com.dorsalio.app.config.ApiConfig;
import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.model.ServerDialogBean;
import com.dorsalio.app.model.ServerDialogBean.DialogBtn;
import com.dorsalio.app.model.ServerDialogBean.DialogText;
import com.dorsalio.app.model.tagLoginInfor;
import com.dorsalio.app.model.tagLoginInfor.tagUpdate;
import com.dorsalio.app.model.tagTaskDetailInfo.TagModelVersion;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.dialog.base.DialogListener;
import com.dorsalio.app.ui.dialog.widget.TwoButtonDialog;
import com.dorsalio.app.ui.dialog.DialogCallback;
import com.dorsalio.app.ui.dialog.DialogHelper;
import com.dorsalio.app.ui.helper.PermissionHelper;
import com.dorsalio.app.ui.login.LoginParamsCache;
import com.dorsalio.app.ui.view.CircleLoadingView;
import com.dorsalio.app.ui.view.NetLoadingView;
import com.dorsalio.app.ui.webview.ShareHandler;
import com.dorsalio.app.ui.webview.WebBridge;
import com.dorsalio.app.ui.webview.dsbridge.JsCallback;
import com.dorsalio.app.utils.TaskUtils;
import com.dorsalio.app.utils.UpdateDialogManager;
import com.dorsalio.app.utils.XStatusBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements ErrorListener {

	/**
	 * Set only for the screen whose class simple name is MainActivityNew; that screen is never put
	 * on activityStack.
	 */
	public static BaseActivity mainActivity;
	/**
	 * Updated on every onCreate that passes the memory check, and not on resume, so it holds the
	 * most recently created screen.
	 */
	public static BaseActivity currentActivity;
	/**
	 * Static and shared by all screens: it holds each non-main screen from onCreate until
	 * onDestroy or finishActivity removes it, with no duplicates.
	 */
	private static Stack<BaseActivity> activityStack = new Stack<>();
	private NetLoadingView loadingHelper;
	private CircleLoadingView statusHelper;
	/**
	 * When true, a non-main screen created while AppConfig.dataLoaded is false exits at once.
	 * setCheckMemory must be called before super.onCreate to change this outcome.
	 */
	private boolean checkMemory = true;
	private TwoButtonDialog versionDialog;

	public abstract void onBackClick();

	public void onRefresh() {
	}

	public abstract void exitApp();

	protected abstract boolean checkInit();

	protected abstract void initViews(Bundle savedInstanceState);

	protected abstract void loadData();

	public void onResumeData() {
	}

	public void onExtraData(String extraData) {

	}

	public void onNetworkChanged(boolean isConnected, String networkType) {
	}

	/**
	 * Title of the loaded page; screens that show it override this.
	 */
	public void onTitleChanged(String title) {
	}

	private TextView contentTextView;
	/**
	 * Reset by each showUpdateDialog call so the line-count check in TextLayoutListener runs once
	 * per call.
	 */
	private boolean lineCountApplied;

	public void setLoadingProgress(int progress) {
		loadingHelper.setProgress(progress);
	}

	/**
	 * The update info is always handed to UpdateDialogManager; the width and line measuring happen
	 * only when the layout contains testRL. The box is set to 72% of screen width: on a 1080 px
	 * screen, 1080 × 0.72 = 777.6, which the int cast cuts to 777.
	 */
	public void showUpdateDialog(final tagLoginInfor.tagUpdate update, final int updateAction) {
		UpdateDialogManager.getInstance().setUpdateInfo(update, updateAction);
		RelativeLayout relativeLayout = findViewById(R.id.testRL);
		if (relativeLayout != null) {
			lineCountApplied = false;
			float totalWidth = getResources().getDisplayMetrics().widthPixels;
			int width = (int) (totalWidth * 0.72f);
			ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
			layoutParams.width = width;
			contentTextView = findViewById(R.id.testTV);
			contentTextView.setText(update.updateContent);
			ViewTreeObserver viewTreeObserver = contentTextView.getViewTreeObserver();
			// Line count and line height are only known after layout, so the check waits for the
			// next global layout pass.
			viewTreeObserver.addOnGlobalLayoutListener(new TextLayoutListener());
			relativeLayout.requestLayout();
		}
	}

	private class TextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		@Override
		public void onGlobalLayout() {
			// The listener removes itself first so later layout passes do not trigger further
			// update checks.
			contentTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			if (lineCountApplied) {
				return;
			}
			lineCountApplied = true;
			UpdateDialogManager.getInstance().checkUpdate(BaseActivity.this, contentTextView.getLineCount(), contentTextView.getLineHeight());
		}
	}

	private ShareHandler shareHandler;

	/**
	 * The ShareHandler is created on first use; onActivityResult and onResume forward to it only
	 * once it exists.
	 */
	public void callJs(String js, JsCallback<String> callback) {
		if (shareHandler == null) {
			shareHandler = new ShareHandler(this);
		}
		shareHandler.share(js, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (shareHandler != null) {
			shareHandler.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The screen in front: the newest stacked one that is not finishing, else MainActivityNew.
	 */
	public static BaseActivity frontActivity() {
		// Scans from the newest entry down. If the stack is empty or every entry is finishing, the
		// result is mainActivity, which may be null.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (!activityStack.get(i).isFinishing()) {
				return activityStack.get(i);
			}
		}
		return mainActivity;
	}

	public boolean isStackEmpty() {
		return activityStack == null || activityStack.size() <= 0;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String simpleName = getClass().getSimpleName();
		LogUtil.log("ZKBaseActivity", "oncreate:" + simpleName + ",time:" + System.currentTimeMillis());
		// A non-main screen created while AppConfig.dataLoaded is false exits, and none of the
		// setup below runs for it.
		if (checkMemory && !AppConfig.dataLoaded && !simpleName.equals("MainActivityNew")) {
			LogUtil.log("ZKBaseActivity", "memory data has cleared," + simpleName + " finish()");
			exitApp();
		} else {
			if (!simpleName.equals("MainActivityNew")) {
				if (activityStack != null && !activityStack.contains(this)) {
					activityStack.add(this);
				}
			} else {
				mainActivity = this;
			}
			currentActivity = this;
			loadingHelper = new NetLoadingView(this);
			statusHelper = new CircleLoadingView(this);
			// If checkInit fails, every stacked screen is finished, including this one when it is
			// non-main; MainActivityNew is never on the stack, so it is not finished here.
			if (checkInit()) {
				initViews(savedInstanceState);
				if (simpleName.equals("MainActivityNew")) {
					// The main screen uses a fixed light colour, and other screens use
					// AppConfig.statusBarColor or fall back to red_f44336.
					XStatusBar.setColor(this, Color.parseColor("#FCFCFC"), 0);
				} else {
					if (TextUtils.isEmpty(AppConfig.statusBarColor)) {
						XStatusBar.setColor(this, getResources().getColor(R.color.red_f44336), 0);
					} else {
						// Color.parseColor throws IllegalArgumentException if statusBarColor is not a
						// valid colour string.
						XStatusBar.setColor(this, Color.parseColor(AppConfig.statusBarColor), 0);
					}
				}
				loadData();

			} else {
				finishAllActivities();
			}
		}
	}

	/**
	 * Matches the model as a case-insensitive prefix and the release as a case-sensitive prefix.
	 * An entry with model "SM-G" and version "9" matches MODEL "sm-g9600" with RELEASE "9". A null
	 * or empty list gives false.
	 */
	public boolean isDeviceSupported(List<TagModelVersion> supportlist) {
		if (supportlist != null && supportlist.size() > 0) {
			for (TagModelVersion modelVersion : supportlist) {
				String model = android.os.Build.MODEL.toLowerCase(Locale.getDefault());
				String version = android.os.Build.VERSION.RELEASE;
				if (model.startsWith(modelVersion.model.toLowerCase(Locale.getDefault())) && version.startsWith(modelVersion.version)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only non-main screens leave the stack here; the download policy is refreshed on each
		// such close while nonWifiDown is true.
		if (!getClass().getSimpleName().equals("MainActivityNew")) {
			if (activityStack != null && activityStack.contains(this)) {
				activityStack.remove(this);
			}
			// The default of true matches the default AppInitializer uses when it sets the
			// loader's wifi-only flag to nonWifiDown.
			if (PrefsStore.getInstance().getBoolean("nonWifiDown", true)) {
				AppLoader.refreshDownloadPolicy();
			}
		}
		if (loadingHelper != null) {
			loadingHelper.hide();
		}
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The screen is removed before finish so that finishAllActivities sees the stack shrink and
	 * its loop ends.
	 */
	private void finishActivity(BaseActivity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public void hideLoadingView() {
		if (statusHelper != null) {
			statusHelper.hide();
		}
	}

	public boolean isLoadingShown() {
		if (statusHelper != null) {
			return statusHelper.isBlocking();
		}
		return false;
	}

	/**
	 * Finishes screens from the newest end until the stack is empty.
	 */
	public void finishAllActivities() {
		while (true) {
			if (activityStack == null || activityStack.isEmpty()) {
				break;
			}
			finishActivity(activityStack.lastElement());
		}
	}

	/**
	 * Only error codes 12, 10005 and 11 are posted to the error log, carrying request URL,
	 * request, response and message. Both callbacks are empty, so the outcome of the post is
	 * ignored.
	 */
	public void reportError(final int errId, ApiResponse response) {
		if (errId == 12 || errId == 10005 || errId == 11) {
			HashMap<String, String> params = new HashMap<>();
			params.put("reqUrl", response.getRequestUrl());
			params.put("request", response.getRequest());
			params.put("response", response.getResponse());
			params.put("toastMsg", response.getMessage());
			HttpUtil.postWithErrorCode(ApiConfig.baseUrl + "/appErr/log", errId, params, new HttpCallback() {
				@Override
				public void onSuccess(JSONObject data) {

				}

				@Override
				public void onFailure(ApiResponse response, HttpResult httpResult) {

				}
			});
		}
	}

	/**
	 * Code 10 shows a non-cancelable retry dialog that re-sends the same request. Any other code
	 * either builds a dialog from the response's dialog data or shows a toast and calls
	 * reportError. In both cases, login info carrying updateInfo then triggers showUpdateDialog
	 * with action 1.
	 */
	public void handleServerError(ApiResponse response, final HttpResult httpResult) {
		LogUtils.log(response.getCode() + "_" + response.getMessage());
		if (response.getCode() == 10) {
			final DialogHelper dialog = new DialogHelper(this);
			dialog.create(5, new DialogCallback() {
				@Override
				public void onButtonClick() {
					super.onButtonClick();
					dialog.dismiss();
					HttpUtil.retry(httpResult);
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.showNetTimeout();
			dialog.show();
		} else {
			if (response.getDialogData() != null) {
				final ServerDialogBean serverDialog = JsonUtils.fromJson(response.getDialogData(), ServerDialogBean.class);
				if (serverDialog != null) {
					final DialogHelper dialog = new DialogHelper(this);
					List<DialogBtn> btns = serverDialog.btns;
					// The button count picks the dialog mode: one button gives mode 1, two or more
					// give mode 2 with left/right sides, and none or null gives mode 0, which only
					// handles back.
					if (btns != null && btns.size() > 0) {
						if (serverDialog.btns.size() == 1) {
							dialog.create(1, new DialogCallback() {
								@Override
								public void onButtonClick() {
									// Callbacks read serverDialog.btns when clicked, so they see
									// the parsed list as it is at that time.
									DialogBtn button = serverDialog.btns.get(0);
									handleDialogButton(dialog, button);
								}

								@Override
								public void onBack() {
									// Back is handled like a button whose action is backAction, so
									// a backAction of 2 dismisses the dialog and exits the app.
									DialogBtn btn = new DialogBtn();
									btn.action = serverDialog.backAction;
									handleDialogButton(dialog, btn);
								}
							});
							DialogBtn button = serverDialog.btns.get(0);
							dialog.setButtonText(button.text);
							if (!TextUtils.isEmpty(button.bgColor)) {
								dialog.setButtonBackground(TaskUtils.parseColor(button.bgColor));
							}
							if (!TextUtils.isEmpty(button.textColor)) {
								dialog.setButtonTextColor(TaskUtils.parseColor(button.textColor));
							}
						} else {
							dialog.create(2, new DialogCallback() {
								@Override
								public void onLeftClick() {
									// The first button aligned "left" is used; if none exists,
									// null is passed and handleDialogButton just dismisses the
									// dialog.
									DialogBtn button = null;
									for (ServerDialogBean.DialogBtn btn : serverDialog.btns) {
										if ("left".equals(btn.align)) {
											button = btn;
											break;
										}
									}
									handleDialogButton(dialog, button);
								}

								@Override
								public void onRightClick() {
									DialogBtn button = null;
									for (ServerDialogBean.DialogBtn btn : serverDialog.btns) {
										if ("right".equals(btn.align)) {
											button = btn;
											break;
										}
									}
									handleDialogButton(dialog, button);
								}

								@Override
								public void onBack() {
									DialogBtn btn = new DialogBtn();
									btn.action = serverDialog.backAction;
									handleDialogButton(dialog, btn);
								}
							});
							// With two or more buttons, only those aligned "left" or "right" are
							// shown; the last match for a side sets its text and colours.
							for (DialogBtn btn : serverDialog.btns) {
								if ("left".equals(btn.align)) {
									dialog.setLeftButtonText(btn.text);
									if (!TextUtils.isEmpty(btn.bgColor)) {
										dialog.setLeftButtonBackground(TaskUtils.parseColor(btn.bgColor));
									}
									if (!TextUtils.isEmpty(btn.textColor)) {
										dialog.setLeftButtonTextColor(TaskUtils.parseColor(btn.textColor));}
								} else if ("right".equals(btn.align)) {
									dialog.setRightButtonText(btn.text);
									if (!TextUtils.isEmpty(btn.bgColor)) {
										dialog.setRightButtonBackground(TaskUtils.parseColor(btn.bgColor));
									}
									if (!TextUtils.isEmpty(btn.textColor)) {
										dialog.setRightButtonTextColor(TaskUtils.parseColor(btn.textColor));
									}
								}
							}}
					} else {
						dialog.create(0, new DialogCallback() {
							@Override
							public void onBack() {
								DialogBtn btn = new DialogBtn();
								btn.action = serverDialog.backAction;
								handleDialogButton(dialog, btn);
							}
						});
					}
					if (serverDialog.title == null) {
						LogUtil.log("tag", "11");
						dialog.setTitle("");
					} else {
						LogUtil.log("tag", "10");
						DialogText title = serverDialog.title;
						// Title type 1 is rendered as HTML and any other type as plain text; an
						// align other than "left" or "right" centres it.
						if (title.type == 1) {
							dialog.setTitleHtml(title.text);
						} else {
							dialog.setTitle(title.text);
						}
						if ("left".equals(serverDialog.title.align)) {
							dialog.setTitleGravity(Gravity.LEFT);
						} else if ("right".equals(serverDialog.title.align)) {
							dialog.setTitleGravity(Gravity.RIGHT);
						} else {
							dialog.setTitleGravity(Gravity.CENTER);
						}
					}
					if (serverDialog.content == null) {
						LogUtil.log("tag", "22");
						dialog.setContentText("");
					} else {
						LogUtil.log("tag", "21");
						// Content follows the same rules as the title: type 1 is HTML, and an
						// unknown align centres it.
						if (serverDialog.content.type == 1) {
							LogUtil.log("tag", "25");
							dialog.setContentHtml(serverDialog.content.text);
						} else {
							LogUtil.log("tag", "26");
							dialog.setContentText(serverDialog.content.text);
						}
						if ("left".equals(serverDialog.content.align)) {
							dialog.setContentGravity(Gravity.LEFT);
						} else if ("right".equals(serverDialog.content.align)) {
							dialog.setContentGravity(Gravity.RIGHT);
						} else {
							dialog.setContentGravity(Gravity.CENTER);}
					}
					dialog.setCanceledOnTouchOutside(false);
					// A backAction of 0 makes the dialog non-cancelable, and handleDialogButton
					// has no case for 0.
					dialog.setCancelable(serverDialog.backAction != 0);
					dialog.show();
				} else {
					ToastManager.getInstance().show("弹窗数据异常", Toast.LENGTH_LONG);
				}
			} else {
				if (!TextUtils.isEmpty(response.getMessage())) {
					ToastManager.getInstance().show(response.getMessage(), Toast.LENGTH_LONG);
				}
				reportError(response.getCode(), response);}
			if (response.getLoginInfo() != null) {
				tagLoginInfor infor = JsonUtils.fromJson(response.getLoginInfo(), tagLoginInfor.class);
				if (infor != null) {
					tagUpdate updateInfo = infor.updateInfo;
					if (updateInfo != null) {
						showUpdateDialog(updateInfo, 1);
					}
				}
			}
		}
	}

	/**
	 * The overlay is keyed by the API path so this request's callbacks hide exactly that overlay.
	 * Code -1 is treated like success: it reports 0 and exits. Code 10 offers a retry, and any
	 * other code only hides the overlay.
	 */
	private void discardTask(final String taskId, String forAppTaskType) {
		showNetLoading("/android/appTaskDiscard", 1);
		HashMap<String, String> params = new HashMap<>();
		params.put("IDTask", taskId);
		params.put("ForAppTaskType", forAppTaskType);
		HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDiscard", params, new HttpCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				hideNetLoadingForRequest("/android/appTaskDiscard");
				WebBridge.getInstance().sendResult(0, "");
				exitApp();
			}

			@Override
			public void onFailure(ApiResponse response, final HttpResult httpResult) {
				hideNetLoadingForRequest("/android/appTaskDiscard");
				if (response.getCode() == 10) {
					TaskUtils.showRetryDialog(BaseActivity.this, "/android/appTaskDiscard", 1, httpResult);
				} else if (response.getCode() == -1) {
					WebBridge.getInstance().sendResult(0, "");
					exitApp();
				}
			}
		});
	}

	// 按服务端下发的 action 处理弹窗按钮点击
	private void handleDialogButton(DialogHelper dialog, DialogBtn button) {
		// Actions: 1 dismisses; 2 dismisses and exits; 3 dismisses and opens the URL; 4 dismisses,
		// clears cached login params and sends event 15; 5 opens the URL and leaves the dialog
		// showing. Any other action does nothing. A null button only dismisses the dialog.
		if (button != null) {
			switch (button.action) {
				case 1:
					dialog.dismiss();
					break;

				case 2:
					dialog.dismiss();
					exitApp();
					break;

				case 5:
					TaskUtils.openUrl(button.url);
					break;

				case 3:
					dialog.dismiss();
					TaskUtils.openUrl(button.url);
					break;

				case 4:
					dialog.dismiss();
					LoginParamsCache.getInstance().clear();
					EventCenter.getInstance().sendEvent(15);
					break;
			}
		} else if(dialog!=null){
			dialog.dismiss();
		}
	}

	public void setCheckMemory(boolean checkMemory) {
		this.checkMemory = checkMemory;
	}

	public void setStatusBarColor(int bgColor) {
		XStatusBar.setColor(this, bgColor, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int androidSdkVersion = Build.VERSION.SDK_INT;
		// 系统版本低于 Android 9 时提示并退出
		if (androidSdkVersion < Build.VERSION_CODES.P) {
			// onResume runs again after the dialog or other screens, so an existing visible dialog
			// is kept instead of stacking a new one.
			if (versionDialog != null && versionDialog.isShowing()) {
				return;
			}
			versionDialog = new TwoButtonDialog(this);
			versionDialog.setButtonMode(1);
			versionDialog.setListener(new DialogListener() {
				@Override
				public void onPrimaryClick() {
					versionDialog.cancel();
					BaseActivity.this.exitApp();
				}
			});
			versionDialog.setTitle("温馨提示");
			versionDialog.setMessage("当前手机系统版本过低，无法正常运行应用。请尝试升级手机系统至最新版后再打开应用");
			versionDialog.setMessageGravity("left");
			versionDialog.setSingleButtonText("退出应用");
			versionDialog.setCancelable(false);
			versionDialog.setCanceledOnTouchOutside(false);
			versionDialog.show();
		}
		// Below Android 9 the method stops before Umeng resume and the share-result check.
		if (androidSdkVersion < Build.VERSION_CODES.P) {
			return;
		}
		MobclickAgent.onResume(this);
		if (shareHandler != null) {
			// Lets the share handler pick up a result when the user returns from sharing.
			shareHandler.checkShareResult();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Left confirms and starts discardTask; right only dismisses.
	 */
	public void showDiscardConfirm(final String taskId, final String forAppTaskType) {
		final DialogHelper dialog = new DialogHelper(this);
		dialog.create(2, new DialogCallback() {
			@Override
			public void onRightClick() {
				dialog.dismiss();
			}

			@Override
			public void onLeftClick() {
				dialog.dismiss();
				discardTask(taskId, forAppTaskType);
			}
		});
		dialog.showDiscard(false, false);
		dialog.show();
	}

	public void showLoadingView(boolean cancelable, boolean cancelDown) {
		if (statusHelper != null) {
			statusHelper.show(cancelable, cancelDown);
		}
	}

	/**
	 * api is the key that hideNetLoadingForRequest later uses to hide the overlay for this request.
	 */
	public void showNetLoading(String api, int mode) {
		loadingHelper.show(api, mode);
	}

	public void showNetLoadingWithoutAnim() {
		loadingHelper.showWithoutAnim();
	}

	public void hideNetLoading() {
		loadingHelper.hide();
	}

	public void hideNetLoadingForRequest(String api) {
		loadingHelper.hideForRequest(api);
	}

	public void logHttpError(String apiPath, String errorResult, int errType) {
		Map<String, String> params = new HashMap<>();
		params.put("api", apiPath);
		// The time is sent in whole seconds: 12345678 ms becomes 12345. A null callback means the
		// response is not handled.
		long timeStamp = System.currentTimeMillis() / 1000;
		params.put("time", timeStamp + "");
		params.put("errorResult", errorResult);
		params.put("type", errType + "");
		HttpUtil.post(ApiConfig.baseUrl + "/android/logHttpDataErr", params, null);
	}

}
