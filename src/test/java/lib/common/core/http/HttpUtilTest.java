package lib.common.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorsalio.app.config.ApiConfig;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.net.callback.HttpCallback;
import app.net.request.ApiResponse;
import app.net.request.HttpResult;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilTest {

    private BackendServer server;
    private JSONObject success;
    private ApiResponse failure;
    private HttpResult failed;

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(JSONObject data) {
            success = data;
        }

        @Override
        public void onFailure(ApiResponse response, HttpResult httpResult) {
            failure = response;
            failed = httpResult;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0).start();
        ApiConfig.baseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Map<String, String> task(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("IDTask", id);
        params.put("ForAppTaskType", "1");
        return params;
    }

    private static void await(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void postAnswersOnSuccessWithTheDecodedBody() throws Exception {
        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDetail", task("101"), callback);
        await(() -> success != null || failure != null, 10000);

        assertNull(failure);
        assertEquals("星际小镇", success.getString("AppName"));
        assertEquals(server.baseUrl() + "/files/startown_101.apk", success.getString("UrlDownload"));
    }

    @Test
    public void failureAnswerReachesOnFailureWithItsCodeAndMessage() throws Exception {
        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDetail", task("199"), callback);
        await(() -> success != null || failure != null, 10000);

        assertNull(success);
        assertEquals(1005, failure.getCode());
        assertEquals("任务已被抢光", failure.getMessage());
        assertEquals(2, failure.getDialogData().getJSONArray("btns").length());
    }

    @Test
    public void unreachableServerGivesCode10AndRetryResendsTheSameRequest() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ApiConfig.baseUrl = "http://127.0.0.1:" + port;
        HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDetail", task("102"), callback);
        await(() -> failure != null, 30000);
        assertEquals(10, failure.getCode());

        BackendServer late = new BackendServer(port).start();
        try {
            HttpUtil.retry(failed);
            await(() -> success != null, 10000);
            assertEquals("每日记账", success.getString("AppName"));
            assertEquals(1, late.received("/android/appTaskDetail").size());
            assertEquals("102", late.received("/android/appTaskDetail").get(0).getString("IDTask"));
        } finally {
            late.stop();
        }
    }

    @Test
    public void cancelledRequestAnswersNobody() throws Exception {
        HttpResult result = HttpUtil.post(ApiConfig.baseUrl + "/android/appTaskDetail", task("101"), callback);
        HttpUtil.cancel(result);
        await(() -> success != null || failure != null, 2000);

        assertNull(success);
        assertNull(failure);
    }
}
