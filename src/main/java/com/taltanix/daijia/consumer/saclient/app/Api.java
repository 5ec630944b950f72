/*
 * Fetches one order by id away from the main thread and reports the outcome back on the main
 * thread. findOne appends "orderId=" and the id to urlHost and reads the JSON reply on a new
 * thread. It then posts exactly one of the three callbacks through a main-looper Handler, so
 * callers never touch the network or parse on the UI thread.
 */
package com.taltanix.daijia.consumer.saclient.app;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * 网络请求
 */
public class Api {
    private static final Api instance = new Api();

    private Api() {
    }

    public static Api getInstance() {
        return instance;
    }

    /**
     * 返回json的回调, 在主线程执行
     */
    public interface ApiCallbackJson1 {
        void doSuccess(JsonElement data);

        void doError(String message);

        void connErr();
    }

    /**
     * 按订单id查找订单: 后台请求 urlHost + "orderId=" + orderId, success为true时回调data, 否则回调message
     */
    public void findOne(final String urlHost, final long orderId, final ApiCallbackJson1 callback) {
        // Made on the calling thread but bound to the main looper, so callbacks run on the UI
        // thread whichever thread calls findOne.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No separator is added, so urlHost must already end with "?" or "&"; for example
                // "…/find?" and 42 give "…/find?orderId=42". The reader is closed when the block
                // exits.
                try (Reader in = new InputStreamReader(new URL(urlHost + "orderId=" + orderId).openStream(), "UTF-8")) {
                    final JsonObject reply = JsonParser.parseReader(in).getAsJsonObject();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A missing or false "success" is treated as an error, and doError
                            // gets null when the reply has no "message".
                            if (reply.has("success") && reply.get("success").getAsBoolean()) {
                                callback.doSuccess(reply.get("data"));
                            } else {
                                callback.doError(reply.has("message") ? reply.get("message").getAsString() : null);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Network and read failures end up here instead of in doError.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.connErr();
                        }
                    });
                }
            }
        }).start();
    }
}
