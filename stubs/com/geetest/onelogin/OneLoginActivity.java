// Stand-in for the one-tap sign-in SDK's sign-in page: number, login button, privacy box and the app's registered views.
package com.geetest.onelogin;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.geetest.onelogin.view.GTContainerWithLifecycle;
import com.geetest.onelogin.view.GTGifView;
import com.geetest.onelogin.view.GTVideoView;
import com.geetest.onelogin.view.LoadingImageView;

import java.util.Locale;

public class OneLoginActivity extends Activity {
    private OneLoginThemeConfig config;
    private AbstractOneLoginListener listener;
    private CheckBox checkBox;
    private boolean loginPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneLoginHelper helper = OneLoginHelper.with();
        config = helper.themeConfig;
        listener = helper.listener;
        if (config == null || listener == null) {
            finish();
            return;
        }
        helper.page = this;
        listener.onAuthActivityCreate(this);
        if (isFinishing()) {
            return;
        }
        FrameLayout frame = new FrameLayout(this);
        GTContainerWithLifecycle container = hidden(frame, new GTContainerWithLifecycle(this));
        GTGifView gif = hidden(frame, new GTGifView(this));
        GTVideoView video = hidden(frame, new GTVideoView(this));
        RelativeLayout root = add(frame, new RelativeLayout(this));
        root.setBackgroundResource(drawable(config.bgImgPath));
        LinearLayout column = add(root, new LinearLayout(this));
        column.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout nav = add(column, new RelativeLayout(this));
        ImageView navReturn = add(nav, new ImageView(this));
        navReturn.setImageResource(drawable(config.navReturnImgPath));
        navReturn.setOnClickListener(v -> onReturn("-20302", config.blockReturnBtn));
        TextView title = add(nav, new TextView(this));
        title.setText(config.navText);
        ImageView logo = add(column, new ImageView(this));
        TextView number = add(column, new TextView(this));
        // The masked number shown here is made from a hash of the package name and the device
        // fingerprint, whereas the one-tap sign-in SDK shows the masked number the carrier
        // returned; for example, n = 1234567 gives n % 100 = 67 and n / 100 % 10000 = 2345, shown
        // as 167****2345.
        int n = Math.abs((getPackageName() + Build.FINGERPRINT).hashCode());
        number.setText(String.format(Locale.US, "1%02d****%04d", n % 100, n / 100 % 10000));
        TextView slogan = add(column, new TextView(this));
        slogan.setText("认证服务由运营商提供");
        RelativeLayout body = add(column, new RelativeLayout(this));
        RelativeLayout authBtnLayout = add(body, new RelativeLayout(this));
        authBtnLayout.setBackgroundResource(drawable(config.logBtnImgPath));
        authBtnLayout.setOnClickListener(v -> onLoginClick());
        TextView loginText = add(authBtnLayout, new TextView(this));
        loginText.setText(config.logBtnText);
        LoadingImageView loading = hidden(authBtnLayout, new LoadingImageView(this));
        RelativeLayout switchLayout = hidden(column, new RelativeLayout(this));
        TextView switchText = add(switchLayout, new TextView(this));
        ImageView switchImage = add(switchLayout, new ImageView(this));
        RelativeLayout privacy = add(column, new RelativeLayout(this));
        LinearLayout privacyRow = add(privacy, new LinearLayout(this));
        checkBox = add(privacyRow, new CheckBox(this));
        checkBox.setChecked(config.privacyChecked);
        TextView clauses = add(privacyRow, new TextView(this));
        clauses.setText(clauseText());
        clauses.setMovementMethod(LinkMovementMethod.getInstance());
        for (AuthRegisterViewConfig registered : helper.registerViews.values()) {
            View view = registered.getView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            root.addView(view);
        }
        setContentView(frame);
        listener.onAuthActivityViewInit(number, slogan, switchText, loginText, title, clauses, checkBox, root, nav, body,
                privacy, column, authBtnLayout, switchLayout, navReturn, logo, loading, gif, container, video,
                switchImage, frame);
    }

    boolean isPrivacyChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    private void onLoginClick() {
        if (loginPressed && !config.authBtnMultipleClick) {
            return;
        }
        if (!checkBox.isChecked()) {
            if (config.authListener != null) {
                config.authListener.onOLAuthListener(this, agreed -> {
                    if (agreed) {
                        checkBox.setChecked(true);
                        login();
                    }
                });
            } else if (config.privacyToastShown) {
                Toast.makeText(this, config.privacyToastText, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        login();
    }

    private void login() {
        loginPressed = true;
        listener.onLoginButtonClick();
        // Login here reports a token at once, with no network request, unlike the SDK, which gets
        // the token from the carrier before it calls onResult.
        listener.onResult(OneLoginHelper.with().tokenResult());
    }

    /** A blocked return is only reported; otherwise the page closes too. */
    private void onReturn(String errorCode, boolean blocked) {
        listener.onResult(OneLoginHelper.result(500, "errorCode", errorCode));
        if (!blocked) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onReturn("-20301", config.blockReturnKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (OneLoginHelper.with().page == this) {
            OneLoginHelper.with().page = null;
        }
    }

    private CharSequence clauseText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        String[] c = config.privacyClauses;
        for (int i = 0; i + 3 < c.length; i += 4) {
            text.append(c[i]);
            if (!c[i + 1].isEmpty()) {
                final String name = c[i + 1], url = c[i + 2];
                int start = text.length();
                text.append(config.privacyFrenchQuotes ? "《" + name + "》" : name);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onPrivacyClick(name, url);
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.append(c[i + 3]);
        }
        return text;
    }

    private int drawable(String name) {
        return name == null || name.isEmpty() ? 0 : getResources().getIdentifier(name, "drawable", getPackageName());
    }

    private <T extends View> T add(ViewGroup parent, T view) {
        parent.addView(view);
        return view;
    }

    private <T extends View> T hidden(ViewGroup parent, T view) {
        view.setVisibility(View.GONE);
        return add(parent, view);
    }
}
