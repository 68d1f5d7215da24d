/*
 * Shares one lazily built NetworkRequester and a static OkHttpClient. getClient returns null until
 * setClient has stored one, and both accessors lock the class.
 */
package com.lemon.faceu.common.network;

import android.support.annotation.NonNull;

import okhttp3.OkHttpClient;

public class NetworkManager {
    private static volatile OkHttpClient client;

    static NetworkRequester instance;
    public static NetworkRequester getInstance(){
        if(instance == null){
            synchronized (NetworkManager.class){
                if(instance == null){
                    // Double-checked locking lets only the first caller build the
                    // DefaultNetworkRequester; every later call returns that same object.
                    instance = new DefaultNetworkRequester();
                }
            }
        }
        return instance;
    }

    public synchronized static void setClient(@NonNull OkHttpClient newClient) {
        client = newClient;
    }

    public synchronized static OkHttpClient getClient() {
        return client;
    }
}
