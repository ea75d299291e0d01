package com.alnora.hbwds.service;

/**
 * The playback state: IDLE_STATE while nothing is narrated.
 */
public class AutoPlayLock {
    public static final int IDLE_STATE = 0;

    private volatile int state = IDLE_STATE;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
