package com.alnora.hbwds.rangeaudio;

import com.alnora.hbwds.data.ITourData;

/**
 * A spot in play range, its distance in metres, and whether it was told.
 */
public class PointTag {
    private ITourData tourData;
    private int distance;
    private boolean played = false;

    public PointTag(ITourData tourData, int distance) {
        this.tourData = tourData;
        this.distance = distance;
    }

    public ITourData getTourData() {
        return tourData;
    }

    public int getDistance() {
        return distance;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }
}
