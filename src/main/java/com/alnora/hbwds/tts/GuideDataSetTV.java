/*
 * Builds the ordered lists of recorded voice clips spoken when a tour point is reached, entered or
 * left, from a guide folder of fixed-name audio files. The constructor only records the folder
 * path; init() must run next, because it checks that every required clip exists and fills the path
 * fields and the sorted range list that the getInfo* and getSpotSpeak methods read. Each builder
 * returns a VoiceDataReturn whose clips play in list order: a start clip, a phrase clip, a clipped
 * head of the point's own audio, then a phrase, direction, distance or continuation of that audio.
 * GlobalParam supplies the rough location and point tags, and TracePointFilter supplies the
 * walking direction.
 */
package com.alnora.hbwds.tts;

import android.location.Location;
import android.util.Log;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.data.ITourData;
import com.alnora.hbwds.data.SceneObject;
import com.alnora.hbwds.service.GlobalParam;
import com.alnora.hbwds.trace.TracePointFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 真人播报
public class GuideDataSetTV {
     /**
      * Log tag for the Log.e calls in this class; it differs from the class name.
      */
     String TAG = "GuideSetTrueVoice";

     /**
      * Set once by the constructor to the last path component of the package location; only
      * printMe reads it.
      */
     private String name = "";// guide的路径（相对，文件夹名）

     /**
      * Fixed file names of the eight direction clips and the start clip, each looked up directly
      * inside the package folder with no extension.
      */
     private final String LEFT = "left";
     private final String LEFTBACK = "leftback";
     private final String LEFTFRONT = "leftfront";
     private final String RIGHT = "right";
     private final String RIGHTBACK = "rightback";
     private final String RIGHTFRONT = "rightfront";
     private final String FRONT = "front";
     private final String BACK = "back";
     private final String START = "start";
    // 8个方向
     private String strLeft = "";// 左
     /**
      * Each direction field stays empty until init() confirms its file exists; getDirectPath
      * returns these fields, so calling it before init() yields an empty path.
      */
     private String strLeftBack = "";// 左后
     private String strLeftFront = "";// 左前
     private String strRight = "";// 右
     private String strRightBack = "";// 右后
     private String strRightFront = "";
     private String strBack = "";
     private String strFront = "";
    // guide开始音频
     private String strStart = "";

    // 以下是一个guide包的文件名常量:
     private final String txt_reach_spot_1_1 = "1_txt_reach_spot_1_1";
     /**
      * Each name is joined to the package folder by init(), and every one of these files must
      * exist for init() to succeed.
      */
     private final String txt_reach_city_2_1 = "2_txt_reach_city_2_1";
     private final String txt_reach_city_2_2 = "2_txt_reach_city_2_2";
     private final String txt_out_city_2_1 = "3_txt_out_city_2_1";
     private final String txt_out_city_2_2 = "3_txt_out_city_2_2";
     private final String txt_in_city_2_1 = "4_txt_in_city_2_1";
     private final String txt_in_city_2_2 = "4_txt_in_city_2_2";
     private final String txt_reach_scene_2_1 = "5_txt_reach_scene_2_1";
     private final String txt_reach_scene_2_2 = "5_txt_reach_scene_2_2";
     private final String txt_scene_outside_2_1 = "6_txt_scene_outside_2_1";
     private final String txt_scene_outside_2_2 = "6_txt_scene_outside_2_2";
    // 构建guide包的文件名变量
     private String str_txt_reach_spot_1_1 = "";
     /**
      * Full paths of the phrase clips, filled by init() in the same order as the constants above;
      * until then each is empty.
      */
     private String str_txt_reach_city_2_1 = "";
     private String str_txt_reach_city_2_2 = "";
     private String str_txt_out_city_2_1 = "";
     private String str_txt_out_city_2_2 = "";
     private String str_txt_in_city_2_1 = "";
     private String str_txt_in_city_2_2 = "";
     private String str_txt_reach_scene_2_1 = "";
     private String str_txt_reach_scene_2_2 = "";
     private String str_txt_scene_outside_2_1 = "";
     private String str_txt_scene_outside_2_2 = "";
    // ***********************************************************************************
    // 距离语音库
     private final String strRangeFolder = "range" + File.separator;
     /**
      * Thresholds parsed from the range folder's file names, sorted ascending by initRange so
      * getDistancePath can stop at the first one above the distance.
      */
     private List<Integer> rangeList = new ArrayList<Integer>();
     /**
      * Always ends with a separator after the constructor, so file names can be appended without
      * one; getDistancePath builds range paths from this field.
      */
     private String strPackageLocation = "";

