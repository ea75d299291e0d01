package com.alnora.hbwds.service;

import android.content.Context;

import com.alnora.hbwds.MyApp;

public class NetWorkTools {

    /**
     * The server's base URL, ending with "/"; the setting "digest_url" points it elsewhere.
     */
    public static String getDigestUrl() {
        return MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE)
                .getString("digest_url", "http://localhost:8080/");
    }
}
