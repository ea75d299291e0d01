package com.alnora.hbwds.data;

/**
 * A place of the tour. Tour types: 0 city, 1 spot, 2 scene.
 */
public interface ITourData {
    int getTourId();

    int getParentId();

    int getTourType();

    String getTourName();

    double getTourLat();

    double getTourLng();

    String getAudioUrl();

    /**
     * The local path of the audio, whether it is downloaded yet or not.
     */
    String getAudioPath_only();
}