    /**
     * Records the folder name and normalises the path to end with a separator, e.g. "/sd/guide"
     * becomes "/sd/guide/" with name "guide"; it touches no files, so existence is only checked by
     * init().
     */
    public GuideDataSetTV(String PackageLocation) {
        File file = new File(PackageLocation);
        String strName = file.getName();
        Log.e(TAG, "GuideSetTrueVoice strName=" + strName);
        Log.e(TAG, "GuideSetTrueVoice file.getAbsolutePath()=" + file.getAbsolutePath());
        name = strName;

        if (PackageLocation.endsWith(File.separator)) {
            strPackageLocation = PackageLocation;
        } else {
            strPackageLocation = PackageLocation + File.separator;
        }
    }

    /**
     * Validates the folder given to the constructor; a false result means at least one required
     * clip was missing.
     */
    public boolean init() {
        return init(strPackageLocation);
    }

    /**
     * Checks, in order, the folder, the start clip, the range folder, the eight direction clips
     * and the eleven phrase clips, returning false at the first failure. Fields assigned before
     * that failure keep their new paths, so a failed call can leave the object partly filled. The
     * parameter hides the field of the same name, so the paths built here use the argument while
     * getDistancePath still uses the field.
     */
    public boolean init(String strPackageLocation) {
        boolean bIsSuccess = false;

        if (isDirExist(strPackageLocation)) {
            String strPack = strPackageLocation;
            // Adds the separator so callers of this overload may pass a path with or without it.
            if (!strPack.endsWith(File.separator)) {
                strPack = strPack + File.separator;
            }
            Log.e(TAG, "init strPack=" + strPack);
            strStart = strPack + START;
            // The range folder is only read once the start clip is known to exist; an empty range
            // folder fails init() just like a missing file.
            if (isFileExist(strStart)) {
                File fileRange = new File(strPack + strRangeFolder);
                if (initRange(fileRange) == false) {
                    return false;
                }
            } else {
                return false;
            }

            strLeft = strPack + LEFT;
            if (!isFileExist(strLeft)) {
                return false;
            }
            strLeftBack = strPack + LEFTBACK;
            if (!isFileExist(strLeftBack)) {
                return false;
            }
            strLeftFront = strPack + LEFTFRONT;
            if (!isFileExist(strLeftFront)) {
                return false;
            }
            strRight = strPack + RIGHT;
            if (!isFileExist(strRight)) {
                return false;
            }
            strRightBack = strPack + RIGHTBACK;
            if (!isFileExist(strRightBack)) {
                return false;
            }
            strRightFront = strPack + RIGHTFRONT;
            if (!isFileExist(strRightFront)) {
                return false;
            }
            strFront = strPack + FRONT;
            if (!isFileExist(strFront)) {
                return false;
            }
            strBack = strPack + BACK;
            if (!isFileExist(strBack)) {// 各个方向音频
                return false;
            }
            // 构建guide包的文件名变量
            str_txt_reach_spot_1_1 = strPack + txt_reach_spot_1_1;
            if (!isFileExist(str_txt_reach_spot_1_1)) {
                return false;
            }
            str_txt_reach_city_2_1 = strPack + txt_reach_city_2_1;
            if (!isFileExist(str_txt_reach_city_2_1)) {
                return false;
            }
            str_txt_reach_city_2_2 = strPack + txt_reach_city_2_2;
            if (!isFileExist(str_txt_reach_city_2_2)) {
                return false;
            }
            str_txt_out_city_2_1 = strPack + txt_out_city_2_1;
            if (!isFileExist(str_txt_out_city_2_1)) {
                return false;
            }
            str_txt_out_city_2_2 = strPack + txt_out_city_2_2;
            if (!isFileExist(str_txt_out_city_2_2)) {
                return false;
            }
            str_txt_in_city_2_1 = strPack + txt_in_city_2_1;
            if (!isFileExist(str_txt_in_city_2_1)) {
                return false;
            }
            str_txt_in_city_2_2 = strPack + txt_in_city_2_2;
            if (!isFileExist(str_txt_in_city_2_2)) {
                return false;
            }
            str_txt_reach_scene_2_1 = strPack + txt_reach_scene_2_1;
            if (!isFileExist(str_txt_reach_scene_2_1)) {
                return false;
            }
            str_txt_reach_scene_2_2 = strPack + txt_reach_scene_2_2;
            if (!isFileExist(str_txt_reach_scene_2_2)) {
                return false;
            }
            str_txt_scene_outside_2_1 = strPack + txt_scene_outside_2_1;
            if (!isFileExist(str_txt_scene_outside_2_1)) {
                return false;
            }
            str_txt_scene_outside_2_2 = strPack + txt_scene_outside_2_2;
            if (!isFileExist(str_txt_scene_outside_2_2)) {
                return false;
            }
            // Only reached when every one of the required files exists.
            bIsSuccess = true;
        }
        return bIsSuccess;
    }

