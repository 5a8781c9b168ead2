/*
 * Shows the page at url in a web view with a title and a confirm button. setData must supply
 * activity, title, url and listener before show, because setupViews uses them when the window
 * attaches. createContentView sizes the page area in dp with a 0.72 width-to-height ratio and
 * hands the matching width fraction to BaseDialog. Confirm cancels the dialog and then calls
 * onPrimaryClick, while the back key never closes it.
 */
package com.dorsalio.app.ui.dialog.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.core.util.DensityUtils;

import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.base.BaseActivity;
import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.dialog.base.BaseDialog;
import com.dorsalio.app.ui.dialog.base.DialogListener;
import com.dorsalio.app.ui.webview.ViewWeb;

public class ProtocolDialog extends BaseDialog<ProtocolDialog> {

    private DialogListener listener;
    private BaseActivity activity;
    private boolean cancelable;
    private TextView titleView;
    private TextView confirmButton;
    private String buttonText;
    private String title;
    private String url;
    private ViewWeb webView;

    private int screenHeightDp() {
        return DensityUtils.px2dp(AppConfig.screenHeight);
    }

    private int screenWidthDp() {
        return DensityUtils.px2dp(context.getResources().getDisplayMetrics().widthPixels);
    }

    private void onConfirmClick(View view) {
        cancel();
        if (listener != null) {
            listener.onPrimaryClick();
        }
    }


    public ProtocolDialog(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        // Example: a 360 dp wide screen gives width 259 and height 359; with a 640 dp screen
        // height there is no cap, so the page area is 359 dp and its parent 419 dp including the
        // 60 dp reserve. A 1200 dp wide screen caps width at 750, giving ratio 0.625.
        int width = (int) (screenWidthDp() * 0.72f);
        int reservedHeight = 60;
        float ratio = 0.72f;

        // 相对宽度处理
        if (width > 750) {
            width = 750;
            ratio = 750f / screenWidthDp();
        }

        // 相对高度处理
        int height = (int) (width / 0.72f);
        // When the page would overflow the screen height, height becomes the screen height, width
        // follows as 0.72 of it, and the reserve is dropped; a 640 by 360 dp screen gives ratio
        // 259/640.
        if (height > screenHeightDp()) {
            height = screenHeightDp();
            ratio = (int) (0.72f * height) * 1f / screenWidthDp();
            reservedHeight = 0;
        }
        setWidthRatio(ratio);

        View view = View.inflate(context, R.layout.dialog_onelogin_protocol, null);

        titleView = view.findViewById(R.id.title);
        confirmButton = view.findViewById(R.id.dialog_btn);
        webView = view.findViewById(R.id.viewweb);
        webView.setIsInDialog();

        RelativeLayout protocolParent = view.findViewById(R.id.protocolParent);
        LinearLayout protocolLayout = view.findViewById(R.id.protocolLL);
        protocolParent.getLayoutParams().height = DensityUtils.dp2px(reservedHeight + height);
        protocolLayout.getLayoutParams().height = DensityUtils.dp2px(height);

        return view;
    }

    @Override
    public void setupViews() {
        if (!TextUtils.isEmpty(buttonText)) {
            confirmButton.setText(buttonText);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        confirmButton.setOnClickListener(view -> onConfirmClick(view));
        webView.loadUrl(activity, url, 1);
    }

    public void setData(BaseActivity activity, String title, String url, DialogListener listener) {
        this.activity = activity;
        this.title = title;
        this.url = url;
        this.listener = listener;
    }


    /**
     * With no super call, back never dismisses; when cancelable it only steps the web view back,
     * and only while the web view reports no error.
     */
    @Override
    public void onBackPressed() {
        if (cancelable) {
            if (webView != null && webView.hasNoError()) {
                webView.goBackIfPossible();
            }
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }
}
