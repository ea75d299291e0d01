/*
 * Keeps recorded foot traces grouped into per-day buckets in the static dayList. On the first
 * getInstance call, dayList is filled by scanning the subfolders of the foot folder. GPS fixes
 * passed to addTracePoint are appended to today's guide line, after getInstance has run the scan.
 * Separately, startLoadTrace and startLoadTracePoints fetch trace JSON over HTTP on background
 * threads, write it to files and broadcast an intent. getNetworkTraceLines and getNetworkTraceLine
 * later parse those files with Gson. Lines are matched by md5 without regard to case.
 */
package com.alnora.hbwds.trace;

import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.forshare.ShareClient;
import com.alnora.hbwds.happytour.download.FileUtil;
import com.alnora.hbwds.happytour.utils.DefinitionAdv;
import com.alnora.hbwds.service.GlobalParam;
import com.alnora.hbwds.service.NetWorkTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TraceCollection implements Serializable {
	public static final String DayTitleTag = "DayTitleTag";
	public static final String LineIndexTag = "LineIndexTag";
	public static final String TextTitleTag = "TextTitleTag";
	public static final String cfgName = "TraceCollection";
	/**
	 * Shared by every caller through static methods. getInstance sorts it, but getTraceInfoForDay
	 * and addTraceLine append any new day at the end without sorting again.
	 */
	public static ArrayList<TraceDay> dayList = new ArrayList<TraceDay>();
	/**
	 * Cache of lines parsed from the network foot file. getNetworkTraceLines fills it only while
	 * it is empty, and startLoadTrace clears it so the next read parses the file again.
	 */
	List<TraceLine> networkDataSource = new ArrayList<TraceLine>();
	
	private static final long serialVersionUID = 6793416945168746119L;
	private static TraceCollection instance = null;

    /**
     * A subfolder whose name starts with "nofootline" turns line drawing off. If the folder is
     * missing or cannot be listed, listFiles gives null and the result stays true.
     */
    public static boolean isDrawFootLine() {
        String footPath = DefinitionAdv.getFootfolder();
        File dir = new File(footPath);

        File[] file = dir.listFiles();// 表示的是这个目录下的所有文件夹
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                if (file[i].isDirectory()) {
                    //如是是“nofootline”表示不显示线路，否则显示线路
                    if (file[i].getName().startsWith("nofootline")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

	public TraceLine readTraceLineForMd5(String lineMd5) {
		return readTraceLine(DefinitionAdv.getFootfolder(lineMd5));
	}
	/**
	 * If the file exists, the parsed line is registered under the day of its timer, replacing any
	 * line with the same md5. A missing path returns a blank TraceLine that is not registered, and
	 * a null parse result is returned as null.
	 */
	public TraceLine readTraceLine(String path)
	{
		Log.e("ShowFootPrint_SdkMap","readTraceLine reading path=" + path);

		TraceLine line = new TraceLine();
		File file = new File(path);
		if (file.exists() == true) {
			Log.e("ShowFootPrint_SdkMap","readTraceLine reading path=" + path);
			line = line.readConfigData(path);
			if (line != null) 
			{
				TraceDay mTraceDay = getTraceInfoForDay(line.getTimer());
				mTraceDay.addTraceLine(line);
			}
		}
		return line;
	}
	/**
	 * Parses like readTraceLine but leaves dayList untouched, so the line is not shown among the
	 * local traces.
	 */
	public TraceLine readTempTraceLine(String path)
	{
		TraceLine line = new TraceLine();
		File file = new File(path);
		if (file.exists() == true) {
			line = line.readConfigData(path);
		}
		return line;
	}


	/**
	 * Synchronized on the class, so the folder scan runs once. Each subdirectory of the foot
	 * folder is read as one TraceLine and grouped by day through addTraceLine; then the days are
	 * put in date order and each day's lines in timer order, oldest first.
	 */
	public static TraceCollection getInstance() {
		synchronized (TraceCollection.class) {
			if (instance == null) {
				instance = new TraceCollection();
				MyApp.saveLog("TraceCollection getInstance()", "TraceCollection.log");
				String footPath = DefinitionAdv.getFootfolder();
				// The day list is rebuilt from disk only here, inside the first-call guard.
				dayList.clear();
				File dir = new File(footPath); 
				 
				File[] fileList = dir.listFiles();// 表示的是这个目录下的所有文件夹
				MyApp.saveLog("TraceCollection fileList.length="+ (fileList != null ? fileList.length : 0), "TraceCollection.log");
				TraceDay mTraceDay;
				TraceLine tLine;
				MyApp.saveLog("--- 11111 initdayList.size() =" + dayList.size(), "TraceCollection.log");
				int i = 0;
				for(i = (dayList.size() - 1); i >= 0; i--)
				{
					mTraceDay = dayList.get(i);
					MyApp.saveLog("1 traceday " + i  +" init TraceCollection ="+ mTraceDay.getDayTitle(), "TraceCollection.log");
					for(int j = (mTraceDay.lineList.size() - 1); j >= 0; j--)
					{
						if(mTraceDay.lineList.get(j).isValid())
						{
							tLine = mTraceDay.lineList.get(j);
							MyApp.saveLog("traceline " + j  +" init TraceCollection getTraceline called tLine.getTraceLineMd5()=" + tLine.getTraceLineMd5(), "TraceCollection.log");
							MyApp.saveLog("traceline " + j  +" init TraceCollection getTraceline called tLine.actionList.size()=" + tLine.actionList.size(), "TraceCollection.log");
						}
					}
				}
				if (fileList != null) {
					for (i = 0; i < fileList.length; i++) {
						if (fileList[i].isDirectory()) {
							MyApp.saveLog("getInstance() cfgPath "+fileList[i], "trace.txt");
							TraceLine mTraceLine = new TraceLine();
							try 
							{
								// If reading throws, mTraceLine keeps the blank TraceLine created
								// above and is still added.
								mTraceLine = mTraceLine.readConfigData(fileList[i].getAbsolutePath());
							} 
							catch (Exception e) 
							{
								
							}
							if (mTraceLine != null) 
							{
								MyApp.saveLog(i  +" TraceCollection mTraceLine.actionList.size()=" + mTraceLine.actionList.size(), "TraceCollection.log");
								addTraceLine(mTraceLine);
							}
						}
					}
					// TraceDay.compareTo compares dayTitle strings, so the day order follows the
					// text of DateUtil's date format.
					Collections.sort(dayList);
					for (TraceDay day : dayList)
						Collections.sort(day.lineList, (l1, l2) -> Long.compare(l1.getTimer(), l2.getTimer()));
					MyApp.saveLog("--- 333333 initdayList.size() =" + dayList.size(), "TraceCollection.log");
					printme("just after add one traceline");
				}
				printme("final output");
			}			
			return instance;
		}
	}

	
	/**
	 * Forwards the login event to every line of every day.
	 */
	public void userLoginEvent(){
		for (int i = 0; i < dayList.size(); i++) {
			TraceDay day = dayList.get(i);
			for (int j = 0; j < day.lineList.size(); j++) {
				day.lineList.get(j).userLoginEvent();
			}
		}
	}

	public static void addTracePoint(long timer, double lat, double lng, int ac, double speed) {
		MyApp.saveLog("TraceCollection addTracePoint  " + lat + " " + lng, "addTracePoint.log");
		// The filter flag comes from the stored tour filter marker status.
		addTracePoint(timer, lat, lng, GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath()), ac, speed);
	}

	public static void addTracePoint(long timer, double lat, double lng, boolean isFilter, int ac, double speed) {
		TracePoint tracePoint;
		double mSpeed = 0.0;
		// Drops a fix when either coordinate prints as "0.0", which is an exactly zero value. For
		// example, lat 0.0 gives the string "0.0" and the method returns.
		if (("" + lat).equalsIgnoreCase("0.0") || ("" + lng).equalsIgnoreCase("0.0"))
			return;

		MyApp.saveLog("TraceCollection addTracePoint continue  " + lat + " " + lng, "addTracePoint.log");

		TraceCollection mTraceCollection = getInstance();
		TraceDay mTraceDay;
		TraceLine mTraceLine;
		// Finds today's day by the current clock, creating it if absent. getTodayGuideTraceLine
		// then returns the day's first guide line, or creates and saves one.
		mTraceDay = mTraceCollection.getTraceInfoForDay();
		mTraceLine = mTraceDay.getTodayGuideTraceLine();

		TracePoint lastTracePoint = mTraceLine.getLastPoint();
		// Speed is measured from the line's previous point. The first point of a line keeps a
		// speed of 0.0.
		if (lastTracePoint != null) {
			long timeStamp = lastTracePoint.getTimeStamp();
			double latitude = lastTracePoint.getLatitude();
			double longitude = lastTracePoint.getLongitude();
			mSpeed = TracePointFilter.calcSpeed(timeStamp, latitude, longitude, timer, lat, lng);
		}

		tracePoint = new TracePoint(timer, lat, lng, isFilter, ac, mSpeed);
		mTraceLine.AddTracePoint(tracePoint);
	}
	public TraceDay getTraceInfoForDay() {
		return getTraceInfoForDay(DateUtil.dateFormatter.format(new Date(System.currentTimeMillis())));
	}
	
	public static TraceDay getTraceInfoForDay(long timer) {
		
		return getTraceInfoForDay(DateUtil.dateFormatter.format(new Date(timer)));
	}
	
	/**
	 * Looks the title up without regard to case. If it is absent, a new empty day with that title
	 * is appended at the end of dayList and returned, so the call never returns null.
	 */
	public static TraceDay getTraceInfoForDay(String day) {
		TraceDay mTraceDay = null;
		for (int i = 0; i < dayList.size(); i++)
		{
			if (dayList.get(i).getDayTitle().equalsIgnoreCase(day))
			{
				mTraceDay = dayList.get(i);
				break;
			}
		}
		if (mTraceDay == null)
		{
			mTraceDay = new TraceDay();
			mTraceDay.setDayTitle(day);
			dayList.add(mTraceDay);
		}
		return mTraceDay;
	}

	/**
	 * Groups the line under the day its timer formats to, creating that day if needed.
	 * TraceDay.addTraceLine replaces a line with the same md5 rather than adding a duplicate.
	 * Always returns true.
	 */
	public static boolean addTraceLine(TraceLine mTraceLine) {
		printme("addTraceLinestart");
		String day = DateUtil.dateFormatter.format(new Date(mTraceLine.getTimer()));
		boolean bAdd = false;
		for (int i = 0; i < dayList.size(); i++)
		{
			if (dayList.get(i).getDayTitle().equalsIgnoreCase(day))
			{
				dayList.get(i).addTraceLine(mTraceLine);
				bAdd = true;
				break;
			}
		}
		if (bAdd == false)
		{
			TraceDay mTraceDay = new TraceDay();
			mTraceDay.setDayTitle(day);
			mTraceDay.addTraceLine(mTraceLine);
			dayList.add(mTraceDay);
		}
			printme("addTraceLineend");
		return true;
		
	}
	
	/**
	 * Logs every day, and each valid line's md5 and action count, walking from the end of each
	 * list.
	 */
	public static void printme(String label)
	{
		TraceDay mTraceDay;
		TraceLine tLine;
		MyApp.saveLog("printme -------------------------- " + label + " --------------------------------", "TraceCollection.log");
		MyApp.saveLog(" dayList.size() =" + dayList.size(), "TraceCollection.log");
		for(int i = (dayList.size() - 1); i >= 0; i--)
		{
			mTraceDay = dayList.get(i);
			MyApp.saveLog("333333 traceday " + i  +" init TraceCollection ="+ mTraceDay.getDayTitle(), "TraceCollection.log");
			for(int j = (mTraceDay.lineList.size() - 1); j >= 0; j--)
			{
				if(mTraceDay.lineList.get(j).isValid())
				{
					tLine = mTraceDay.lineList.get(j);
					MyApp.saveLog("traceline " + j  +" init TraceCollection getTraceline called tLine.getTraceLineMd5()=" + tLine.getTraceLineMd5(), "TraceCollection.log");
					MyApp.saveLog("traceline " + j  +" init TraceCollection getTraceline called tLine.actionList.size()=" + tLine.actionList.size(), "TraceCollection.log");
				}
			}
		}
	}

	/**
	 * Days are walked from the end of dayList, so the newest day comes first.
	 */
	public List<ContentValues> getContentValues()
	{
		List<ContentValues> list = new ArrayList<ContentValues>();
		TraceDay mTraceDay;

		for(int i = (dayList.size() - 1); i >= 0; i--)
		{
			mTraceDay = dayList.get(i);
			list.addAll(mTraceDay.getContentValues());
		}
		return list;
	}
	/**
	 * Collects only valid lines, walking both lists from the end. After getInstance's sort, the
	 * newest day and its latest line come first.
	 */
	public ArrayList<TraceLine> getAllTraceLine() {
		ArrayList<TraceLine> mLines = new ArrayList<TraceLine>();
		TraceDay mTraceDay;
		for(int i = (dayList.size() - 1); i >= 0; i--)
		{
			mTraceDay = dayList.get(i);
			for(int j = (mTraceDay.lineList.size() - 1); j >= 0; j--)
			{
				if(mTraceDay.lineList.get(j).isValid())
					mLines.add(mTraceDay.lineList.get(j));
			}
		}
		return mLines;
	}
	
	/**
	 * Returns the first day, searched from the newest, holding a line with this md5, or null if
	 * none has it.
	 */
	public TraceDay getTraceDayForLineMd5(String lineMd5) {
		
		TraceDay mTraceDay;
		for(int i = (dayList.size() - 1); i >= 0; i--)
		{
			mTraceDay = dayList.get(i);
			for(int j = (mTraceDay.lineList.size() - 1); j >= 0; j--)
			{
				if(mTraceDay.lineList.get(j).getTraceLineMd5().equalsIgnoreCase(lineMd5))
					return mTraceDay;
			}
		}
		return null;
	}
	
	public static void startLoadTrace()
	{
		// Clearing the cache first makes the next getNetworkTraceLines parse the file again.
		getInstance().networkDataSource.clear();
		int active = MyApp.checkNetworkStatus();
		// Fetches only when checkNetworkStatus reports a nonzero status. Otherwise nothing is
		// requested.
		if(active != 0)
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = NetWorkTools.getDigestUrl() + "trace?key=" + MyApp.getInstance().getPackageName();
					String trace = ShareClient.getbackdata(url);
					Log.e("HHEE", "trace json "+trace);
					// The response is written to the network foot path before the broadcast, so a
					// listener receiving type 1013 can read the file.
					FileUtil.writeFile(DefinitionAdv.getNetworkFootPath(),trace);

					Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
					mIntent.putExtra("WEBINFTERFACE_TYPE", 1013);
					MyApp.getInstance().sendBroadcast(mIntent);
				}
			}).start();
		}
	}
	
	public static void startLoadTracePoints(final String lineMd5)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				// No network check is made here. The response is saved to the network foot path
				// with lineMd5 appended, and type 1014 is broadcast once it is written.
				String url = NetWorkTools.getDigestUrl() + "traceLine?key=" + lineMd5;
				Log.e("HHEE", "startLoadTracePoints url="+url);

				String trace = ShareClient.getbackdata(url);
				FileUtil.writeFile(DefinitionAdv.getNetworkFootPath()+lineMd5 ,trace);
				
				Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
				mIntent.putExtra("WEBINFTERFACE_TYPE", 1014);
				MyApp.getInstance().sendBroadcast(mIntent);
			}
		}).start();
	}

	public List<TraceLine> getNetworkTraceLines() {
		// Parses the file only while the cache is empty. If Gson yields null, the file is deleted
		// and a fresh download is started. A read or parse exception is only logged, so no
		// download follows.
		if (networkDataSource.size() < 1) {
			String path = DefinitionAdv.getNetworkFootPath();
			Log.e("HHEE", "path="+path);
			boolean isLoadError = false;
			try {
				String trace = FileUtil.readTxt(path, "UTF-8");
				Type t = new TypeToken<List<TraceLine>>() {
				}.getType();
				List<TraceLine> list = new Gson().fromJson(trace, t);
				if (list != null)
					networkDataSource.addAll(list);
				else
					isLoadError = true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (isLoadError == true) {
				try {
					new File(path).delete();
					startLoadTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return networkDataSource;
	}
	
	/**
	 * Parses one line from a file written by startLoadTracePoints. Returns null if reading or
	 * parsing fails.
	 */
	public static TraceLine getNetworkTraceLine(String path) {
		TraceLine line = null;

		try {
			String trace = FileUtil.readTxt(path, "UTF-8");
			Type t = new TypeToken<TraceLine>() {
			}.getType();
			Gson g = new Gson();
			line = g.fromJson(trace, t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return line;
	}
	
	/**
	 * Replaces each matching entry at the same index, keeping the list order. Nothing is added
	 * when no entry matches.
	 */
	public void addNetworkTraceLine(String lineMd5, TraceLine line)
	{
		for(int i = 0; i < networkDataSource.size(); i++)
		{
			if(networkDataSource.get(i).getTraceLineMd5().equalsIgnoreCase(lineMd5))
			{
				networkDataSource.remove(i);
				networkDataSource.add(i, line);
			}
		}
	}

	public TraceLine getTraceline(String lineMd5,int type) {
		TraceLine tLine;
		MyApp.saveLog("TraceCollection getTraceline called lineMd5=" + lineMd5, "TraceCollection.log");
		List<TraceLine> list;
		// Type 0 searches the valid local lines, and any other value searches the network lines.
		// The first md5 match is returned, or null.
		if(type == 0)
			 list = getAllTraceLine();
		else
			 list = getNetworkTraceLines();

		for(int i = 0; i < list.size(); i++)
		{
			MyApp.saveLog(i  +" TraceCollection getTraceline called list.get(i).actionList.size()=" + list.get(i).actionList.size(), "TraceCollection.log");
			if(list.get(i).getTraceLineMd5().equalsIgnoreCase(lineMd5))
			{
				tLine = list.get(i);
				MyApp.saveLog("TraceCollection getTraceline called tLine.actionList.size()=" + tLine.actionList.size(), "TraceCollection.log");
				return tLine;
			}
		}
			
		return null;
	}
}
