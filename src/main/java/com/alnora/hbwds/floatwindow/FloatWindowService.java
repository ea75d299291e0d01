/*
 * Runs automatic narration in the background and tracks whether the app is in the foreground. A
 * 3-second timer and two broadcast actions both feed autoTourControlInit, which uses the static
 * bSpeakServiceStatus busy flag so a new narration pass starts only when none is in progress. Each
 * pass checks its preconditions and then runs an AutoTourTask. That task either plays border
 * narration or refreshes the spot playlist, then sends a delay to the handler, which clears the
 * flag after that delay. A separate 500 ms RefreshTask watches whether another app is on top.
 * Static helpers keep a six-entry window of recent locations for judging GPS and accuracy quality,
 * plus a list of scene tips looked up by id.
 */
package com.alnora.hbwds.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.NewGuidMapActivity_SdkMapNew;
import com.alnora.hbwds.data.ITourData;
import com.alnora.hbwds.data.SceneTipObject;
import com.alnora.hbwds.happytour.map.utils.GeoUtils;
import com.alnora.hbwds.happytour.utils.DefinitionAdv;
import com.alnora.hbwds.happytour.utils.GenUtil;
import com.alnora.hbwds.rangeaudio.PointTag;
import com.alnora.hbwds.service.GeoCoordinate;
import com.alnora.hbwds.service.GlobalParam;
import com.alnora.hbwds.service.LocalLocationService;
import com.alnora.hbwds.trace.DateUtil;
import com.alnora.hbwds.trace.TracePointFilter;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {
    /**
     * Busy flag: true from the moment a pass starts until the handler releases it after the task's
     * chosen delay, or until autoTourControlInit's 60 s or 300 s timeouts force it off. While it
     * is true, new passes are skipped.
     */
    private static boolean bSpeakServiceStatus = false;

    /**
     * Created when the class is initialised, so delayed status changes run on that thread's looper
     * rather than on the caller's thread.
     */
    private static Handler handlerSpeak = new Handler();

    /**
     * Overwritten on every onStartCommand from the "ifremind" preferences key "range_play", with
     * 20 as the default.
     */
    public static int playRadius = 20;

    /**
     * -1 means "not yet resolved". getAutoPlayDist fills it in lazily, and isBadLocation skips its
     * check while the value is 0 or less.
     */
    public static int maxAutoPlayDist = -1;

    /**
     * Rolling window of recent fixes with the oldest at index 0, capped at maxCacheNum (6) by
     * addLocationData.
     */
    private static List<GeoCoordinate> lastLocationList = new ArrayList<GeoCoordinate>();


    /**
     * A zero delay sets the flag right away on the calling thread. Any other delay posts the
     * change to handlerSpeak. For example, a delay of 5000 clears the flag five seconds later,
     * which holds off new passes until then.
     */
    public static void setSpeakStatus(boolean bStatus, int iSetDelay, final String strSource) {
        if (bStatus) {
            if (iSetDelay == 0) {
                setSpeakServiceStatus(true, strSource);
            } else {
                handlerSpeak.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                setSpeakServiceStatus(true, strSource);
                            }
                        },
                        iSetDelay
                );
            }
        } else {
            if (iSetDelay == 0) {
                setSpeakServiceStatus(false, strSource);
            } else {
                handlerSpeak.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                setSpeakServiceStatus(false, strSource);
                            }
                        },
                        iSetDelay
                );
            }
        }
    }


    public static void clearLocationData() {
        FloatWindowService.lastLocationList.clear();
    }

    /**
     * Evicts the oldest entry before appending once six are held, so the list never grows past
     * six. Null coordinates are ignored.
     */
    public static void addLocationData(GeoCoordinate coord) {
        if (coord != null) {
            if (FloatWindowService.lastLocationList.size() >= maxCacheNum) {
                FloatWindowService.lastLocationList.remove(0);
            }

            FloatWindowService.lastLocationList.add(coord);
        }
    }

    public static boolean isBadGps() {
        // Scans from newest to oldest and reports good GPS as soon as any GPS-sourced fix is
        // younger than LocalLocationService.getMinTimer() ms. An empty list, or one with no fresh
        // GPS fix, counts as bad.
        for (int j = FloatWindowService.lastLocationList.size() - 1; j >= 0; j--) {
            GeoCoordinate coord = FloatWindowService.lastLocationList.get(j);

            if (coord.isGps()) {
                if ((DateUtil.getMillis() - coord.getTimer()) < LocalLocationService.getMinTimer()) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * 如果最近连续六次，每次精度都在 maxAutoPlayDist 以上， 就判断为位置不好
     */
    public static boolean isBadLocation() {
        // Counts bad fixes across the whole window, so the result is true only when it is full and
        // every fix is bad. For example, with a limit of 60 and six accuracies of 80 the count is
        // 6, giving true; five at 80 and one at 40 gives false.
        if (FloatWindowService.maxAutoPlayDist > 0) {
            int badLocationNum = 0;
            for (int j = 0; j < lastLocationList.size(); j++) {
                if (FloatWindowService.maxAutoPlayDist < lastLocationList.get(j).getAccuracy()) {
                    badLocationNum++;
                }
            }

            if (badLocationNum == maxCacheNum) {
                return true;
            }
        }
        return false;
    }


    public static int getBadAccuracy() {
        // Returns the accuracy of the newest fix, or 0 when nothing is cached.
        if (lastLocationList.size() < 1) {
            return 0;
        }

        return FloatWindowService.lastLocationList.get(FloatWindowService.lastLocationList.size() - 1).getAccuracy();
    }


    public static int getAutoPlayDist() {
        if (FloatWindowService.maxAutoPlayDist > 0) {
            return FloatWindowService.maxAutoPlayDist;
        } else {
            // Looks in the foot folder for a directory named "ap_<number>". The first such name is
            // parsed, so "ap_45" gives 45. A parse failure stops the scan and leaves the value
            // unresolved, and any result below 1 falls back to 60. The value is cached, so later
            // calls never read the disk again.
            String footPath = DefinitionAdv.getFootfolder();

            File dir = new File(footPath);
            File[] file = dir.listFiles();
            if (file != null) {
                for (int i = 0; i < file.length; i++) {
                    if (!file[i].isDirectory()) {
                        continue;
                    }

                    if (file[i].getName().startsWith("ap_")) {
                        String numberText = file[i].getName().substring(3);
                        try {
                            FloatWindowService.maxAutoPlayDist = Integer.parseInt(numberText);
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            }

            if (FloatWindowService.maxAutoPlayDist < 1) {
                FloatWindowService.maxAutoPlayDist = 60;
            }

            return FloatWindowService.maxAutoPlayDist;
        }
    }


    /**
     * Runs RefreshTask every 500 ms; timerAutoTour runs the narration check every 3000 ms.
     */
    private Timer timer;
    private Timer timerAutoTour;

    /**
     * msg.what carries the delay in ms before the busy flag is cleared. Every exit path of
     * AutoTourTask.doInBackground sends exactly one message here, which is what eventually
     * releases the flag.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int iSetDelay = msg.what;

            MyApp.saveLog("handler called iSetDelay = " + iSetDelay, "autoTourControl.log");

            FloatWindowService.setSpeakStatus(false, iSetDelay, " handler");

        }
    };

    private String TAG = "FloatWindowService";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GenUtil.print(TAG, "FloatWindowService onStartCommand");

        // Passes MyApp.strAutoLoop as the action, so timer-driven passes go through the same entry
        // point as broadcasts.
        TimerTask autoLoopTask = new TimerTask() {
            @Override
            public void run() {
                autoTourControlInit(MyApp.strAutoLoop);
            }
        };

        // The null checks keep repeated onStartCommand calls from stacking duplicate timers. The
        // first run fires immediately because the start delay is 0.
        if (timerAutoTour == null) {
            timerAutoTour = new Timer();

            timerAutoTour.scheduleAtFixedRate(autoLoopTask, 0, 3000);
        }

        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);
        }


        SharedPreferences settings = this.getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        playRadius = settings.getInt("range_play", 20);

        registerBroadcastReceiver();

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        // Wrapped in a try block because unregistering a receiver that is not currently registered
        // throws.
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both timers are cancelled and nulled so a later onStartCommand can create them again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerAutoTour != null) {
            timerAutoTour.cancel();
            timerAutoTour = null;
        }
        super.onDestroy();
    }


    /**
     * Shared list of scene tips. containsSceneTip does a linear search by id, and removeSceneTip
     * scans from the end and removes only the last matching entry.
     */
    public static List<SceneTipObject> sceneTipList = new ArrayList<SceneTipObject>();

    public static boolean containsSceneTip(int id) {
        for (int i = 0; i < FloatWindowService.sceneTipList.size(); i++) {
            if (FloatWindowService.sceneTipList.get(i).getId() == id) {
                return true;
            }
        }

        return false;
    }


    public static void removeSceneTip(int id) {
        for (int i = FloatWindowService.sceneTipList.size() - 1; i >= 0; i--) {
            if (FloatWindowService.sceneTipList.get(i).getId() == id) {
                FloatWindowService.sceneTipList.remove(i);
                break;
            }
        }
    }

    /**
     * 播报相关的广播接收器
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyApp.saveLog("mBroadcastReceiver called", "autoTourControl.log");


            String action = intent.getAction();
            MyApp.saveLog("触发 action = " + action, "autoTourControl.log");

            autoTourControlInit(action);
        }

    };


    /**
     * Listens for border-play and download-finished actions, and either one triggers a narration
     * check.
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApp.strBorderPlayCast);
        myIntentFilter.addAction(MyApp.strDownloadFinish);
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    /**
     * Timestamp kept by RefreshTask; it advances to GlobalParam's last timer and is reset to now
     * when more than 10 s away from it.
     */
    private long lastTimer = 0L;

    /**
     * Remembers whether the previous RefreshTask tick saw another app on top, so the first tick
     * back in the foreground can reset TracePointFilter.
     */
    private boolean lastHomeMode = false;


    /**
     * Set when a pass starts; the watchdog timeouts in autoTourControlInit are measured from this
     * time.
     */
    public static long lastTimerSetStatus = 0L;

    private synchronized void autoTourControlInit(final String action) {

        MyApp.saveLog("--------------------------  播报控制开始 bSpeakServiceStatus="+getSpeakServiceStatus()+" action＝" + action, "autoTourControl.log");


        // While busy, this acts as a watchdog instead of starting work. After 60 s the flag is
        // released if no media is playing, and after 300 s it is released regardless. For example,
        // with the flag set at t=0 and media playing at t=63 s it stays set, but at t=301 s it is
        // cleared. Releasing it here does not start a pass; the next tick does that.
        if (getSpeakServiceStatus()) {
            MyApp.saveLog("进行中，返回", "autoTourControl.log");


            if (System.currentTimeMillis() - lastTimerSetStatus > 60000) {
                if (!MyApp.isMediaPlaying()) {
                    setSpeakServiceStatus(false, "限制 60秒");
                }
            }

            if (System.currentTimeMillis() - lastTimerSetStatus > 300000) {
                setSpeakServiceStatus(false, "限制 300秒");
            }
        } else {
            // The flag is raised before autoTourControl runs, so concurrent triggers see it busy
            // and skip.
            setSpeakStatus(true, 0, "autoTourControlInit 开始 ");

            lastTimerSetStatus = System.currentTimeMillis();

            autoTourControl();
        }
    }

    /**
     * 检查自动播报的各项条件，满足时启动播报任务
     */
    private void autoTourControl() {

        // Each failed guard below clears the busy flag immediately and gives up. The next 3-second
        // tick retries from the start.
        if (!GeoUtils.gpsIsOpen()) {
            MyApp.saveLog(" gps Is not Open ", "autoTourControl.log");
            setSpeakStatus(false, 0, "没有打开gps");
            return;
        }

        MyApp.saveLog("NewGuidMapActivity_SdkMapNew.getEnterGuideUI()="+ NewGuidMapActivity_SdkMapNew.getEnterGuideUI(), "autoTourControl.log");
        if (!NewGuidMapActivity_SdkMapNew.getEnterGuideUI()) {
            setSpeakStatus(false, 0, "只有进入导游UI，自动播报才继续");
            return;
        }


        boolean isAutoPlay = GlobalParam.getAppAutoPlay();

        MyApp.saveLog("检查是否是自动播报  isAutoPlay=" + isAutoPlay, "autoTourControl.log");
        if (isAutoPlay) {
            final SpeechUtility speechUtility = SpeechUtility.getUtility();

            if (speechUtility == null) {
                MyApp.saveLog("SpeechUtility.getUtility() is null, returned ", "autoTourControl.log");
                setSpeakStatus(false, 0, "SpeechUtility.getUtility()");
                return;
            }

            MyApp.saveLog("SpeechUtility.getUtility() passed ", "autoTourControl.log");


            MyApp.saveLog("检查位置是否定位成功 粗略位置就可以", "autoTourControl.log");
            // A rough fix is enough to proceed, and a failure here clears the flag without
            // starting a task.
            if (!GlobalParam.getInstance().locationReady_rough()) {
                MyApp.saveLog("检查位置是否定位成功 粗略位置就可以 - 不成功", "autoTourControl.log");
                setSpeakStatus(false, 0, "检查位置是否定位成功 粗略位置就可以 - 不成功");
            } else {

                MyApp.saveLog("是否启动模拟播报 isAnalogPlay="+NewGuidMapActivity_SdkMapNew.isAnalogPlay, "autoTourControl.log");
                if (NewGuidMapActivity_SdkMapNew.isAnalogPlay) {
                    setSpeakStatus(false, 0, "isAnalogPlay");
                }else {

                    MyApp.saveLog("test1", "autoTourControl.log");


                    // Phone calls and recording mode suppress narration until a later tick finds
                    // them over.
                    if ((GlobalParam.isCallPhoneStatus) || MyApp.getInstance().recordingMode) {
                        MyApp.saveLog("过滤条件， 拨打或接听电话,开启录音模式跳过...   GlobalParam.isCallPhoneStatus "+GlobalParam.isCallPhoneStatus+"  MyApp.getInstance().recordingMode "+MyApp.getInstance().recordingMode, "autoTourControl.log");
                        setSpeakStatus(false, 0, "过滤条件， 拨打或接听电话,开启录音模式跳过");
                    }else {
                        MyApp.saveLog("test2", "autoTourControl.log");


                        if (MyApp.isMediaPlaying()) {
                            MyApp.saveLog(" 正在进行播报，直接跳过自动播报 ", "autoTourControl.log");
                            setSpeakStatus(false, 0, " mediaPlaying");
                            return;
                        }

                        MyApp.saveLog("test3", "autoTourControl.log");


                        MyApp.saveLog("test4", "autoTourControl.log");


                        GlobalParam.checkAutoPlayStatus();

                        AutoTourTask autoTourTask = new AutoTourTask();

                        Object arrObjects[]=new Object[1];

                        // A random string used only to tie this task's start and onPostExecute log
                        // lines together.
                        arrObjects[0] = "" + Math.random();

                        MyApp.saveLog("test4 arrObjects[0] "+arrObjects[0], "autoTourControl.log");


                        autoTourTask.execute(arrObjects);
                    }
                }
            }
        } else {
            setSpeakStatus(false, 0, "检查是否是自动播报");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////


    static final int maxCacheNum = 6;


    /**
     * 边界播报次数
     */
    private static int iBorderPlayCnt = 0;


    /**
     * 景点播放次数
     */
    private static int iSpotPlayCnt = 0;


    /**
     * 自动播报任务：先处理边界播报，否则更新景点播放列表
     */
    class AutoTourTask extends AsyncTask<Object, Object, Object> {


        /**
         * Holds the random key passed to execute, used only in the onPostExecute log line.
         */
        String strRandomKey = "";

        @Override
        protected Object doInBackground(Object... arrParams) {

            strRandomKey = (String) arrParams[0];

            MyApp.saveLog("SpeechUtility.getUtility().checkServiceInstalled()= " + SpeechUtility.getUtility().checkServiceInstalled(), "autoTourControl.log");
            MyApp.saveLog("MyApp.checkNetworkStatus()= " + MyApp.checkNetworkStatus(), "autoTourControl.log");


            // 判断是否在某播报边界范围内
            int iBorderPlay = 2;

            // App type 1 picks city mode for scene type 0 and scene mode for scene type 2; other
            // scene types keep 2. Any other app type uses world mode. A result of 0 means border
            // narration with a 5000 ms hold, 1 means border narration with a 100 ms hold, and
            // anything else goes on to the spot check.
            if (GlobalParam.getCurrentAppType() == 1) {
                if (GlobalParam.getInstance().getAppMainSceneType() == 0) {
                    MyApp.setCityModeRadius();
                    iBorderPlay = MyApp.autoCityPlayMode();
                    MyApp.saveLog("播报边界控制   city mode called iBorderPlay="+iBorderPlay, "autoTourControl.log");
                } else if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                    iBorderPlay = MyApp.autoScenePlayMode();
                }
            } else {
                MyApp.setCityModeRadius();
                iBorderPlay = MyApp.autoWorldPlayMode();
            }

            MyApp.saveLog("播报边界控制  iBorderPlay="+iBorderPlay, "autoTourControl.log");



            MyApp.saveLog("iBorderPlay="+iBorderPlay, "bSpeakServiceStart.log");

            if (iBorderPlay == 0){
                MyApp.setBorderPlayTts(true);

                MyApp.saveLog("播报边界而已 5000", "autoTourControl.log");
                iBorderPlayCnt++;

                Message msg = new Message();
                msg.what = 5000;
                handler.sendMessage(msg);

                return false;
            }else if(iBorderPlay == 1){
                MyApp.setBorderPlayTts(true);

                MyApp.saveLog("播报边界而已 100", "autoTourControl.log");
                iBorderPlayCnt++;

                Message msg = new Message();
                msg.what = 100;
                handler.sendMessage(msg);

                return false;
            }else{
                MyApp.saveLog("不是播报边界，继续", "autoTourControl.log");

                long timersNow = DateUtil.getMillis();
                // In walk mode with no GPS update for over 30 s, the flag is released at once
                // without touching the playlist.
                if ((timersNow - GlobalParam.getInstance().getLastGpsTimer()) > 30000 && GlobalParam.isWalkMode()) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);

                    MyApp.saveLog("在景区里面,但是gps工作不正常,自动播报不要继续", "autoTourControl.log");

                    return false;
                }


                // 在播放此边界外，继续下一步： 寻找此范围内是否有景点，如果有，就进入哪个景点的播报程序

                MyApp app = MyApp.getInstance();

                // Used only in log output.
                iTestCount++;


                List<ITourData> iTourDataList = null;

                MyApp.saveLog("找到符合播报条件的景点+景区列表", "autoTourControl.log");

                //这里我们判断一下围栏的工具类在哪个app中添加的
                if (GlobalParam.getCurrentAppType()== 2){

                    MyApp.saveLog("call FenceTool.getPointPlayList() before", "autoTourControl.log");
                    // For app type 2 the candidates come from FenceTool. A null list releases the
                    // flag at once and stops.
                    iTourDataList = FenceTool.getPointPlayList();
                    MyApp.saveLog("call FenceTool.getPointPlayList() after", "autoTourControl.log");

                    if (iTourDataList == null) {
                        MyApp.saveLog("iTourDataList!=null", "autoTourControl.log");
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                        return false;
                    }

                    MyApp.saveLog( "==========> FenceTool.getPointPlayList start ", "autoTourControl.log");

                    Log.e("FenceTool","==========> FenceTool.getPointPlayList start ");

                    MyApp.saveLog( "==========> FenceTool.getPointPlayList start size="+iTourDataList.size(), "autoTourControl.log");

                    Log.e("FenceTool","==========> FenceTool.getPointPlayList start size="+iTourDataList.size());

                }else{

                    iTourDataList = MyApp.getITourDataList();
                }

                MyApp.saveLogAbsolute("-----》 AutoTourTask app.getPointPlayList started iTourDataList.size()=" + iTourDataList.size(), "autoTourControl.log");

                // Builds point tags from the candidate data, swaps them in with changeTagList,
                // then calls updatePlayList. When that returns true a spot was queued, so the spot
                // count rises and the flag is held for 5000 ms; otherwise it is released with no
                // delay.
                ArrayList<PointTag> pointPlayList = app.getPointPlayList(iTourDataList);


                MyApp.saveLogAbsolute("-----》 AutoTourTask pointPlayList.size() " + pointPlayList.size() + " " + iTestCount, "autoTourControl.log");

                app.changeTagList(pointPlayList);
                MyApp.saveLogAbsolute("-----》 AutoTourTask after app.changeTagList(pointPlayList)", "autoTourControl.log");


                int iDelay = 0;
                if (app.updatePlayList()) {
                    iSpotPlayCnt++;
                    iDelay = 5000;
                }

                Message msg = new Message();
                msg.what = iDelay;
                handler.sendMessage(msg);

                // onPostExecute only logs, so this return value affects nothing.
                return true;
            }

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            MyApp.saveLogAbsolute("-----888888888888888888》 onPostExecute AutoTourTask is done " + strRandomKey, "autoTourControl.log");
        }

    }


    private static int iTestCount = 0;


    /**
     * Compares the top task's package with the app's own package, returning true when some other
     * app is in front.
     */
    public static boolean isHome() {
        ActivityManager mActivityManager = (ActivityManager) MyApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);

        String pkgName = MyApp.getInstance().getPackageName();

        if (pkgName.equalsIgnoreCase(rti.get(0).topActivity.getPackageName())) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Every change is logged together with the caller's source label, which makes it possible to
     * trace who set or cleared the flag.
     */
    public static void setSpeakServiceStatus(boolean bStatus, final String source) {
        bSpeakServiceStatus = bStatus;
        MyApp.saveLogAbsolute("-----》 setSpeakServiceStatus set to  " + bSpeakServiceStatus + " source="+source, "autoTourControl.log");
    }

    public static boolean getSpeakServiceStatus() {
        return bSpeakServiceStatus;
    }


    class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // Locks on the class object, which is a different lock from the instance lock held by
            // autoTourControlInit.
            synchronized (FloatWindowService.class) {
                MyApp.getInstance().startShakeListener();

                if (isHome()) {
                    lastHomeMode = true;
                } else {
                    GlobalParam gp = GlobalParam.getInstance();

                    // Takes the newer of the local and GlobalParam timestamps, so lastTimer only
                    // moves forward from that source.
                    if (lastTimer < gp.getLastTimer()) {
                        lastTimer = gp.getLastTimer();
                    }

                    long timer = DateUtil.getMillis();
                    // Resets a stale or future timestamp to now. For example, with now=100000 and
                    // lastTimer=85000 the gap is 15000, which exceeds 10000, so lastTimer becomes
                    // 100000.
                    if (Math.abs(timer - lastTimer) > 10000L) {
                        lastTimer = timer;
                    }

                    // On the first foreground tick after being in the background, the location
                    // success counter restarts from zero.
                    if (lastHomeMode) {
                        TracePointFilter.locationSuccessNum = 0;
                    }

                    lastHomeMode = false;
                }
            }
        }
    }
}