    /**
     * A directory with the expected name does not count; the path must be a regular file.
     */
    private boolean isFileExist(String strPath) {
        Log.e(TAG, "isFileExist strPath=" + strPath);
        boolean bIsSuccess = true;
        File file = new File(strPath);
        if (file.exists() && file.isFile()) {
            Log.e(TAG, "isFileExist true ");
            bIsSuccess = true;
        } else {
            Log.e(TAG, "isFileExist false ");
            bIsSuccess = false;
        }
        return bIsSuccess;
    }

    /**
     * Used only for the package root; a regular file at that path makes init() fail.
     */
    private boolean isDirExist(String strPath) {
        Log.e(TAG, "isDirExist strPath=" + strPath);
        boolean bIsSuccess = true;
        File file = new File(strPath);
        if (file.exists() && file.isDirectory()) {
            Log.e(TAG, "isDirExist true ");
            bIsSuccess = true;
        } else {
            Log.e(TAG, "isDirExist false ");
            bIsSuccess = false;
        }
        return bIsSuccess;
    }

    /**
     * Succeeds only if the folder exists and holds at least one entry; the list is cleared only
     * then, so a failed call keeps any earlier thresholds. Every entry name is parsed as an int,
     * so a name such as "100m" throws NumberFormatException out of init(). Sorting makes, e.g.,
     * files "500", "100", "1000" become [100, 500, 1000].
     */
    private boolean initRange(File fileRange) {
        boolean bReturn = false;
        if (fileRange.exists()) {
            File[] fileList = fileRange.listFiles();
            if (fileList.length != 0) {
                rangeList.clear();
                for (int i = 0; i < fileList.length; i++) {
                    int irange = Integer.parseInt(fileList[i].getName());
                    rangeList.add(irange);
                    Log.e(TAG, i + " irange=" + irange);
                }
                Collections.sort(rangeList);
                for (int i = 0; i < rangeList.size(); i++) {
                   Log.e(TAG, i + "rangeList irange=" + rangeList.get(i));
                }
                bReturn = true;
            }
        }

        return bReturn;
    }

    /**
     * 返回一段话的头尾时间
     */
    private int getHeadTime(ITourData td) {
        int iReturn = 0;
        int iTime = 0;
        if (td == null) {
            return iReturn;
        } else {
            String strName = td.getTourName();
            int iLength = strName.length();
            // Names containing this literal are timed as if three characters long, giving 500 + 3
            // * 250 + 200 = 1450.
            if(strName.contains("龙腾苑")) {
                iLength = 3;
            }
            iTime = iLength * 250 + 200;
        }

        iReturn = 500 + iTime;
        return iReturn;
    }

