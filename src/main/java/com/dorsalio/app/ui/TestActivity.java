/*
 * Launch gate. A copy opened inside an existing task closes at once. On Android 9 (API 28) and
 * newer it goes straight to MainActivityNew with a zoom-in transition and finishes. On older
 * versions it stays open and shows an exit-only notice.
 */
package com.dorsalio.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.dorsalio.app.three.R;
import com.dorsalio.app.ui.dialog.DialogCallback;
import com.dorsalio.app.ui.dialog.DialogHelper;
import com.dorsalio.app.ui.home.MainActivityNew;

public class TestActivity extends Activity  {
    DialogHelper dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TestActivity","onCreate:"+System.currentTimeMillis());
        // When the activity is not the root of its task, it closes before reaching goToMain, so no
        // further main screen is started.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        //只有小于28不支持所以要弹框退出
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
            return;
        }
        goToMain();

    }


    private void goToMain() {
        startActivity(new Intent(this, MainActivityNew.class));
        // The transition is set right after startActivity and before finish so that it applies to
        // this switch of screens.
        overridePendingTransition(R.anim.activity_zoom_in, 0);
        finish();
    }



    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
            // onResume runs again on each return to the screen, so this guard stops a second
            // dialog from stacking on the first.
            if (dialog!=null && dialog.isShowing()){
                return;
            }
            dialog = new DialogHelper(TestActivity.this);
            dialog.create(1, new DialogCallback() {
                @Override
                public void onButtonClick() {
                    super.onButtonClick();
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setTitle("温馨提示");
            dialog.setContentText("当前手机系统版本过低，无法正常运行应用。请尝试升级手机系统至最新版后再打开应用");
            dialog.setContentGravity(Gravity.LEFT);
            dialog.setButtonText("退出应用");
            // Neither back nor an outside tap closes the dialog; only its button does, and that
            // button finishes the activity.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
