/*
 * One day's bucket of trace lines, titled by dayTitle and ordered against other days by comparing
 * those titles as strings. Lines are kept unique by md5 when added through addTraceLine. The class
 * finds or creates the day's guide line for new points and builds ContentValues rows for a
 * listing. It also hand-builds JSON strings describing one line by its list index.
 */
package com.alnora.hbwds.trace;

import android.content.ContentValues;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TraceDay implements Serializable, Comparable<TraceDay> {
	private static String TAG = "TraceDay";
	/**
	 * Public so that TraceCollection can read it and sort it in place by timer.
	 */
	public ArrayList<TraceLine> lineList = new ArrayList<TraceLine>();
	private String dayTitle = "";
	private static final long serialVersionUID = -3322065480233603388L;

	/**
	 * A line whose md5 is already present replaces the old one at the same index. A null line is
	 * ignored.
	 */
	public void addTraceLine(TraceLine line)
	{
		if (line != null)
		{
			for (int i = 0; i < lineList.size(); i++) {
				if (lineList.get(i).getTraceLineMd5().equalsIgnoreCase(line.getTraceLineMd5())) {
					lineList.set(i, line);
					return;
				}
			}
			lineList.add(line);
		}
	}
	
	public String getDayTitle() {
		return dayTitle;
	}

	public void setDayTitle(String dayTitle) {
		this.dayTitle = dayTitle;
	}
	
	public TraceLine getTraceLine(int index) {
		if (index >= 0 && index < lineList.size())
			return lineList.get(index);
		return null;
	}
	
	public synchronized String getpath(int pos)
	{
		String  name=lineList.get(pos).getTraceLineMd5();
		return name;
	}
	
	/**
	 * Returns null when the list is empty. Otherwise it removes the line at pos and returns its
	 * md5.
	 */
	public synchronized String deletedayline(int pos)
	{
		if(lineList.size()<1)
		{
			return null;
		}
		else 
		{
			String name=lineList.get(pos).getTraceLineMd5();
			lineList.remove(pos);
			return name;
		}
	}
	
	public boolean IsTodayGuideTraceLine()
	{
		for (int i = 0; i < lineList.size(); i++) {
			if (lineList.get(i).IsGuide())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the first line marked as a guide. If there is none, a new one is created, saved and
	 * appended.
	 */
	public TraceLine getTodayGuideTraceLine()
	{
		for (int i = 0; i < lineList.size(); i++) {
			if (lineList.get(i).IsGuide())
				return lineList.get(i);
		}
		return createTodayGuideTraceLine();
		
	}

	private TraceLine createTodayGuideTraceLine() {
		// The new line is saved through SaveObjectData before it is appended.
		TraceLine mTraceLine = new TraceLine(DateUtil.getMillis());
		mTraceLine.SaveObjectData();
		lineList.add(mTraceLine);
		return mTraceLine;
	}
	public TraceLine createTraceLine() {
		TraceLine mTraceLine = new TraceLine(DateUtil.getMillis(), false);
		mTraceLine.SaveObjectData();
		lineList.add(mTraceLine);
		return mTraceLine;
	}

	@Override
	public int compareTo(TraceDay o) {
		return dayTitle.compareTo(o.dayTitle);
	}

	public List<ContentValues> getContentValues()
	{
		List<ContentValues> list = new ArrayList<ContentValues>();
		int index = 0;
		String footString = MyApp.getInstance().getString(R.string.foot_print_label);

		// Walks from the newest index. index counts only valid lines, which numbers the fallback
		// titles. LineIndexTag stores the real position i, so the caller can pass it to
		// getTraceLine. For example, lines [valid, invalid, valid] give rows with i=2 and index 1,
		// then i=0 and index 2.
		for (int i = lineList.size()-1; i >=0 ; i--) 
		{

			if(lineList.get(i).isValid() == true)
			{
				index++;
				ContentValues cv = new ContentValues();
				cv.put(TraceCollection.DayTitleTag, dayTitle);
				cv.put(TraceCollection.LineIndexTag, i);
				String title = lineList.get(i).getLineTitle();
				// Titles of zero or one character are replaced by the day title, the foot print
				// label and the running index.
				if (title.length() > 1)
				{
					cv.put(TraceCollection.TextTitleTag, title);
				}
				else
				{
					cv.put(TraceCollection.TextTitleTag, dayTitle+" "+footString + "_" + index);
				}
				list.add(cv);
			}
		}
		return list;
	}
	
	public String getDayJson() {
		return getDayJson(lineList.size() - 1);
	}

	public ArrayList<Integer> getDayForLinePointIndex(int lineIndex){
		ArrayList<Integer> pointIndex = new ArrayList<Integer>() ;
		if (lineIndex >= 0 && lineIndex < lineList.size()) {
			TraceLine mTraceLine = lineList.get(lineIndex);
			if(mTraceLine != null){
				pointIndex = mTraceLine.getLinePointIndex();
			}
		}
		return pointIndex;
	}
	
	public String getDayJson(int lineIndex)
	{
		if (lineIndex >= 0 && lineIndex < lineList.size()) {
			TraceLine mTraceLine = lineList.get(lineIndex);
			// The md5, total time and distance are quoted as strings, and getJsonData fills the
			// Info array. An index out of range gives an empty Info array.
			if (mTraceLine != null)
				return "{\"md5\":\"" + mTraceLine.getTraceLineMd5() + "\",\"time\":\"" + mTraceLine.getSumTimer() + "\",\"dist\":\"" + mTraceLine.getSumDist() + "\",\"Info\":"
						+ "[" + mTraceLine.getJsonData() + "]}";
		}
		return "{\"Info\":[]}";
	}

	public String getLineFootJson(int lineIndex)
	{
		String json;
		if (lineIndex >= 0 && lineIndex < lineList.size())
		{
			TraceLine mTraceLine = lineList.get(lineIndex);
			if (mTraceLine != null)
			{
				json = mTraceLine.getFootJsonData();
				// The foot JSON is spliced in after the comma that follows the dist field, so its
				// text must supply any remaining fields and the object's closing brace.
				return "{\"Info\":[{\"id\":\"" + dayTitle + "\",\"md5\":\"" + mTraceLine.getTraceLineMd5() + "\",\"time\":\"" + mTraceLine.getSumTimer() + "\",\"dist\":\"" + mTraceLine.getSumDist() + "\","
						+ json + "]}";
			}
		}
		return "{\"Info\":[]}";
	}

	/**
	 * Removes only the first line whose md5 matches.
	 */
	public synchronized void removeTraceLine(TraceLine line) {
		if (line != null) {
			for (int i = 0; i < lineList.size(); i++) {
				if (lineList.get(i).getTraceLineMd5().equalsIgnoreCase(line.getTraceLineMd5())) {
					lineList.remove(i);
					return;
				}
			}
		}
	}
}