    /**
     * 进入景点
     */
    public VoiceDataReturn getInfoEnterSpot(ITourData td, boolean isUrl) {
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        vdReturn.setITourData(td);
        String strTrueVoicePath = "";
        // The local file path is used unless isUrl asks for the remote address instead; both come
        // from the same td.
        strTrueVoicePath = td.getAudioPath_only();
        if(isUrl) {
            strTrueVoicePath = td.getAudioUrl();
        }
        int iHeadTime = getHeadTime(td);
        List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
        // 开头：start
        VoiceUnit tv = new VoiceUnit();
        tv.setPath(strStart);
        listVu.add(tv);

        VoiceUnit tv1 = new VoiceUnit();
        tv1.setPath(str_txt_reach_spot_1_1);
        listVu.add(tv1);

        // 点名称：只播放音频的头部
        VoiceUnit tv2 = new VoiceUnit();
        tv2.setPath(strTrueVoicePath);
        // Type 0 units carry both a start and an end time so only the head of the audio is played.
        tv2.setType(0);
        tv2.setStartTime(0);
        tv2.setEndTime(iHeadTime);
        listVu.add(tv2);

        // 距离
        VoiceUnit tv3 = new VoiceUnit();
        // Can be an empty path when the distance is not below any threshold.
        String strDistancePath = getDistancePath(td);
        tv3.setPath(strDistancePath);
        listVu.add(tv3);

        vdReturn.addTrueVoiceAll(listVu);
        MyApp.saveLog("getInfoEnterSpot getTrueVoiceAll().size()=" + vdReturn.getTrueVoiceAll().size(), "logtts.txt");
        return vdReturn;
    }

    /**
     * 进入分区域
     */
    public VoiceDataReturn getInfoSceneEnterCity(ITourData td, boolean isUrl) {
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        vdReturn.setITourData(td);
        String strTrueVoicePath = "";
        MyApp.saveLog("getInfoSceneEnterCity before call td.getAudioPath_only() ", "logtts.txt");
        strTrueVoicePath = td.getAudioPath_only();
        if(isUrl) {
            strTrueVoicePath = td.getAudioUrl();
        }
        MyApp.saveLog("getInfoSceneEnterCity after call td.getAudioPath_only() strTrueVoicePath=" + strTrueVoicePath, "logtts.txt");
        int iHeadTime = getHeadTime(td);
        List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
        // 开头：start
        VoiceUnit tv = new VoiceUnit();
        tv.setPath(strStart);
        listVu.add(tv);
        VoiceUnit tv1 = new VoiceUnit();
        tv1.setPath(str_txt_reach_city_2_1);
        listVu.add(tv1);

        // ***************************
        // 点名称：只播放音频的头部
        VoiceUnit tv2 = new VoiceUnit();
        tv2.setPath(strTrueVoicePath);
        tv2.setType(0);
        tv2.setStartTime(0);
        tv2.setEndTime(iHeadTime);
        listVu.add(tv2);
        // ***************************

        VoiceUnit tv3 = new VoiceUnit();
        tv3.setPath(str_txt_reach_city_2_2);
        listVu.add(tv3);

        vdReturn.addTrueVoiceAll(listVu);
        MyApp.saveLog("getInfoSceneEnterCity getTrueVoiceAll().size()=" + vdReturn.getTrueVoiceAll().size(), "logtts.txt");
        return vdReturn;

    }

