/*
 * Tests how GuideDataSetTV puts together lists of VoiceUnits for a spot (tour 2) and a scene (tour
 * 1) from the sample guide folder. at() sets the shared location in GlobalParam at longitude
 * 114.37 with a given latitude and bearing. s() writes each unit as its path relative to the guide
 * or root folder, adding start:end:type when the start is not negative, so an expected string
 * reads as the spoken sequence.
 */
package com.alnora.hbwds.tts;

import static org.junit.Assert.*;

import android.location.Location;

import com.alnora.hbwds.TestSupport;
import com.alnora.hbwds.data.*;
import com.alnora.hbwds.happytour.utils.DefinitionAdv;
import com.alnora.hbwds.rangeaudio.PointTag;
import com.alnora.hbwds.service.GlobalParam;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GuideDataSetTVTest {
	GuideDataSetTV g;
	ITourData sc, sp;

	@Before
	public void up() throws Exception {
		TestSupport.reset();
		TestSupport.copySample();
		g = new GuideDataSetTV(DefinitionAdv.getGuideFolder());
		sc = TourDataTool.getCompleteTourDataForId(1);
		sp = TourDataTool.getCompleteTourDataForId(2);
	}

	Location at(double lat, float bearing) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(114.37);
		l.setBearing(bearing);
		// The location goes to GlobalParam as well as being returned, so later calls such as
		// setSpeed act on the same object.
		GlobalParam.getInstance().setLocation(l);
		return l;
	}

	static String p(VoiceUnit u) {
		return u.getPath().replace(DefinitionAdv.getGuideFolder(), "").replace(DefinitionAdv.getRootFolder(), "");
	}

	static String s(VoiceDataReturn v) {
		String r = "";
		for (VoiceUnit u : v.getTrueVoiceAll())
			r += p(u) + (u.getStartTime() < 0 ? "" : ":" + u.getStartTime() + ":" + u.getEndTime() + ":" + u.getType()) + ",";
		return r;
	}

	@Test
	public void spotSpeak() {
		assertTrue(g.init());
		// Without a location the spot gets only its whole clip. At 30.55 with bearing 90, it gets
		// the start piece, the first 1200 ms, a direction word, a distance word, and the rest of
		// the clip from 1200 ms.
		assertEquals("audio/2.mp3:0:-1:1,", s(g.getSpotSpeak(sp, true, false)));
		Location l = at(30.55, 90);
		assertEquals("start,audio/2.mp3:0:1200:0,left,range/500,audio/2.mp3:1200:-1:1,", s(g.getSpotSpeak(sp, true, false)));
		assertEquals("audio/2.mp3:0:-1:1,", s(g.getSpotSpeak(sp, false, false)));
		assertEquals("audio/1_scene.mp3:0:-1:1,", s(g.getSpotSpeak(sc, false, false)));
		// The third argument set to true gives the clip's URL instead of its local path.
		assertEquals("http://localhost:8080/audio/1_scene.mp3:0:-1:1,", s(g.getSpotSpeak(sc, false, true)));
		l.setSpeed(5);
		// After speed 5 and checkAutoPlayStatus, the scene switches from its scene clip to its
		// tour clip.
		GlobalParam.checkAutoPlayStatus();
		assertEquals("audio/1.mp3:0:-1:1,", s(g.getSpotSpeak(sc, false, false)));
	}

	@Test
	public void initNeedsEveryPiece() throws Exception {
		String f = DefinitionAdv.getGuideFolder();
		// Each group (start, the four range files, back, one scene file) is deleted in turn; init
		// must fail each time, and copySample puts the files back before the next group.
		for (String c : "start|range/50,range/100,range/500,range/1000|back|6_txt_scene_outside_2_2".split("\\|")) {
			for (String n : c.split(","))
				new File(f, n).delete();
			assertFalse(c, g.init());
			TestSupport.copySample();
		}
		assertFalse(new GuideDataSetTV(f + "x").init());
	}

	@Test
	public void directionAndDistance() {
		g.init();
		// The bearing is set to (360 - a) % 360, so a=75 gives bearing 285 and expects "right". At
		// a=0 there is no direction word, so the third unit is the distance word "range/500".
		for (String c : "0=range/500,14=front,15=rightfront,75=right,105=rightback,165=back,195=leftback,255=left,285=leftfront,345=front".split(",")) {
			String[] a = c.split("=");
			at(30.55, (360 - Integer.parseInt(a[0])) % 360);
			assertEquals(c, a[1], p(g.getSpotSpeak(sp, true, false).getTrueVoiceAll().get(2)));
		}
		for (String c : "30.5508=range/50,30.541=".split(",")) {
			// The limit -1 keeps the empty expected value after "=", which a plain split would
			// drop. At 30.541 the fourth unit's path must be empty.
			String[] a = c.split("=", -1);
			at(Double.parseDouble(a[0]), 0);
			assertEquals(c, a[1], p(g.getInfoEnterSpot(sp, false).getTrueVoiceAll().get(3)));
		}
	}

	/**
	 * The expected border sequence. For example, h("k","a",1) gives "start,k_1,a:0:1200:0,k_2,";
	 * when b is 0, the rest of the clip "a:1200:-1:1," is added.
	 */
	static String h(String k, String a, int b) {
		return "start," + k + "_1," + a + ":0:1200:0," + k + "_2," + (b < 1 ? a + ":1200:-1:1," : "");
	}

	@Test
	public void borderLists() {
		g.init();
		at(30.55, 0);
		assertEquals("start,1_txt_reach_spot_1_1,audio/2.mp3:0:1200:0,range/500,", s(g.getInfoEnterSpot(sp, false)));
		assertEquals(h("2_txt_reach_city_2", "audio/1.mp3", 1), s(g.getInfoSceneEnterCity(sc, false)));
		SceneObject lt = new Gson().fromJson("{tourName:'龙腾苑东门'}", SceneObject.class);
		// For this tour name the first cut ends at 1450 ms instead of 1200.
		assertEquals(1450, g.getInfoSceneEnterCity(lt, false).getTrueVoiceAll().get(2).getEndTime());
		String u = "http://localhost:8080/audio/1_scene.mp3", a = "audio/1.mp3";
		// On the first pass the rest of the clip follows. After a PointTag for the scene is set in
		// GlobalParam, the second pass expects the list without it.
		for (int b = 0; b < 2; b++) {
			assertEquals(h("3_txt_out_city_2", a, b), s(g.getInfoOutofcity(sc, false)));
			assertEquals(h("4_txt_in_city_2", a, b), s(g.getInfoInCity(sc, false)));
			assertEquals(h("5_txt_reach_scene_2", u, b), s(g.getInfoEnterScene(sc, 0, true)));
			assertEquals(h("6_txt_scene_outside_2", a, b), s(g.getInfoOutsideScene(sc, false)));
			GlobalParam.getInstance().setTagList(new ArrayList<>(Arrays.asList(new PointTag(sc, 0))));
		}
	}
}
