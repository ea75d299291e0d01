/*
 * Tests the audio download tasks and DownloadFile against files served over HTTP from a www folder
 * on the emulated external storage. up() writes two clips and a text file, starts the server and
 * writes a tour list whose audio URLs point at it. go() starts a task, waits until the listener l
 * has stored its IOStatusObject in r, then clears r so the next call waits for a new result.
 */
package com.alnora.hbwds.tts;

import static org.junit.Assert.*;

import android.os.AsyncTask;
import android.os.Environment;

import com.alnora.hbwds.TestSupport;
import com.alnora.hbwds.data.SceneObject;
import com.alnora.hbwds.happytour.download.FileUtil;
import com.alnora.hbwds.happytour.utils.DefinitionAdv;
import com.alnora.hbwds.total.network.*;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.*;

import stubserver.TourServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * T is "a\n" followed by 5000 "b"s, 5002 characters in all; the download tests expect every
	 * request to N to fail.
	 */
	static final String T = "a\n" + "b".repeat(5000), N = "http://localhost:1/t";
	HttpServer s;
	String w, u, a;
	IOStatusObject r;
	ServerConnectionReturn l = o -> r = o;

	@Before
	public void up() throws Exception {
		TestSupport.reset();
		w = Environment.getExternalStorageDirectory() + "/www/";
		a = DefinitionAdv.getAudioFolder();
		FileUtil.writeFile(w + "audio/1.mp3", "one");
		FileUtil.writeFile(w + "audio/1_scene.mp3", "scene");
		FileUtil.writeFile(w + "t", T);
		s = TestSupport.serve(new File(w));
		u = "http://localhost:" + s.getAddress().getPort() + "/";
		// Each '@' becomes the served audio URL. Tour 1 has both clips on the server, tour 2's
		// clip is not served, tour 3 has no URL, and tour 4's clip 9.mp3 is missing although its
		// scene clip is there.
		TestSupport.writeTour("{list:[{tourId:1,tourType:2,audioUrl:'@1.mp3',sceneAudioUrl:'@1_scene.mp3'},{tourId:2,tourType:1,audioUrl:'@2.mp3'},{tourId:3,tourType:1},{tourId:4,tourType:2,audioUrl:'@9.mp3',sceneAudioUrl:'@1_scene.mp3'}]}".replace("@", u + "audio/"));
	}

	@After
	public void down() {
		s.stop(0);
	}

	static String rd(String p) throws Exception {
		return new String(Files.readAllBytes(Paths.get(p)));
	}

	IOStatusObject go(AsyncTask<Void, ?, ?> t) throws Exception {
		t.execute();
		assertTrue(TestSupport.waitFor(() -> r != null));
		IOStatusObject o = r;
		r = null;
		return o;
	}

	/**
	 * A VoiceDataReturn whose tour data holds only a tourId, which the task uses to find the tour
	 * in the list.
	 */
	static VoiceDataReturn vd(int id) {
		VoiceDataReturn v = new VoiceDataReturn();
		v.setITourData(new Gson().fromJson("{tourId:" + id + "}", SceneObject.class));
		return v;
	}

	@Test
	public void tourAudio() throws Exception {
		VoiceDataReturn v = vd(1);
		// For tour 1 the status is 111, the same VoiceDataReturn comes back, and both clips are
		// saved in the audio folder.
		IOStatusObject o = go(new AudioPlayAsyncTask(v, l));
		assertEquals(111, o.getStatus());
		assertSame(v, o.getVoiceDataReturn());
		assertEquals("one", rd(a + "1.mp3"));
		assertEquals("scene", rd(a + "1_scene.mp3"));
		// Tour 2's clip is not served, but a local copy already exists, so the task still returns
		// 111 and leaves the local copy as it was.
		FileUtil.writeFile(a + "2.mp3", "x");
		assertEquals(111, go(new AudioPlayAsyncTask(vd(2), l)).getStatus());
		assertEquals("x", rd(a + "2.mp3"));
	}

	@Test
	public void tourAudioFails() throws Exception {
		// All of these end with 222: a clip that is neither served nor saved locally, no URL, a
		// missing main clip, and an id not in the tour list.
		for (int id : new int[]{2, 3, 4, 9})
			assertEquals(222, go(new AudioPlayAsyncTask(vd(id), l)).getStatus());
		assertFalse(new File(a + "2.mp3").exists());
	}

	@Test
	public void fixedAddress() throws Exception {
		// AudioPlayAsyncTaskTest downloads from a fixed address, so TourServer serves this file on
		// port 80. The raw value 5002 is the length of T.
		String f = w + "data/image/0/0A51C1DA4A53EAB53DB1537FA7073660";
		FileUtil.writeFile(f, T);
		HttpServer h = TourServer.start(new File(w), 80);
		try {
			IOStatusObject o = go(new AudioPlayAsyncTaskTest(new VoiceDataReturn(), l));
			assertEquals("5002 111", o.getRaw() + " " + o.getStatus());
			assertEquals(T, rd(Environment.getExternalStorageDirectory() + "/abc/32344brief111"));
			new File(f).delete();
			o = go(new AudioPlayAsyncTaskTest(new VoiceDataReturn(), l));
			// Once the served file is gone, the raw value is 0 and the status is 222.
			assertEquals("0 222", o.getRaw() + " " + o.getStatus());
		} finally {
			h.stop(0);
		}
	}

	@Test
	public void downloadFile() throws Exception {
		// downloadAsString drops line breaks, while getLength and the file writers keep all 5002
		// characters.
		assertEquals(T.replace("\n", ""), new DownloadFile(u + "t").downloadAsString());
		assertEquals(5002, new DownloadFile(u + "t").getLength());
		String d = w + "d";
		assertEquals(5002, new DownloadFile(u + "t").down2sd(d, "n"));
		assertEquals(T, rd(d + "/n"));
		assertEquals(5002, new DownloadFile(u + "t").down2sdOLD(d, "o"));
		assertEquals(T, rd(d + "/o"));
		DownloadFile df = new DownloadFile(u + "t");
		int[] n = {0};
		// With a handler, down2sd returns 1 instead of a byte count, and the sizes passed to
		// setSize add up to the full 5002.
		assertEquals(1, df.down2sd(d + "/", "h", df.new downhandler() {
			public void setSize(int z) {
				n[0] += z;
			}
		}));
		assertEquals(T, rd(d + "/h"));
		assertEquals(5002, n[0]);
	}

	@Test
	public void downloadErrors() throws Exception {
		// A missing file gives an empty string; an unreachable address makes each writer return 0
		// and leaves no file behind.
		assertEquals("", new DownloadFile(u + "no").downloadAsString());
		assertEquals(0, new DownloadFile(N).down2sd(w, "n"));
		assertEquals(0, new DownloadFile(N).down2sdOLD(w, "n"));
		assertEquals(0, new DownloadFile(N).down2sd(w, "n", null));
		assertFalse(new File(w + "n").exists());
	}
}
