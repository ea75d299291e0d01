/*
 * Tests how SoundCollection plays a list of VoiceUnits through the shared RingPlayer under
 * Robolectric's ShadowMediaPlayer. The tests check the order of clips, cuts by start and end time,
 * the playLock state in GlobalParam, the border-play broadcast, stopping, and errors.
 * TestSupport.narrated() returns the paths in the order they were played, so each test compares it
 * with the clips it expects to have been heard.
 */
package com.alnora.hbwds.tts;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;

import com.alnora.hbwds.*;
import com.alnora.hbwds.happytour.utils.RingPlayer;
import com.alnora.hbwds.service.GlobalParam;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SoundCollectionTest {
	SoundCollection sc;
	RingPlayer rp;

	@Before
	public void up() throws Exception {
		TestSupport.reset();
		sc = new SoundCollection();
		rp = RingPlayer.getShareRingPlayer();
	}

	/**
	 * A VoiceUnit with path, start, end and type; the one-argument form uses -1 for start and end
	 * and type 0.
	 */
	static VoiceUnit u(String p, int s, int e, int t) {
		VoiceUnit v = new VoiceUnit();
		v.setPath(p);
		v.setStartTime(s);
		v.setEndTime(e);
		v.setType(t);
		return v;
	}

	static VoiceUnit u(String p) {
		return u(p, -1, -1, 0);
	}

	static int lock() {
		return GlobalParam.playLock.getState();
	}

	/**
	 * True once any broadcast with MyApp's border-play action has been recorded.
	 */
	static boolean told() {
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> MyApp.strBorderPlayCast.equals(i.getAction()));
	}

	@Test
	public void playsInOrderCutsHandsBody() throws Exception {
		MyApp.setBorderPlayTts(true);
		long t = SystemClock.uptimeMillis();
		// b is cut at 0–200 ms and c starts at 100 ms as type 1. Playback must begin within 900 ms
		// and hold the lock at 1 until the list ends.
		sc.Play(asList(u("a"), u("b", 0, 200, 0), u("c", 100, -1, 1)), 0);
		assertTrue(TestSupport.waitFor(rp::isPlaying));
		assertTrue(SystemClock.uptimeMillis() - t < 900);
		assertEquals(1, lock());
		assertTrue(TestSupport.waitFor(() -> lock() == 0));
		assertEquals(asList("a", "b", "c"), TestSupport.narrated());
		assertTrue(told());
	}

	@Test
	public void freesLock2sAfterList() throws Exception {
		sc.Play(asList(u("a")), 0);
		assertTrue(TestSupport.waitFor(() -> !sc.isPlaying()));
		long t = SystemClock.uptimeMillis();
		MyApp.setBorderPlayTts(true);
		sc.Play(asList(u("a")), 0);
		assertTrue(TestSupport.waitFor(() -> lock() == 0));
		long d = SystemClock.uptimeMillis() - t;
		// With border play on, the lock goes back to 0 between 2500 and 2700 ms after Play.
		assertTrue("" + d, d >= 2500 && d < 2700);
		assertTrue(told());
	}

	@Test
	public void endTimePastClipCutsNoLaterClip() throws Exception {
		long t = SystemClock.uptimeMillis();
		sc.Play(asList(u("a", 0, 600, 0), u("b")), 0);
		assertTrue(TestSupport.waitFor(() -> !sc.isPlaying()));
		// Clip a, cut to end at 600 ms, and then the whole of b take at least 1000 ms in total.
		assertTrue(SystemClock.uptimeMillis() - t >= 1000);
		sc.Play(asList(u("a", 0, 300, 0)), 0);
		Launcher.runLooper(100);
		sc.stopPlayback();
		t = SystemClock.uptimeMillis();
		// After a cut clip is stopped early, a later uncut clip still plays for at least 500 ms,
		// so the earlier end time does not carry over.
		sc.Play(asList(u("b")), 0);
		assertTrue(TestSupport.waitFor(() -> !sc.isPlaying()));
		assertTrue(SystemClock.uptimeMillis() - t >= 500);
	}

	@Test
	public void stopPlayback() throws Exception {
		sc.Play(asList(u("a"), u("b")), 0);
		// stopPlayback right after Play frees the lock at once; a has been played but b never is.
		sc.stopPlayback();
		assertEquals(0, lock());
		assertFalse(sc.isPlaying());
		// A type-1 clip plays on the RingPlayer, and stopPlayback stops that player too.
		sc.Play(asList(u("c", 0, -1, 1)), 0);
		assertTrue(rp.isPlaying());
		sc.stopPlayback();
		assertFalse(rp.isPlaying());
		assertEquals(0, lock());
		Launcher.runLooper(1000);
		assertEquals(asList("a", "c"), TestSupport.narrated());
	}

	@Test
	public void errorStopsChain() throws Exception {
		// Setting data source "x" throws IOException, so the list stops at once, the lock is freed
		// and the border broadcast is still sent.
		ShadowMediaPlayer.addException(DataSource.toDataSource("x"), new IOException());
		MyApp.setBorderPlayTts(true);
		sc.Play(asList(u("x"), u("a")), 0);
		assertFalse(sc.isPlaying());
		assertTrue(TestSupport.waitFor(() -> lock() == 0));
		assertTrue(told());
		ShadowMediaPlayer[] m = {null};
		// Keeps the shadow of the most recently created player, so invokeErrorListener hits the
		// clip that is playing now.
		ShadowMediaPlayer.setCreateListener((p, s) -> m[0] = s);
		sc.Play(asList(u("a"), u("b")), 0);
		m[0].invokeErrorListener(1, 0);
		assertFalse(sc.isPlaying());
		assertEquals(0, lock());
		// A type-1 clip that fails to load leaves the lock at 0, and so does an error while one is
		// playing.
		sc.Play(asList(u("x", 0, -1, 1)), 0);
		assertEquals(0, lock());
		sc.Play(asList(u("c", 0, -1, 1)), 0);
		m[0].invokeErrorListener(1, 0);
		assertEquals(0, lock());
		Launcher.runLooper(1000);
		// The failing clips still count as played, but nothing after a failure in the same list
		// is, so b never appears.
		assertEquals(asList("x", "a", "x", "c"), TestSupport.narrated());
	}
}
