/*
 * Wraps one HttpURLConnection to a URL and reads its body either as a string or into a file. The
 * constructor creates the connection with 5-second connect and read timeouts, every method shares
 * it, and callers make one instance per download. down2sd(dir, filename) is the variant
 * AudioPlayAsyncTask uses: it writes to a .tmp file, renames it to the final name and returns the
 * byte count, with 0 meaning failure.
 */
package com.alnora.hbwds.tts;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile{
    private String urlstr;
    private HttpURLConnection urlcon;

    public DownloadFile(String url){
        this.urlstr = url;
        // getConnection returns null for a malformed URL or a failed open. The later
        // getInputStream calls then throw inside their try blocks, so down2sd returns 0 and
        // downloadAsString returns an empty string.
        this.urlcon = getConnection();
    }

    /**
     * Lines are joined without their line breaks, since readLine strips them, and are decoded with
     * the platform default charset. On any failure it returns whatever was read so far.
     */
    public String downloadAsString(){
        StringBuilder sb = new StringBuilder();

        try {
            InputStream is = urlcon.getInputStream();
            BufferedReader buffer = new BufferedReader(
                    new InputStreamReader(is));
            String temp;
            while ((temp = buffer.readLine()) != null) {
                sb.append(temp);
            }
            buffer.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (urlcon != null) urlcon.disconnect();
        }
        return sb.toString();
    }

    private HttpURLConnection getConnection(){
        URL url;
        HttpURLConnection urlcon = null;
        try {
            url = new URL(urlstr);
            urlcon = (HttpURLConnection) url.openConnection();
            // 5 * 1000 ms: a connect or read that stalls longer than 5 s ends in an exception,
            // which the download methods turn into a 0 result.
            urlcon.setReadTimeout(5 * 1000);
            urlcon.setConnectTimeout(5 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlcon;
    }

    public int getLength(){
        // Gives the content length from the response header, or -1 when the server sends none.
        return urlcon.getContentLength();
    }

    /**
     * This is an inner non-static class, so an implementation needs an enclosing DownloadFile
     * instance.
     */
    public abstract class downhandler {
        public abstract void setSize(int size);
    }

    /**
     * dir is used as given, so it must end with a separator for the file to land inside it.
     * handler receives each chunk's size, not a running total, and must be non-null. Returns 1 on
     * success and 0 on any exception.
     */
    public int down2sd(String dir, String filename, downhandler handler){
        FileOutputStream fos = null;
        StringBuilder sb = new StringBuilder(dir);
        File file_dir = new File(sb.toString());
        if (!file_dir.exists()) {
            file_dir.mkdirs();
            Log.d("log",sb.toString());
        }
        sb.append(filename);
        File file = new File(sb.toString());
        try {
            InputStream is = urlcon.getInputStream();
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int length;
            while((length = is.read(buf)) != -1){
                fos.write(buf, 0, length);
                handler.setSize(length);
            }
            is.close();
        } catch (Exception e) {
            if (urlcon != null) urlcon.disconnect();
            return 0;
        }finally{
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 1;
    }

    /**
     * Takes the same steps as down2sd(dir, filename) below, with a 1024-byte buffer.
     */
    public int down2sdOLD(String dir, String filename) {
        String fileName = dir;
        int iSize = 0;
        if(!fileName.endsWith(File.separator))
        {
            fileName += File.separator;
        }
        Log.e("AudioPlayAsyncTask","-----  down2sd ");
        FileOutputStream fos = null;
        StringBuilder sb = new StringBuilder();
        sb = sb.append(fileName);
        File file_dir = new File(sb.toString());
        if (!file_dir.exists()) {
            file_dir.mkdirs();
            Log.d("log", sb.toString());
        }
        sb.append(filename);
        String strPathTmp = sb.toString() +".tmp";
        String strPath = sb.toString();
        File fileTmp = new File(strPathTmp);
        File file = new File(strPath);
        try {
            fileTmp.delete();
            InputStream is = urlcon.getInputStream();
            fileTmp.createNewFile();
            fos = new FileOutputStream(fileTmp);
            Log.e("AudioPlayAsyncTask","-----  down2sd 2");
            byte[] buf = new byte[1024];
            int length;
            while ((length = is.read(buf)) != -1) {
                fos.write(buf, 0, length);
                iSize += length;
            }
            is.close();
            Log.e("AudioPlayAsyncTask","-----  down2sd 3");
            fileTmp.renameTo(file);
        } catch (Exception e) {
            Log.e("AudioPlayAsyncTask","-----  down2sd 4");
            if (urlcon != null) urlcon.disconnect();
            return 0;
        } finally {
            Log.e("AudioPlayAsyncTask","-----  down2sd 5");
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.e("AudioPlayAsyncTask","-----  down2sd 6");
        }

        return iSize;
    }

    /**
     * Adds a trailing separator to dir, creates missing directories, then streams the body to
     * filename plus ".tmp". Example: dir "audio" and name "t1" write audio/t1.tmp, then rename it
     * to audio/t1. Returns the bytes written, so an empty body and a failure both give 0.
     */
    public int down2sd(String dir, String filename) {
        String fileName = dir;
        int iSize = 0;
        if(!fileName.endsWith(File.separator))
        {
            fileName += File.separator;
        }
        Log.e("AudioPlayAsyncTask","-----  down2sd ");
        FileOutputStream fos = null;
        StringBuilder sb = new StringBuilder();
        sb = sb.append(fileName);
        File file_dir = new File(sb.toString());
        if (!file_dir.exists()) {
            file_dir.mkdirs();
            Log.d("log", sb.toString());
        }
        sb.append(filename);
        String strPathTmp = sb.toString() +".tmp";
        String strPath = sb.toString();
        File fileTmp = new File(strPathTmp);
        File file = new File(strPath);
        try {
            // Removes any .tmp file left by an earlier failed run before writing.
            fileTmp.delete();
            InputStream is = urlcon.getInputStream();
            fileTmp.createNewFile();
            fos = new FileOutputStream(fileTmp);
            Log.e("AudioPlayAsyncTask","-----  down2sd 2");
            byte[] buf = new byte[4096];

            int length;

            while((length = is.read(buf)) != -1){
                fos.write(buf,0,length);
                iSize += length;
            }
            // The final name appears only once the whole body is read, so AudioPlayAsyncTask's
            // exists() check never takes a half-written file as done.
            is.close();
            Log.e("AudioPlayAsyncTask","-----  down2sd 3");
            // download into a .tmp file first, then rename to the final name
            fileTmp.renameTo(file);
        } catch (Exception e) {
            Log.e("AudioPlayAsyncTask","-----  down2sd 4");
            if (urlcon != null) urlcon.disconnect();
            // The finally block still closes fos before this 0 is returned. The .tmp file is left
            // in place, and the next call for the same name deletes it first.
            return 0;
        } finally{
            Log.e("AudioPlayAsyncTask","-----  down2sd 5");
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.e("AudioPlayAsyncTask","-----  down2sd 6");
        }

        return iSize;
    }
}