    /**
     * 出分区域
     */
    public VoiceDataReturn getInfoOutofcity(ITourData td, boolean isUrl) {
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        vdReturn.setITourData(td);
        String strTrueVoicePath = "";
        strTrueVoicePath = td.getAudioPath_only();
        if(isUrl) {
            strTrueVoicePath = td.getAudioUrl();
        }
        int iHeadTime = getHeadTime(td);
        List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
        // 开头：start
        VoiceUnit tv = new VoiceUnit();
        tv.setPath(strStart);
        listVu.add(tv);
        VoiceUnit tv1 = new VoiceUnit();
        tv1.setPath(str_txt_out_city_2_1);
        listVu.add(tv1);

        // ***************************
        // 点名称：只播放音频的头部
        VoiceUnit tv2 = new VoiceUnit();
        tv2.setPath(strTrueVoicePath);
        tv2.setType(0);
        tv2.setStartTime(0);
        tv2.setEndTime(iHeadTime);
        listVu.add(tv2);
        // ***************************

        VoiceUnit tv3 = new VoiceUnit();
        tv3.setPath(str_txt_out_city_2_2);
        listVu.add(tv3);

        // The continuation is added only when GlobalParam returns null for this parent id and tour
        // name.
        if(GlobalParam.getInstance().getPointTag(td.getParentId(),td.getTourName()) == null) {
            // 点音频从头部之后继续播放
            VoiceUnit tvpoint = new VoiceUnit();
            tvpoint.setPath(strTrueVoicePath);
            // Type 1 units set only a start time, here the head time, so playback resumes right
            // after the head clip.
            tvpoint.setType(1);
            tvpoint.setStartTime(iHeadTime );
            listVu.add(tvpoint);
            // Sets the same td already set at the top, so the returned data does not change.
            vdReturn.setITourData(td);
        }

        vdReturn.addTrueVoiceAll(listVu);
        MyApp.saveLog("getInfoOutofcity getTrueVoiceAll().size()=" + vdReturn.getTrueVoiceAll().size(), "logtts.txt");
        return vdReturn;
    }

    /**
     * 进入区域
     */
    public VoiceDataReturn getInfoInCity(ITourData td, boolean isUrl) {
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        vdReturn.setITourData(td);
        String strTrueVoicePath = "";
        strTrueVoicePath = td.getAudioPath_only();
        if(isUrl) {
            strTrueVoicePath = td.getAudioUrl();
        }
        int iHeadTime = getHeadTime(td);
        List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
        // 开头：start
        VoiceUnit tv = new VoiceUnit();
        tv.setPath(strStart);
        listVu.add(tv);
        VoiceUnit tv1 = new VoiceUnit();
        tv1.setPath(str_txt_in_city_2_1);
        listVu.add(tv1);

        // ***************************
        // 点名称：只播放音频的头部
        VoiceUnit tv2 = new VoiceUnit();
        tv2.setPath(strTrueVoicePath);
        tv2.setType(0);
        tv2.setStartTime(0);
        tv2.setEndTime(iHeadTime);
        listVu.add(tv2);
        // ***************************

        VoiceUnit tv3 = new VoiceUnit();
        tv3.setPath(str_txt_in_city_2_2);
        listVu.add(tv3);
        // Same point-tag check as getInfoOutofcity decides whether the rest of the point audio
        // follows the closing phrase.
        if(GlobalParam.getInstance().getPointTag(td.getParentId(),td.getTourName()) == null) {
            // 点音频从头部之后继续播放
            VoiceUnit tvpoint = new VoiceUnit();
            tvpoint.setPath(strTrueVoicePath);
            tvpoint.setType(1);
            tvpoint.setStartTime(iHeadTime);
            listVu.add(tvpoint);
            vdReturn.setITourData(td);
        }

        vdReturn.addTrueVoiceAll(listVu);
        MyApp.saveLog("getInfoInCity getTrueVoiceAll().size()=" + vdReturn.getTrueVoiceAll().size(), "logtts.txt");
        return vdReturn;
    }

