/*
 * Plain data holder filled from tour.json by Gson; each field has a getter and none a setter.
 * Audio paths come from the tour id under the audio folder: id 12 gives 12.mp3 for the place and
 * 12_scene.mp3 for a scene's own audio.
 */
package com.alnora.hbwds.data;

import com.alnora.hbwds.happytour.utils.DefinitionAdv;

/**
 * Every item of tour.json; a scene (type 2) adds its own scene audio and its border radius.
 */
public class SceneObject implements ITourData {
    private int tourId;
    private int parentId;
    private int tourType;
    /**
     * Fields missing from the JSON keep these defaults.
     */
    private String tourName = "";
    private double tourLat;
    private double tourLng;
    private int radius;
    private String audioUrl = "";
    private String sceneAudioUrl = "";

    @Override
    public int getTourId() {
        return tourId;
    }

    @Override
    public int getParentId() {
        return parentId;
    }

    @Override
    public int getTourType() {
        return tourType;
    }

    @Override
    public String getTourName() {
        return tourName;
    }

    @Override
    public double getTourLat() {
        return tourLat;
    }

    @Override
    public double getTourLng() {
        return tourLng;
    }

    @Override
    public String getAudioUrl() {
        return audioUrl;
    }

    @Override
    public String getAudioPath_only() {
        return DefinitionAdv.getAudioFolder() + tourId + ".mp3";
    }

    public String getSceneAudioUrl() {
        return sceneAudioUrl;
    }

    public String getAudioPath_Scene_only() {
        return DefinitionAdv.getAudioFolder() + tourId + "_scene.mp3";
    }

    /**
     * Metres from the centre.
     */
    public int getRadius() {
        return radius;
    }
}
