/*
 * Sends every request as a POST to the configured server address plus the given path, through one
 * shared client whose single worker thread runs requests one after another.
 */
package com.priletor.remind.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.priletor.remind.AppConfig;

import java.util.concurrent.Executors;

/*
* 网络请求：服务器地址 + 接口路径
* */
public class HttpUtil {

    /**
     * AppTestBase reads this field by name through reflection to wait for queued requests, so
     * renaming it breaks the tests.
     */
    private static AsyncHttpClient mClient = new AsyncHttpClient();

    static {
        //所有请求共用一个HttpContext，并发时会取到别的请求已释放的连接，所以逐个发送
        mClient.setThreadPool(Executors.newSingleThreadExecutor());
    }

    //参数（含userId、passWord）放在POST请求体里，不进地址，代理和服务器日志里看不到密码
    public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        // ServerAddress is read on each call, so a change to it takes effect from the next
        // request.
        mClient.post(AppConfig.ServerAddress + path, params, handler);
    }
}