    /**
     * 进入景区
     */
    public VoiceDataReturn getInfoEnterScene(ITourData td, int iDistance, boolean isUrl) {
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        vdReturn.setITourData(td);
        MyApp.saveLog("getInfoEnterScene 1 ", "logtts.txt");
        String strTrueVoicePath = "";
        // Tour type 2 objects are cast to SceneObject and use their scene audio rather than the
        // point audio; any td of type 2 must therefore be a SceneObject or the cast throws.
        if(td.getTourType() == 2) {
            SceneObject os = (SceneObject) td;
            strTrueVoicePath = os.getAudioPath_Scene_only();
            if(isUrl) {
                strTrueVoicePath = os.getSceneAudioUrl();
            }
        } else {
            strTrueVoicePath = td.getAudioPath_only();
            if(isUrl) {
                strTrueVoicePath = td.getAudioUrl();
            }
        }

        MyApp.saveLog("getInfoEnterScene 2 ", "logtts.txt");

        // The head time is still computed from the tour name even when the scene audio is used.
        int iHeadTime = getHeadTime(td);

        List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
        // 开头：start
        VoiceUnit tv = new VoiceUnit();
        tv.setPath(strStart);
        listVu.add(tv);

        MyApp.saveLog("getInfoEnterScene 3 ", "logtts.txt");

        VoiceUnit tv1 = new VoiceUnit();
        tv1.setPath(str_txt_reach_scene_2_1);
        listVu.add(tv1);

        MyApp.saveLog("getInfoEnterScene 4 ", "logtts.txt");

        VoiceUnit tv2 = new VoiceUnit();
        tv2.setPath(strTrueVoicePath);
        tv2.setType(0);
        tv2.setStartTime(0);
        tv2.setEndTime(iHeadTime);

        MyApp.saveLog("getInfoEnterScene 5 ", "logtts.txt");

        listVu.add(tv2);

        VoiceUnit tv3 = new VoiceUnit();
        tv3.setPath(str_txt_reach_scene_2_2);
        listVu.add(tv3);

        MyApp.saveLog("getInfoEnterScene 6 ", "logtts.txt");

        if(GlobalParam.getInstance().getPointTag(td.getParentId(),td.getTourName()) == null) {
            MyApp.saveLog("getInfoEnterScene 7 ", "logtts.txt");
            VoiceUnit tvpoint = new VoiceUnit();
            tvpoint.setPath(strTrueVoicePath);
            tvpoint.setType(1);
            tvpoint.setStartTime(iHeadTime);
            listVu.add(tvpoint);
            vdReturn.setITourData(td);
            MyApp.saveLog("getInfoEnterScene 8 ", "logtts.txt");
        }

        MyApp.saveLog("getInfoEnterScene 9 ", "logtts.txt");
        vdReturn.addTrueVoiceAll(listVu);
        MyApp.saveLog("getInfoEnterScene getTrueVoiceAll().size()=" + vdReturn.getTrueVoiceAll().size(), "logtts.txt");
        return vdReturn;

    }

    /**
     * 出景区
     */
    public VoiceDataReturn getInfoOutsideScene(ITourData td, boolean isUrl) {
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        vdReturn.setITourData(td);
        String strTrueVoicePath = "";

        strTrueVoicePath = td.getAudioPath_only();
        if(isUrl) {
            strTrueVoicePath = td.getAudioUrl();
        }
        MyApp.saveLog("getInfoOutsideScene strTrueVoicePath=" + strTrueVoicePath, "logtts.txt");
        int iHeadTime = getHeadTime(td);
        List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
        // 开头：start
        VoiceUnit tv = new VoiceUnit();
        tv.setPath(strStart);
        listVu.add(tv);
        VoiceUnit tv1 = new VoiceUnit();
        tv1.setPath(str_txt_scene_outside_2_1);
        listVu.add(tv1);
        VoiceUnit tv2 = new VoiceUnit();
        tv2.setPath(strTrueVoicePath);
        tv2.setType(0);
        tv2.setStartTime(0);
        tv2.setEndTime(iHeadTime);
        listVu.add(tv2);
        VoiceUnit tv3 = new VoiceUnit();
        tv3.setPath(str_txt_scene_outside_2_2);
        listVu.add(tv3);

        // The continuation follows only when no point tag is stored for this point.
        if(GlobalParam.getInstance().getPointTag(td.getParentId(),td.getTourName()) == null) {
            // 点音频从头部之后继续播放
            VoiceUnit tvpoint = new VoiceUnit();
            tvpoint.setPath(strTrueVoicePath);
            tvpoint.setType(1);
            tvpoint.setStartTime(iHeadTime);
            listVu.add(tvpoint);
            vdReturn.setITourData(td);
        }

        vdReturn.addTrueVoiceAll(listVu);
        MyApp.saveLog("getInfoOutsideScene getTrueVoiceAll().size()=" + vdReturn.getTrueVoiceAll().size(), "logtts.txt");
        return vdReturn;
    }

