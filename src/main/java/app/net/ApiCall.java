/*
 * Sends a form-encoded POST, reads the whole body as UTF-8 and turns it into the bean class when
 * the JSON field code is 200. subscribe runs execute on the runOn executor and then hands the
 * outcome to deliverOn, each falling back to the calling thread when unset, so subscribeOn and
 * observeOn only take effect when called before subscribe. Every failure, whether HTTP status,
 * I/O, parsing or server code, reaches the listener as one ApiError. Nothing is cached: each
 * subscribe call sends the request again.
 */
package app.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.base.BaseHttpListener;
import com.beldano.sdk.util.HttpUtil;
import com.beldano.sdk.util.LogTool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import app.http.ApiError;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.util.EmissionHelper;

/**
 * One server request: a form POST whose JSON answer is parsed into the bean class.
 * subscribeOn sets where the request runs, observeOn where the listener is called;
 * subscribe(listener) starts it.
 */
public class ApiCall<T> {

    private final String url;
    private final Map<String, String> params;
    private final Class<T> beanClass;
    private Executor runOn;
    private Executor deliverOn;

    public ApiCall(String url, Map<String, String> params, Class<T> beanClass) {
        this.url = url;
        this.params = params;
        this.beanClass = beanClass;
    }

    public ApiCall<T> subscribeOn(Executor executor) {
        runOn = executor;
        return this;
    }

    public ApiCall<T> observeOn(Executor executor) {
        deliverOn = executor;
        return this;
    }

    /**
     * Sends the request. code 200 → onNext then onComplete; otherwise onError(ApiError), which
     * BaseHttpListener hands to onFail.
     */
    public void subscribe(BaseHttpListener<T> listener) {
        // Without an executor, Runnable::run runs the task at once on the current thread, so an
        // unset runOn makes subscribe block until the request ends.
        Executor run = runOn != null ? runOn : Runnable::run;
        Executor deliver = deliverOn != null ? deliverOn : Runnable::run;
        // A new counter and error holder per call, passed to every EmissionHelper call below, so
        // separate subscribe calls share no state.
        AtomicInteger wip = new AtomicInteger();
        AtomicThrowable errors = new AtomicThrowable();
        run.execute(() -> {
            T bean = null;
            ApiError error = null;
            try {
                // execute turns every failure it catches into ApiError, so only that type is
                // caught here.
                bean = execute();
            } catch (ApiError e) {
                error = e;
            }
            // Final copies, because the lambda below can only capture variables that are not
            // reassigned, and bean and error are.
            final T result = bean;
            final ApiError failure = error;
            deliver.execute(() -> {
                // A failure sends only onError; a success sends onNext and then onComplete, in
                // that order.
                if (failure != null) {
                    EmissionHelper.emitError(listener, failure, wip, errors);
                } else {
                    EmissionHelper.emitNext(listener, result, wip, errors);
                    EmissionHelper.emitComplete(listener, wip, errors);
                }
            });
        });
    }

    /**
     * Runs the request on the calling thread.
     */
    private T execute() {
        HttpURLConnection conn = null;
        String text;
        try {
            conn = HttpUtil.post(url, "application/x-www-form-urlencoded", null, HttpUtil.getEncodedParamStr(params));
            int status = conn.getResponseCode();
            // A non-200 HTTP status fails before the body is read, with type -1; for example 500
            // gives "HTTP 500".
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ApiError(-1, "HTTP " + status);
            }
            // The stream is closed by try-with-resources; reading goes in 4096-byte chunks until
            // read returns -1.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                // Decoding waits until all bytes are in, so a multi-byte character split across
                // two chunks still decodes correctly.
                text = buf.toString("UTF-8");
            }
        } catch (ApiError e) {
            LogTool.e("请求失败：" + url + " " + e.getMessage());
            throw e;
        } catch (Exception e) {
            LogTool.e("请求失败：" + url + " " + e);
            // Some exceptions have no message, so toString is used then to keep the ApiError text
            // non-null.
            throw new ApiError(-1, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            // Runs on every path, success or failure.
            if (conn != null) conn.disconnect();
        }
        LogTool.d("请求：" + url + " 返回：" + text);
        JSONObject json;
        try {
            json = JSON.parseObject(text);
        } catch (RuntimeException e) {
            throw new ApiError(-1, "bad response: " + e.getMessage());
        }
        // An empty body parses to null, which is reported as its own error.
        if (json == null) {
            throw new ApiError(-1, "empty response");
        }
        // getIntValue gives 0 when code is missing, so such a reply fails with type 0.
        int code = json.getIntValue("code");
        if (code != 200) {
            // The server's code becomes the error type, for example 401, with msg as the message,
            // which may be null.
            throw new ApiError(code, json.getString("msg"));
        }
        try {
            // The whole JSON object is mapped onto the bean, so the bean class must match the
            // top-level fields.
            return json.toJavaObject(beanClass);
        } catch (RuntimeException e) {
            throw new ApiError(-1, "bad response: " + e.getMessage());
        }
    }
}
