package com.priletor.remind.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.priletor.remind.AppConfig;

/*
* 网络请求：服务器地址 + 接口路径
* */
public class HttpUtil {

    private static AsyncHttpClient mClient = new AsyncHttpClient();

    public static void get(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        mClient.get(AppConfig.ServerAddress + path, params, handler);
    }
}
