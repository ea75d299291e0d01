package com.alnora.hbwds.tts;

import com.alnora.hbwds.data.ITourData;

import java.util.ArrayList;
import java.util.List;

/**
 * A narration: the clips to play, in order, and the tour data they tell of.
 */
public class VoiceDataReturn {
    private ITourData iTourData;
    private List<VoiceUnit> trueVoiceAll = new ArrayList<VoiceUnit>();
    private String textBody = "";

    public ITourData getITourData() {
        return iTourData;
    }

    public void setITourData(ITourData iTourData) {
        this.iTourData = iTourData;
    }

    public void addTrueVoiceAll(List<VoiceUnit> list) {
        trueVoiceAll.addAll(list);
    }

    public List<VoiceUnit> getTrueVoiceAll() {
        return trueVoiceAll;
    }

    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }
}
