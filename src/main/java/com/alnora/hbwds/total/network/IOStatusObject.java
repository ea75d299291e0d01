/*
 * Carries one download's outcome to its ServerConnectionReturn listener: the status, the raw text
 * and the voice data. Status stays 0 until setStatus is called.
 */
package com.alnora.hbwds.total.network;

import com.alnora.hbwds.tts.VoiceDataReturn;

/**
 * The result of a download: 111 done, 222 failed.
 */
public class IOStatusObject {
    private int status = 0;
    private String raw = "";
    /**
     * Null until set; MyApp reads it only for status 111.
     */
    private VoiceDataReturn voiceDataReturn;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public VoiceDataReturn getVoiceDataReturn() {
        return voiceDataReturn;
    }

    public void setVoiceDataReturn(VoiceDataReturn voiceDataReturn) {
        this.voiceDataReturn = voiceDataReturn;
    }
}
