/*
 * Shows a consent dialog that cannot be dismissed, unless the consent flag is already saved in
 * preferences. The message is rendered as HTML with clickable links. The positive button saves the
 * flag and reports agreement through the callback. The negative button finishes the activity and
 * never calls back.
 */
package com.dorsalio.app.agreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.dorsalio.app.config.AppConstants;

import lib.common.core.util.PrefsStore;

/**
 * The user agreement on first run. Agreeing is stored, so later starts pass through at once
 * (they call show with an empty title and message); refusing closes the app.
 */
public class AgreementDialog {
    private final Activity activity;

    public interface AgreementCallback {
        void onAgree(boolean agreed);
    }

    public AgreementDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String title, String message, final AgreementCallback callback) {
        // When the flag is stored, the callback fires at once on the caller's thread, and title
        // and message are ignored.
        if (PrefsStore.getInstance().getBoolean(AppConstants.KEY_AGREEMENT_AGREED, false)) {
            callback.onAgree(true);
            return;
        }
        TextView content = new TextView(activity);
        // The padding is 20 dp converted to pixels, for example 60 px at density 3. The top
        // padding is half that and the bottom padding is zero.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, 0);
        // A null or empty message shows blank text rather than going through the HTML parser.
        content.setText(TextUtils.isEmpty(message) ? "" : Html.fromHtml(message));
        // Without LinkMovementMethod, links in the HTML would show but not respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(content)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    // The flag is saved before the callback runs, so every later start skips the
                    // dialog even if the callback fails.
                    PrefsStore.getInstance().putBoolean(AppConstants.KEY_AGREEMENT_AGREED, true);
                    callback.onAgree(true);
                })
                .setNegativeButton("不同意", (dialog, which) -> activity.finish())
                .show();
    }
}
