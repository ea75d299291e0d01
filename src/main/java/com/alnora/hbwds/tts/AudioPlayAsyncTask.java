/*
 * Fetches the audio files for one tour in the background and reports the outcome to a listener.
 * The constructor takes the tour from a VoiceDataReturn, and doInBackground reloads the full tour
 * by its id. download then fetches each needed file through DownloadFile.down2sd, but only when
 * the file is not already on disk. The result travels in ioStatusObject rather than in the task's
 * return value, and onPostExecute hands that object to the ServerConnectionReturn listener on the
 * UI thread.
 */
package com.alnora.hbwds.tts;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.data.ITourData;
import com.alnora.hbwds.data.SceneObject;
import com.alnora.hbwds.data.TourDataTool;
import com.alnora.hbwds.total.network.IOStatusObject;
import com.alnora.hbwds.total.network.ServerConnectionReturn;

import java.io.File;

public class AudioPlayAsyncTask extends AsyncTask<Void, Integer, Integer> {
    private String strDir = "";
    private String strName = "";
    private String strUrl = "";
    ITourData itDataIn = null;
    private IOStatusObject ioStatusObject = new IOStatusObject();
    private ServerConnectionReturn serverConnectionReturn;
    public AudioPlayAsyncTask(VoiceDataReturn vDataReturn, ServerConnectionReturn cListener) {
        Log.e("AudioPlayAsyncTask","AudioPlayAsyncTask called 1");
        MyApp.saveLog("AudioPlayAsyncTask called 1", "logtts.txt");
        serverConnectionReturn = cListener;
        ioStatusObject.setVoiceDataReturn(vDataReturn);

        MyApp.saveLog("AudioPlayAsyncTask called 2", "logtts.txt");
        // doInBackground reads this tour's id, so the VoiceDataReturn must carry tour data.
        itDataIn = vDataReturn.getITourData();
        if(itDataIn != null)
        {
            Log.e("AudioPlayAsyncTask","AudioPlayAsyncTask called" + itDataIn.getTourName());
        }
        MyApp.saveLog("AudioPlayAsyncTask called 3", "logtts.txt");
    }
    @Override
    protected Integer doInBackground(Void... params) {
        int iStatus = 111;
        if(!this.isCancelled())
        {
            ioStatusObject.setStatus(111);
            MyApp.saveLog("doInBackground called", "logtts.txt");
            // The tour passed in is used only for its id; the complete record supplies the audio
            // URL and path. A null result sets status 222 without any download.
            ITourData itData = TourDataTool.getCompleteTourDataForId(itDataIn.getTourId());
            if(itData != null)
            {
                String strUrl = itData.getAudioUrl();
                String strFilePath = itData.getAudioPath_only();
                iStatus = download(strUrl,strFilePath);
                Log.e("AudioPlayAsyncTask","doInBackground iReturn=" + iStatus);
                MyApp.saveLog("AudioPlayAsyncTask strUrl=" + strUrl, "logtts.txt");
                MyApp.saveLog("AudioPlayAsyncTask strFilePath=" + strFilePath, "logtts.txt");

                // scene tours also need the scene audio
                if (itData.getTourType() == 2) {
                    // Tours of type 2 are cast to SceneObject, so every tour reporting type 2 must
                    // be one.
                    SceneObject so = (SceneObject) itData;
                    strUrl = so.getSceneAudioUrl();
                    strFilePath = so.getAudioPath_Scene_only();
                    // a failed main download stays failed
                    if (download(strUrl, strFilePath) != 111) {
                        iStatus = 222;
                    }
                }

                ioStatusObject.setStatus(iStatus);
            }
            else
            {
                ioStatusObject.setStatus(222);
            }
        }
        // The return value is always null; the listener reads the outcome from ioStatusObject.
        return null;
    }

    /**
     * Returns 111 when the file already exists or down2sd wrote more than zero bytes. Returns 222
     * for a null or empty URL, a failed download or an empty body. An existing file is never
     * fetched again.
     */
    private int download(String strUrl,String strSavePath)
    {
        int result = 0;
        if(strUrl != null && !strUrl.equals(""))
        {
            File file = new File(strSavePath);
            // Splits the absolute path at its last separator: "/a/b/t.mp3" gives strDir "/a/b" and
            // strName "t.mp3", and down2sd adds the separator back.
            strDir = file.getAbsolutePath().substring(0,file.getAbsolutePath().lastIndexOf(File.separator));
            strName = file.getName();

            if (file.exists()) {
                result = 111;
            }
            else
            {
                DownloadFile df = new DownloadFile(strUrl);
                int iSize  = df.down2sd(strDir, strName);
                if(iSize > 0)
                {
                    result = 111;
                }
                else
                {
                    result = 222;
                }
            }
        }
        else
        {
            result = 222;
        }
        return result;
    }
    @Override
    protected void onPostExecute(final Integer success) {
        super.onPostExecute(success);
        Log.e("AudioPlayAsyncTask","onPostExecute called ");
        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
