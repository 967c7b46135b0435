/*
 * Robolectric shadows for the Alipay and WeChat SDK calls, applied through @Config in the tests
 * that want a successful payment. Each shadow first posts a form-encoded notice to the app's
 * server with a blocking request, then returns the success answer. A refused notice or an I/O
 * error throws, so the test fails at the payment step.
 */
package com.solrevo.mua.store;

import com.alipay.sdk.app.PayTask;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Test-only billing: the payment stand-ins set to paid. Like a real provider, each answers the app
 * "paid" and sends the app's server (the stand-in) its payment notice, which marks the order paid.
 */
public final class PaidBilling {

    /**
     * isInAndroidSdk is false because PayTask comes from the Alipay library, not from the Android
     * SDK.
     */
    @Implements(value = PayTask.class, isInAndroidSdk = false)
    public static class Alipay {
        @Implementation
        protected String pay(String orderInfo) {
            // The regex keeps only the quoted value of out_trade_no: for
            // a="1"&out_trade_no="o42"&b="2" it gives o42. If there is no match, replaceAll
            // returns the whole string unchanged.
            String orderId = orderInfo.replaceAll(".*out_trade_no=\"([^\"]*)\".*", "$1");
            notice("api/orders/notify/alipay", "out_trade_no=" + orderId + "&trade_status=TRADE_SUCCESS");
            // The original order string is wrapped in an Alipay-style result with resultStatus
            // 9000 and success="true".
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
    }

    @Implements(value = WXAPIFactory.class, isInAndroidSdk = false)
    public static class WeChat {
        @Implementation
        protected static int payAnswer(PayReq req) {
            // The transaction id is "4200" followed by the request's nonce, which is why the
            // WeChat test checks for that prefix.
            notice("api/orders/notify/wx", "prepay_id=" + req.prepayId + "&result_code=SUCCESS&transaction_id=4200" + req.nonceStr);
            return 0;
        }
    }

    /**
     * The call is synchronous, so the server has marked the order paid before the shadow returns
     * its answer.
     */
    private static void notice(String path, String form) {
        Request request = new Request.Builder()
                .url(AsyncHttpUtil.URL + path)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form))
                .build();
        try {
            if (!new OkHttpClient().newCall(request).execute().isSuccessful()) {
                throw new IllegalStateException("payment notice refused: " + path);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
