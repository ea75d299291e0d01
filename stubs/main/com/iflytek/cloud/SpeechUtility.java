/*
 * Stand-in for the iFlytek speech SDK's SpeechUtility, outside code that no registry serves. It has
 * only the members the app calls: the one instance, and no speech service installed on this machine.
 */
package com.iflytek.cloud;

public class SpeechUtility {
    private static final SpeechUtility utility = new SpeechUtility();

    public static SpeechUtility getUtility() {
        return utility;
    }

    public boolean checkServiceInstalled() {
        return false;
    }
}
