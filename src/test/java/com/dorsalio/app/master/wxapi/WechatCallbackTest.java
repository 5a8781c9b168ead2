/*
 * Feeds WXEntryActivity auth responses and records what it posts on EventCenter as event 4, in the
 * form "arg1,arg2,obj". The listener is registered before and removed after each test, so the
 * shared bus never keeps it. answer() builds the response intent, runs the activity, lets the
 * looper idle, notes whether the activity finished, and then destroys it.
 */
package com.dorsalio.app.master.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorsalio.app.AppRun;
import com.dorsalio.app.config.AppConfig;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import lib.common.core.event.EventCenter;
import lib.common.core.event.EventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** WeChat's auth answer through WXEntryActivity, reported on the bus as event 4. */
@RunWith(RobolectricTestRunner.class)
public class WechatCallbackTest {
    private final List<String> heard = new ArrayList<>();
    /**
     * Only event 4 is kept; anything else posted on the bus is ignored.
     */
    private final EventListener listener = (what, arg1, arg2, obj) -> {
        if (what == 4) {
            heard.add(arg1 + "," + arg2 + "," + obj);
        }
    };

    @Before
    public void listen() {
        EventCenter.getInstance().register(listener);
    }

    @After
    public void stop() {
        EventCenter.getInstance().unregister(listener);
    }

    /** WeChat answers the app's WXEntryActivity (in the SDK stand-in's intent form); true when it closed. */
    private boolean answer(int errCode, String state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_resp_type", 1).putExtra("wx_resp_err_code", errCode)
                .putExtra("wx_resp_code", "C0DE").putExtra("wx_resp_state", state);
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        AppRun.idle();
        // Finishing is read before destroy() runs.
        boolean closed = entry.get().isFinishing();
        entry.destroy();
        return closed;
    }

    @Test
    public void matchingAuthAnswerIsReportedAsSuccess() {
        assertTrue(answer(BaseResp.ErrCode.ERR_OK, AppConfig.WX_STATE));
        // A matching success posts arg1 1, arg2 0 and the code extra as obj.
        assertEquals(Arrays.asList("1,0,C0DE"), heard);
    }

    @Test
    public void cancelAndFailureAreReportedAndOtherStatesDropped() {
        assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL, AppConfig.WX_STATE));
        // Cancel is expected as -2,-2 and this code as -3,-4, each with its own message. The two
        // answers with a wrong or null state must still close the activity but post nothing.
        assertTrue(answer(-4, AppConfig.WX_STATE));
        assertTrue(answer(BaseResp.ErrCode.ERR_OK, "other_state"));
        assertTrue(answer(BaseResp.ErrCode.ERR_OK, null));
        assertEquals(Arrays.asList("-2,-2,用户取消授权", "-3,-4,授权失败"), heard);
    }
}
