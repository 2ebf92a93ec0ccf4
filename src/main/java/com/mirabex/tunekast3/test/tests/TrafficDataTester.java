/*
 * For TRAFFIC_MASTER_PLAY_ALL_PARSER_DATA, replaces a TrafficMaster's items with four mock traffic
 * items built from fixed audio URLs, titles and ids; any other id returns the input unchanged.
 */
package com.mirabex.tunekast3.test.tests;

import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.test.utils.SimpleTester;

import java.util.ArrayList;
import java.util.Random;

public class TrafficDataTester extends SimpleTester {
	
	/**
	 * Four podcast audio URLs; their count sets how many mock items are made, so testTitles and
	 * testIds need at least as many entries.
	 */
	private final String[] podcastAudios = new String []{
			"http://audio.example/townhall/audio/mp3/7353d7de-a4b5-4cea-a944-650bcb7f7efa.mp3",
			"http://podcast-track.example/podcast_track.mp3?iTunes=play&stationId=3381&episodeId=6666124&url=http%3A%2F%2Fpodcast.example%2Fstation2%2F4263497.mp3&",
			"http://podcast-track.example/podcast_track.mp3?iTunes=play&stationId=3381&episodeId=6664741&url=http%3A%2F%2Fpodcast.example%2Fstation2%2F4262296.mp3&",
			"http://podcast-track.example/podcast_track.mp3?iTunes=play&stationId=3381&episodeId=6659338&url=http%3A%2F%2Fpodcast.example%2Fstation2%2F4258691.mp3&",			
			};
	
	private final String[] testTitles = new String[] {"Test1","test2","test3","test4"};
	private final String[] testIds = new String[] {"361","112", "id3", ""};

	public TrafficDataTester(TestingHelper testingHelper) {
		super(testingHelper);
	}
	
	@Override
	public String getName() {
		return "Traffic Data Tester";
	}

	/**
	 * The input object itself is filled and returned; for the matching id it must be a
	 * TrafficMaster, or the cast throws ClassCastException.
	 */
	@Override
	public Object prepareTestData(int testId, Object input, Object... args) {
		Object result = input;
		
		switch (testId) {
			case TestPoint.Data.TRAFFIC_MASTER_PLAY_ALL_PARSER_DATA:
				result = input;
				createMockItems((TrafficMaster) result, podcastAudios, testTitles, testIds);
				break;
			default:
				break;
		}
		
		return result;
	}

	private void createMockItems(TrafficMaster trafficMaster,
			String[] audioUrls, String[] titles, String[] ids) {
		
		ArrayList<TrafficItem> items = new ArrayList<TrafficItem>();
		Random r = new Random();
		
		for (int i = 0; i < audioUrls.length; i++) {	
			TrafficItem ti = new TrafficItem();
			ti.setAudioUrl(audioUrls[i]);
			ti.setId(ids[i]);
			ti.setLine1(titles[i]);
			ti.setLine2("Test #" + i);
			// nextInt(3) yields 0 to 2, so the road condition is 1, 2 or 3 and differs between
			// runs.
			ti.setRoadCondition(r.nextInt(3)+1);
			ti.setImageMd5("");
			ti.setImageUrl("");
			items.add(ti);			
		}
		
		trafficMaster.setItems(items);
		
	}
	
	

}
