/*
 * Turns a raw JSON response string into a typed object and hands it to onSuccess, or reports
 * failure through onError. onResponse parses with Gson using, in order of priority, an explicit
 * Type, then a Class, then the type argument of the concrete subclass. A parsed BaseResponse with
 * a nonzero ret becomes an ApiException. Every failure path goes through handleException, which
 * maps the exception class to a fixed error code and message. Exceptions thrown from inside
 * onSuccess are rethrown rather than reported as errors.
 */
package com.melsadex.join.homed.listener.api;

import android.text.TextUtils;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.protocol.a7.LogcatUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * API回调封装
 */
public abstract class IPanelApiCallback<T> implements JSONApiHelper.AbsStringCallback {

    /**
     * Set only by the Class constructor, and consulted only when type is null.
     */
    private Class<T> clazz;
    /**
     * Takes priority over clazz in parseData, so generic targets such as parameterised lists can
     * be described.
     */
    private Type type;

    /**
     * With this constructor parseData reads T from the generic superclass, so the subclass must
     * supply a concrete type argument; otherwise the ParameterizedType cast throws and onError
     * receives code -10004.
     */
    public IPanelApiCallback() {
    }

    public IPanelApiCallback(Type type) {
        this.type = type;
    }

    public IPanelApiCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Does nothing; only the three-argument overload processes responses.
     */
    @Override
    @Deprecated
    public void onResponse(String response) {

    }

    @Override
    public void onResponse(String response, boolean isCacheData, Throwable error) {
        // A null or empty body counts as failure; if error is also null, handleException takes the
        // unknown branch (-10004) and onError receives a null Throwable.
        if (TextUtils.isEmpty(response)) {
            handleException(error);
            return;
        }

        // Set just before onSuccess is called, so exceptions from subscriber code escape instead
        // of producing an onError after a success.
        boolean inSuccess = false;
        try {
            // 解析数据
            T t;
            t = parseData(response);
            if (t == null) {
                log("data is null");
                // A plain Throwable does not match the JSON branches, so this case reaches onError
                // as code -10004 with the unknown-error text.
                handleException(new Throwable("数据解析异常"));
            } else if (t instanceof BaseResponse) {
                log("is BaseResponse");
                // 以下为正常return code时的回调
                if (((BaseResponse) t).ret == 0) {
                    log("return code is 0");
                    inSuccess = true;
                    onSuccess(t);
                } else {
                    log("api return code error");
                    handleException(new ApiException(((BaseResponse) t).ret, ((BaseResponse) t).ret_msg));
                }
            } else {
                log("is not BaseResponse");
                inSuccess = true;
                onSuccess(t);
            }

        } catch (Exception e) {
            if (inSuccess) {
                // Checked exceptions are wrapped because onResponse declares none.
                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
            handleException(e);
        }
    }

    private T parseData(String response) throws JsonSyntaxException {
        T t;
        Gson gson = new Gson();
        if (type != null) {
            t = gson.fromJson(response, type);
        } else if (clazz != null) {
            t = gson.fromJson(response, clazz);
        } else {
            // getClass() is the runtime subclass, so this only works when that subclass directly
            // fixes T.
            Type genType = getClass().getGenericSuperclass();
            Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            t = gson.fromJson(response, type);
        }
        return t;
    }

    private void handleException(Throwable e) {
        String error;
        int errorCode;
        // The stack trace and message are printed only in debug builds and only for non-null
        // errors.
        if (LogcatUtils.DEBUG && e != null) {
            e.printStackTrace();
            log(e.getMessage());
        }

        // ConnectException is a SocketException, so this branch must come before the
        // SocketException check or connection failures would get -10002.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            // 网络连接失败
            error = "网络连接失败";
            errorCode = -10000;
        } else if (e instanceof SocketTimeoutException) {
            // 网络请求超时
            error = "网络请求超时";
            errorCode = -10001;
        } else if (e instanceof SocketException) {
            // 网络请求异常
            error = "网络请求异常";
            errorCode = -10002;
        } else if (e instanceof JsonSyntaxException || e instanceof MalformedJsonException) {
            // 数据解析异常
            error = "数据解析异常";
            errorCode = -10003;
        } else if (e instanceof ApiException) {
            // api返回错误
            error = "数据返回异常";
            // Server codes pass through as-is, unlike the local negative codes -10000 to -10004.
            errorCode = ((ApiException) e).getErrorCode();
        } else {
            // 未知错误
            error = "未知错误";
            errorCode = -10004;
        }
        onError(e, errorCode, error);
    }

    private void log(String msg) {
        LogcatUtils.splitAndLog("IPanelApiCallback", msg);
    }

    /**
     * api调用成功回调
     */
    public abstract void onSuccess(T t);


    /**
     * api调用失败回调
     */
    public abstract void onError(Throwable e, int errorCode, String error);


}
