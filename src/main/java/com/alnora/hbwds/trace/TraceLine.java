package com.alnora.hbwds.trace;

import android.location.Location;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.happytour.utils.DefinitionAdv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * One trace line, saved in its own folder under the foot folder, named by the md5 of its creation
 * time. Lines from the server are read by Gson into the same fields.
 */
public class TraceLine implements Serializable {
	private static final long serialVersionUID = 1L;
	private String md5 = "";
	private long timer = 0L;
	private boolean guide = false;
	private String lineTitle = "";
	private ArrayList<TracePoint> pointList = new ArrayList<TracePoint>();
	/**
	 * Times of the user's login events.
	 */
	public ArrayList<Long> actionList = new ArrayList<Long>();

	public TraceLine() {
	}

	/**
	 * Today's guide line.
	 */
	public TraceLine(long timer) {
		this(timer, true);
	}

	public TraceLine(long timer, boolean guide) {
		this.timer = timer;
		this.guide = guide;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(timer).getBytes("UTF-8"));
			md5 = String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SaveObjectData() {
		File dir = new File(DefinitionAdv.getFootfolder(md5));
		dir.mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, TraceCollection.cfgName)))) {
			out.writeObject(this);
		} catch (Exception e) {
			MyApp.saveLog("SaveObjectData error " + e, "TraceCollection.log");
		}
	}

	/**
	 * The line saved in folder, or null when it can't be read.
	 */
	public TraceLine readConfigData(String folder) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(folder, TraceCollection.cfgName)))) {
			return (TraceLine) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public void AddTracePoint(TracePoint point) {
		pointList.add(point);
		SaveObjectData();
	}

	public TracePoint getLastPoint() {
		return pointList.isEmpty() ? null : pointList.get(pointList.size() - 1);
	}

	public boolean isValid() {
		return pointList.size() >= 2;
	}

	public boolean IsGuide() {
		return guide;
	}

	public long getTimer() {
		return timer;
	}

	public String getTraceLineMd5() {
		return md5;
	}

	public String getLineTitle() {
		return lineTitle;
	}

	/**
	 * ms from the first point to the last.
	 */
	public long getSumTimer() {
		return pointList.isEmpty() ? 0 : getLastPoint().getTimeStamp() - pointList.get(0).getTimeStamp();
	}

	/**
	 * Metres along the points.
	 */
	public int getSumDist() {
		double dist = 0;
		float[] results = new float[1];
		for (int i = 1; i < pointList.size(); i++) {
			TracePoint a = pointList.get(i - 1);
			TracePoint b = pointList.get(i);
			Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
			dist += results[0];
		}
		return (int) dist;
	}

	public String getJsonData() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pointList.size(); i++) {
			TracePoint p = pointList.get(i);
			if (i > 0) {
				sb.append(",");
			}
			sb.append("{\"lat\":").append(p.getLatitude()).append(",\"lng\":").append(p.getLongitude()).append(",\"time\":").append(p.getTimeStamp()).append("}");
		}
		return sb.toString();
	}

	/**
	 * The rest of a line object that TraceDay.getLineFootJson opens: the points and the closing
	 * brace.
	 */
	public String getFootJsonData() {
		return "\"Info\":[" + getJsonData() + "]}";
	}

	/**
	 * Indices of the points taken with the tour filter on.
	 */
	public ArrayList<Integer> getLinePointIndex() {
		ArrayList<Integer> index = new ArrayList<Integer>();
		for (int i = 0; i < pointList.size(); i++) {
			if (pointList.get(i).isFilter()) {
				index.add(i);
			}
		}
		return index;
	}

	public void userLoginEvent() {
		actionList.add(DateUtil.getMillis());
		SaveObjectData();
	}
}
