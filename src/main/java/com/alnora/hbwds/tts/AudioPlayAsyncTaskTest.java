/*
 * Downloads one fixed URL to a fixed file under external storage and reports the byte count and a
 * status through the same listener path as AudioPlayAsyncTask.
 */
package com.alnora.hbwds.tts;

import android.os.AsyncTask;
import android.os.Environment;

import com.alnora.hbwds.total.network.IOStatusObject;
import com.alnora.hbwds.total.network.ServerConnectionReturn;

public class AudioPlayAsyncTaskTest  extends AsyncTask<Void, Integer, Integer> {
    private String strDir = "";
    private String strName = "";
    private String strUrl = "";
    private IOStatusObject ioStatusObject = new IOStatusObject();
    private ServerConnectionReturn serverConnectionReturn;
    public AudioPlayAsyncTaskTest(VoiceDataReturn vDataReturn, ServerConnectionReturn cListener) {
        serverConnectionReturn = cListener;
        // Overwrites the text body of the passed-in VoiceDataReturn with a fixed value before
        // storing it.
        vDataReturn.setTextBody("ddddddd");
        ioStatusObject.setVoiceDataReturn(vDataReturn);
    }
    @Override
    protected Integer doInBackground(Void... params) {
        int iStatus = 111;
        if(!this.isCancelled())
        {
           strUrl = "http://www.media-host.example//data/image/0/0A51C1DA4A53EAB53DB1537FA7073660";
            strDir = Environment.getExternalStorageDirectory() + "/abc/";
            strName = "32344brief111";
            // Unlike AudioPlayAsyncTask, this makes no existence check, so each run downloads the
            // file again and replaces it.
            DownloadFile df = new DownloadFile(strUrl);
            int iSize  = df.down2sd(strDir, strName);
            // The raw byte count is stored as text. A 0 from down2sd, meaning a failure or an
            // empty body, maps to 222; anything else maps to 111.
            ioStatusObject.setRaw(iSize+"");
            if(iSize == 0)
            {
                iStatus = 222;
            }
            else
            {
                iStatus = 111;
            }
            ioStatusObject.setStatus(iStatus);

        }
        return null;
    }
    @Override
    protected void onPostExecute(final Integer success) {
        super.onPostExecute(success);

        serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
    }
}
