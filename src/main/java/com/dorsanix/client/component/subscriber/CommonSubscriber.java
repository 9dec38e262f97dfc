/*
 * An Observer base that turns every failure into an ApiException for one overridable error hook.
 * Subclasses supply onNext and may override onError(ApiException), whose default only logs.
 */
package com.dorsanix.client.component.subscriber;

import android.content.Context;
import android.util.Log;

import com.dorsanix.client.component.exception.ApiException;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer of an API request: any failure reaches onError(ApiException) with a message for the user.
 */
public abstract class CommonSubscriber<T> implements Observer<T> {

    public CommonSubscriber(Context context) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        // An ApiException passes through as it is. An HTTP error keeps its status code, so 503
        // gives code 503 and the busy message ending in (503). An IOException gets code -1, and
        // anything else gets -2 with its own message.
        if (e instanceof ApiException) {
            onError((ApiException) e);
        } else if (e instanceof HttpException) {
            onError(new ApiException(((HttpException) e).code(), "服务器繁忙,请稍后再试(" + ((HttpException) e).code() + ")"));
        } else if (e instanceof IOException) {
            onError(new ApiException(-1, "网络连接失败,请检查网络"));
        } else {
            onError(new ApiException(-2, "数据异常:" + e.getMessage()));
        }
    }

    protected void onError(ApiException e) {
        Log.e("CommonSubscriber", "request failed: " + e.code + " " + e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
