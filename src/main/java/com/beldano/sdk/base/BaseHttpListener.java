package com.beldano.sdk.base;

import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ToastUtil;

import app.http.ApiError;
import app.reward.BusyGuard;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives the answer of one server request on the main thread. Subclasses override onNext and,
 * when they need to, onFail; the defaults close the progress dialog and report failures.
 */
public class BaseHttpListener<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
        // ApiCall runs the request to its end; there is nothing to dispose of.
    }

    @Override
    public void onNext(T result) {
        ProgressDialogUtil.getInstance().close();
    }

    public void onFail(ApiError error) {
        ProgressDialogUtil.getInstance().close();
        handleFail(error, true);
    }

    /**
     * 401 means the token is no longer valid and sends the user back to login; any other failure
     * shows its message when showToast is set.
     */
    public void handleFail(ApiError error, boolean showToast) {
        LogTool.e("请求失败 code:" + error.getType() + " msg:" + error.getMessage());
        if (error.getType() == 401) {
            BusyGuard.kickToLogin();
            return;
        }
        if (showToast && !Kits.Empty.check(error.getMessage())) {
            ToastUtil.toast(error.getMessage());
        }
    }

    @Override
    public void onError(Throwable error) {
        onFail(error instanceof ApiError ? (ApiError) error : new ApiError(-1, String.valueOf(error.getMessage())));
    }

    @Override
    public void onComplete() {
        // A request answers with one value, which onNext has already handled.
    }
}
