package com.alnora.hbwds.tts;

/**
 * One clip of a narration: a path, the part to play in ms (-1 for the whole clip), and the type
 * (0 a MediaPlayer clip, otherwise the body played by RingPlayer).
 */
public class VoiceUnit {
    private String path = "";
    private int startTime = -1;
    private int endTime = -1;
    private int type = 0;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
