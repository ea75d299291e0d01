/*
 * Plays a list of VoiceUnit clips one after another, each from its start time to an optional end
 * time. Play stores the list and resets index, then startPlayNext and PlayMe start the unit at
 * index: type 0 through a new MediaPlayer, other types through the shared RingPlayer. index
 * advances on onCompletion, or on the handler's message 2, which is posted for when a clip's end
 * time is reached. When the list runs out or PlayMe throws, delayedPlay clears bPlay and sets
 * GlobalParam.playLock back to 0 two seconds later, while stopPlayback does so at once.
 */
package com.alnora.hbwds.tts;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnora.hbwds.MyApp;
import com.alnora.hbwds.happytour.utils.RingPlayer;
import com.alnora.hbwds.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

public class SoundCollection implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {

	private MediaPlayer mPlayer =null;
	private RingPlayer mPlayerBody = null;

	/**
	 * Passed to RingPlayer.onlinePlay and set again on every Play call.
	 */
	private int playmode= -1;

	public interface OnTtsSoundChangedListener {
		public void onTtsSoundPlayStop();
	}

	private boolean bPlay = false;
	private List<VoiceUnit> currentVoiceList = new ArrayList<VoiceUnit>();
	/**
	 * Position in currentVoiceList; onCompletion and handleMessage advance it, and only Play
	 * resets it.
	 */
	private int index = 0;


	public SoundCollection ()
	{

	}