    /**
     * 点和行走时候用 <br/>
     * 景点介绍，自动播放时做方向判断和距离判断
     */
    public VoiceDataReturn getSpotSpeak(ITourData td, boolean bIsAutoPlay, boolean isUrl) {
        MyApp.saveLog("getDirection called and bIsAutoPlay input = " + bIsAutoPlay, "logtts.txt");
        VoiceDataReturn vdReturn = new VoiceDataReturn();
        vdReturn.setITourData(td);
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        // 判断是否可以方向判断
        if (!mGlobalParam.locationReady_rough()) {
            bIsAutoPlay = false;
        }
        MyApp.saveLog("getDirection called and bIsAutoPlay after location check= " + bIsAutoPlay, "logtts.txt");
        List<VoiceUnit> listVu = new ArrayList<VoiceUnit>();
        String strAudioPath = td.getAudioPath_only();
        if(isUrl) {
            strAudioPath = td.getAudioUrl();
        }
        // Scene audio replaces the point audio only for type 2 tours in walk mode; the cast
        // assumes type 2 means a SceneObject.
        if(td.getTourType() == 2) {
            if(GlobalParam.isWalkMode()) {
                SceneObject os = (SceneObject) td;
                strAudioPath = os.getAudioPath_Scene_only();
                if(isUrl) {
                    strAudioPath = os.getSceneAudioUrl();
                }
            }
        }
        if (bIsAutoPlay) {
            int iHeadTime = getHeadTime(td);
            // 开头：start
            VoiceUnit tv = new VoiceUnit();
            tv.setPath(strStart);
            listVu.add(tv);
            MyApp.saveLog("1 path=" + tv.getPath(), "logtts.txt");

            // 点名称：只播放音频的头部
            VoiceUnit tv1 = new VoiceUnit();
            tv1.setPath(strAudioPath);
            tv1.setStartTime(0);
            tv1.setEndTime(iHeadTime);
            tv1.setType(0);
            listVu.add(tv1);
            MyApp.saveLog("2 path=" + tv1.getPath(), "logtts.txt");

            // The walking heading and the point's coordinates give an angle, which getDirectPath
            // turns into one of eight clips.
            int iAngleMan = TracePointFilter.getWalkingDirection();
            int iAngle = TracePointFilter.getDirectionAngle(td.getTourLat(), td.getTourLng(), iAngleMan);
            // An angle of 0 or below adds no direction clip, although getDirectPath would map 0 to
            // the front clip.
            if (iAngle > 0) {

                VoiceUnit tv2 = new VoiceUnit();
                String strDirectPath = getDirectPath(iAngle);
                tv2.setPath(strDirectPath);
                listVu.add(tv2);
                MyApp.saveLog("3 path=" + tv2.getPath(), "logtts.txt");
            }

            // 当前点距离
            VoiceUnit tv2 = new VoiceUnit();
            // Like the other builders, the distance clip path may be empty when the point lies
            // beyond every threshold.
            String strDistancePath = getDistancePath(td);
            tv2.setPath(strDistancePath);
            listVu.add(tv2);

            MyApp.saveLog("4 path=" + tv2.getPath(), "logtts.txt");

            // 点音频从头部之后继续播放
            VoiceUnit tv3 = new VoiceUnit();
            tv3.setPath(strAudioPath);
            tv3.setStartTime(iHeadTime);
            tv3.setType(1);
            listVu.add(tv3);

            MyApp.saveLog("5 path=" + tv3.getPath(), "logtts.txt");
        } else {
            // Type 1 from time 0 plays the audio from its beginning with no spoken prefix.
            VoiceUnit tv2 = new VoiceUnit();
            tv2.setPath(strAudioPath);
            tv2.setStartTime(0);
            tv2.setType(1);
            listVu.add(tv2);
        }

        vdReturn.addTrueVoiceAll(listVu);
        MyApp.saveLog("getSpotSpeak getTrueVoiceAll().size()=" + vdReturn.getTrueVoiceAll().size(), "logtts.txt");
        return vdReturn;

    }

