// Stand-in for the XG push SDK's XGPushManager: registration answers with a token made from the device; accounts and tags are kept.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    static final List<AccountInfo> accounts = new ArrayList<>();
    static final Set<String> tags = new HashSet<>();

    public enum AccountType {
        UNKNOWN(0);
        private final int value;

        AccountType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class AccountInfo {
        public int accountType;
        public String accountName;

        public AccountInfo(int accountType, String accountName) {
            this.accountType = accountType;
            this.accountName = accountName;
        }
    }

    /**
     * Answers at once with a token hashed from the device, without registering online as XG does.
     */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        String device = Build.FINGERPRINT + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + context.getPackageName();
        String token = UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        callback.onSuccess(token, 0);
    }

    /**
     * The callback is never called here, nor in clearAndAppendTags.
     */
    public static void upsertAccounts(Context context, List<AccountInfo> infos, XGIOperateCallback callback) {
        for (AccountInfo info : infos) {
            accounts.removeIf(a -> a.accountType == info.accountType);
            accounts.add(info);
        }
    }

    public static void clearAndAppendTags(Context context, String operateName, Set<String> newTags, XGIOperateCallback callback) {
        tags.clear();
        tags.addAll(newTags);
    }
}