	// stops the current clip and moves on to the next unit
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is not checked, but 2 is the only message sent here, and the delayed
			// runnableRef runs as a callback that never reaches this method. The no-argument
			// Handler binds to the Looper of the thread that creates this object.
			Loge("TtsSound","handleMessage called");
			if(mPlayer != null)
			{
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			index ++;
			startPlayNext();

		}

	};

	private OnTtsSoundChangedListener mChangeListener = null;
	public SoundCollection(OnTtsSoundChangedListener listener)
	{
		setTtsSoundChangedListener(listener);
		Loge("TtsSound","TtsSound initialized");
	}
	public void setTtsSoundChangedListener(OnTtsSoundChangedListener listener)
	{
		mChangeListener = listener;
	}
	public void Play(List<VoiceUnit> voiceUnitArray,int playmode)
	{
		bPlay = true;


		this.playmode = playmode;
		// Cancels a pending lock release and a pending end-time skip left from the previous list,
		// so neither acts on the new one.
		removeDelayedTask();
		handler.removeMessages(2);

		GlobalParam.playLock.setState(1);

		Loge("TtsSound","TtsSound Play called");
		for(int i = 0; i < voiceUnitArray.size(); i ++)
		{
			VoiceUnit vu = voiceUnitArray.get(i);

			Loge("TtsSound","PlayMe called mPlayer 8-1 path="+vu.getPath() + " startTime=" + vu.getStartTime() + " endTime=" + vu.getEndTime());
		}
		currentVoiceList = voiceUnitArray;
		index = 0;

		// mPlayerBody is reset only here, so within one list only the first non-zero-type unit
		// reaches RingPlayer.
		mPlayerBody = null;
		startPlayNext();

	}

	public boolean isPlaying() {
		// bPlay turns false as soon as the list ends or a clip throws, about 2 s before playLock
		// returns to 0.
		return bPlay;
	}

	private void startPlayNext() {
		if(bPlay)
		{
			Loge("TtsSound", "startPlayNext called index=" + index + " " + currentVoiceList.size());
			// Past the end of the list the chain stops and the delayed lock release is scheduled.
			if (index >= currentVoiceList.size()) {
				delayedPlay();
			} else {
				GlobalParam.playLock.setState(1);

				String strVoicePath = currentVoiceList.get(index).getPath();
				int iStart = currentVoiceList.get(index).getStartTime();
				int iEnd = currentVoiceList.get(index).getEndTime();
				int iType = currentVoiceList.get(index).getType();
				PlayMe(strVoicePath, iStart, iEnd,iType);
			}
		}
	}
	private int iStartDelay = 0;
	private void PlayMe(String strVoicePath, int iStartIn, int iEndIn, int iType)
	{
		String msg = "PlayMe called mPlayer  strVoicePath=" + ""+ strVoicePath;
		Loge("TtsSound",msg);
		iStartDelay = iStartIn;
		// A start time of -1 means play from the beginning.
		if(iStartDelay == -1)
		{
			iStartDelay = 0;
		}
		try {
			Loge("TtsSound","PlayMe iEndIn=" + iEndIn );
			Loge("TtsSound","PlayMe iStartIn="+ iStartIn);
			Loge("TtsSound","PlayMe iType="+ iType);

			if(iType == 0)  // type 0: MediaPlayer, otherwise the shared RingPlayer
			{
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(strVoicePath);
				Loge("TtsSound", "PlayMe called mPlayer 1");
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				Loge("TtsSound", "PlayMe called mPlayer 2");

				mPlayer.setOnCompletionListener(this);
				Loge("TtsSound","PlayMe called mPlayer 3");
				mPlayer.setOnErrorListener(this);
				Loge("TtsSound","PlayMe called mPlayer 4");
				mPlayer.setOnBufferingUpdateListener(this);
				Loge("TtsSound","PlayMe called mPlayer 5");
				mPlayer.setOnPreparedListener(this);
				Loge("TtsSound","PlayMe called mPlayer 6");
				// prepare is synchronous, and playback itself begins in onPrepared.
				mPlayer.prepare();
			}
			else
			{
				if(mPlayerBody == null) {
					Loge("TtsSound", "mPlayerBody == null");
					mPlayerBody = RingPlayer.getShareRingPlayer();
					Loge("TtsSound", "mPlayerBody.start() called strVoicePath=" + strVoicePath);
					mPlayerBody.onlinePlay(strVoicePath, iStartDelay, "", playmode);

				}

			}


		} catch (Exception e) {
			e.printStackTrace();
			Loge("TtsSound","PlayMe error="+e.toString());
			if (mPlayer != null) mPlayer.release();
			mPlayer = null;
			// Clearing bPlay stops the chain, so no later unit plays; the lock is freed as at the
			// list's end.
			bPlay = false;
			delayedPlay();
		}
	}

	public void stopPlayback() {
		bPlay = false;
		Loge("TtsSound","stopPlayback called");
		// Unlike delayedPlay, this releases the lock immediately.
		GlobalParam.playLock.setState(0);
		handler.removeMessages(2);

		if(mPlayer != null)
		{
			if(mPlayer.isPlaying())
			{
				Loge("TtsSound","stopPlayback mPlayer.stop() called");
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}

		if(mPlayerBody != null)
		{

			if(mPlayerBody.isPlaying()) {
				Loge("TtsSound","stopPlayback mPlayerBody.stop() called");
				mPlayerBody.stop();
			}
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("TtsSound", "OnError - Error code: " + what + " Extra code: "
				+ extra);
		stopPlayback();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion and advance the list.
		return true;
	}
	@Override
	public void onCompletion(MediaPlayer arg0) {
		Loge("TtsSound","onCompletion called");
		// Drops the pending end-time message so it cannot skip the unit started next.
		handler.removeMessages(2);
		if(mPlayer != null )
		{
			mPlayer.release();
			mPlayer = null;
		}
		index ++;
		if (index >= currentVoiceList.size())
		{
			delayedPlay();

		} else {
			startPlayNext();

		}

	}
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			// Runs 2000 ms after delayedPlay unless Play removes it first.
			MyApp.setBorderPlayTts(false);
			GlobalParam.playLock.setState(0);

			MyApp.saveLog(MyApp.getTimeShort() + "  delayedPlay  AutoPlayLock.IDLE_STATE" + GlobalParam.playLock.getState(), "Logzzy1.txt");
		}
	};



	//延时播放，等待时间为2S
	public void delayedPlay() {
		// Ends the sequence rather than playing anything: bPlay goes false now, and runnableRef
		// frees the lock later.
		bPlay = false;

		handler.postDelayed(runnableRef, 2000);
	}
	private void removeDelayedTask(){
		try {
			handler.removeCallbacks(runnableRef);
			MyApp.saveLog("removeDelayedTask() @@@删除延时任务成功：", "Logzzy1.log");
		}catch (Exception e){
			MyApp.saveLog("removeDelayedTask() @@@删除延时任务错误："+e.getMessage(), "Logzzy1.log");
		}
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		Loge("TtsSound","PlayMe called mPlayer 7");
		if(mp != null)
		{
			Loge("TtsSound","PlayMe called mPlayer 7-1");

			Loge("TtsSound","PlayMe called mPlayer 8");
			if(iStartDelay > 0)
			{
				// Seeks only for positive start times; 0 and -1 play from the beginning.
				mp.seekTo(iStartDelay);
			}
			float logVolume = 0.8f;
			mp.setVolume(logVolume, logVolume);
			mp.start();

			Loge("TtsSound","PlayMe called mPlayer 8-1");
			// This local copy shadows the field and is recomputed from the current unit with the
			// same -1 to 0 rule.
			int iStartDelay = currentVoiceList.get(index).getStartTime();

			int iEnd = currentVoiceList.get(index).getEndTime();
			if(iStartDelay == -1)
			{
				iStartDelay = 0;
			}
			if(iEnd > 0) {
				// Example: start 1500 and end 4000 give 2500 ms until message 2 stops the clip and
				// moves on. An end of 0 or less lets the clip play to completion.
				int iElapseTime = iEnd - iStartDelay;
				Loge("TtsSound", "onPrepared called iElapseTime=" + iElapseTime);
				if(iElapseTime > 0)   // stop this clip once its end time is reached
				{
					handler.sendEmptyMessageDelayed(2, iElapseTime);
				}
			}

		}
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.e("bufferingProgress", percent + "% buffer");
	}
	private void Loge(String strTag,String content)
	{
		Log.e(strTag,content);
		// Every log line also goes to logtts.txt through MyApp.saveLog.
		MyApp.saveLog(content,"logtts.txt");
	}
}