    /**
     * Maps an angle to one of eight direction clips in sectors centred on 0, 90, 180 and 270 (60
     * degrees wide) and on the diagonals (30 degrees wide). For example 90 gives right, 200 gives
     * left-back and 350 gives front. Every int falls into some branch, since values below 15 or
     * from 345 up go to front.
     */
    private String getDirectPath(int iAngleOut) {
        String strOut = "";

        MyApp.saveLog("iAngleOut=" + iAngleOut, "logtts.txt");
        if (iAngleOut < 15 || iAngleOut >= 345) {// [345,15)
            strOut = strFront;
        } else {
            if (iAngleOut < 75) {// [15,75)
                strOut = strRightFront;
            } else if (iAngleOut < 105) {// [75,105)
                strOut = strRight;
            } else if (iAngleOut < 165) {// [105,165)
                strOut = strRightBack;
            } else if (iAngleOut < 195) {// [165,195)
                strOut = strBack;
            } else if (iAngleOut < 255) {// [195,255)
                strOut = strLeftBack;
            } else if (iAngleOut < 285) {// [255,285)
                strOut = strLeft;
            } else if (iAngleOut < 345) {// [285,345)
                strOut = strLeftFront;
            }
        }

        MyApp.saveLog("strOut=" + strOut, "logtts.txt");
        return strOut;
    }

    /**
     * 获取距离音频路径
     */
    private String getDistancePath(ITourData td) {
        // Location.distanceBetween writes the distance in metres into results1[0], from the rough
        // current location to the point.
        float[] results1 = new float[1];
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        Location.distanceBetween(mGlobalParam.getLocationRough().getLatitude(), mGlobalParam.getLocationRough().getLongitude(), td.getTourLat(), td.getTourLng(), results1);
        float distance = results1[0];

        String strDistancePath = "";
        // Picks the smallest threshold strictly greater than the distance: with [100, 500, 1000] a
        // distance of 320 gives ".../range/500", and 1000 or more matches nothing, leaving the
        // path empty.
        for (int i = 0; i < rangeList.size(); i++) {
            if (distance < rangeList.get(i)) {
                strDistancePath = strPackageLocation + strRangeFolder + rangeList.get(i);
                break;
            }
        }
        return strDistancePath;
    }

    /**
     * Logs every phrase and direction path for debugging; before init() they all print as empty.
     */
    public void printMe() {
        String strMsg = "name=" + name + "\r\n" + " txt_reach_spot_1_1=" + str_txt_reach_spot_1_1 + "\r\n" + " txt_reach_city_2_1=" + str_txt_reach_city_2_1
                + "\r\n" + " txt_reach_city_2_2=" + str_txt_reach_city_2_2 + "\r\n" + " txt_out_city_2_1=" + str_txt_out_city_2_1 + "\r\n" + " txt_out_city_2_2="
                + str_txt_out_city_2_2 + "\r\n" + " txt_in_city_2_1=" + str_txt_in_city_2_1 + "\r\n" + " txt_in_city_2_2=" + str_txt_in_city_2_2 + "\r\n"
                + " txt_reach_scene_2_1=" + str_txt_reach_scene_2_1 + "\r\n" + " txt_reach_scene_2_2=" + str_txt_reach_scene_2_2 + "\r\n"
                + " txt_scene_outside_2_1=" + str_txt_scene_outside_2_1 + "\r\n" + " txt_scene_outside_2_2=" + str_txt_scene_outside_2_2 + "\r\n";
        Log.e(TAG, strMsg);
        strMsg = "strStart=" + strStart + "\r\n" + " strLeft=" + strLeft + "\r\n" + " strLeftBack=" + strLeftBack + "\r\n" + " strLeftFront=" + strLeftFront
                + "\r\n" + " strRight=" + strRight + "\r\n" + " strRightBack=" + strRightBack + "\r\n" + " strRightFront=" + strRightFront + "\r\n"
                + " strBack=" + strBack + "\r\n" + " strFront=" + strFront + "\r\n";
        Log.e(TAG, strMsg);
    }

}
