/*
 * Fetches url through DownloadFile and returns the body as a string.
 */
package com.alnora.hbwds.forshare;

import com.alnora.hbwds.tts.DownloadFile;

public class ShareClient {

    public static String getbackdata(String url) {
        return new DownloadFile(url).downloadAsString();
    }
}
