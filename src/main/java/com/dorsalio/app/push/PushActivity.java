/*
 * Handles a push tap. It reads the "extra" query value from the launching URI, then either
 * forwards it as event 16 to the running app or starts the main screen carrying it, and it closes
 * itself in both cases.
 */
package com.dorsalio.app.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import lib.common.core.event.EventCenter;
import app.util.LogUtil;

import com.dorsalio.app.config.AppConfig;
import com.dorsalio.app.ui.home.MainActivityNew;

public class PushActivity extends Activity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogUtil.log("tag", "PushActivity onCreate()");
    handleIntentExtra();
  }

  private void handleIntentExtra() {
    Uri uri = getIntent().getData();
    // With no URI the value is empty. A URI without the parameter gives null, which the
    // TextUtils.isEmpty checks below treat as empty.
    String extra = uri != null ? uri.getQueryParameter("extra") : "";
    LogUtil.log("PushActivity", "extra==" + extra);
    if (AppConfig.isAppRunning) {
      if (!TextUtils.isEmpty(extra)) {
        EventCenter.getInstance().sendEvent(16, 0, 0, extra);
      }

    } else {
      Intent intent = new Intent(this, MainActivityNew.class);
      if (!TextUtils.isEmpty(extra)){
        intent.putExtra("pushExtra", extra);
      }else{
        // The "emptyData" marker is put in place of a missing value, so "pushExtra" is present on
        // every launch from here.
        intent.putExtra("pushExtra", "emptyData");
      }

      LogUtil.log("tag","PushActivity extra:" + extra);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
    }
    finish();
  }
}
