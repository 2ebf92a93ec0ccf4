/*
 * For the MULTISTATION_MASTER_PARSER_DATA id, rewrites a parsed MultistationMaster in place so
 * that its item list holds the original first item followed by one generated item per entry of a
 * fixed image list. Every other id returns the input untouched. The image URLs and their MD5
 * strings are parallel arrays matched by index.
 */
package com.mirabex.tunekast3.test.tests;

import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.test.utils.SimpleTester;

import java.util.ArrayList;

public class MultistationDataTester extends SimpleTester {
	
	/**
	 * Shared prefix for every URL in differentImages.
	 */
	private final String baseAddress = "http://192.168.1.2:8080/images/";
	
	/**
	 * Twelve URLs, PNG and JPG files in several shapes; entry i pairs with differentImagesMd5[i].
	 */
	private final String[] differentImages = new String[]{
		baseAddress + "large.png",
		baseAddress + "long.png",
		baseAddress + "small.png",
		baseAddress + "tall.png",		
		baseAddress + "large.jpg",
		baseAddress + "long.jpg",
		baseAddress + "small.jpg",
		baseAddress + "tall.jpg",
		baseAddress + "short-long.png",
		baseAddress + "tall-long.png",
		baseAddress + "normal-long.png",
		baseAddress + "normal-tall.png",
	};	
	
	private final String[] differentImagesMd5 = new String[]{
		"acd3603a89bb90d65cdf6ce985fb35d8",
		"216895825da92792c3879d82ac9ef0f0",
		"9e3d53d96e8c4aac7edb9391ef8c794f",
		"01f6851cd99bcbfcf3d772b7617e00e1",
		"e05a727654d5a6eed10c42a54267db33",
		"b117a77121a432bd52a21f3ac72471fe",
		"53908e9eb165ec106e4b15a2f1eda1f9",
		"6b0af9515e9fcfc74db713ae91922d3a",
		"d2acfb2781f6bac65b4498083b169b28",
		"7772854f73dbaec274be83531d345eca",
		"c18a421e2b0fb14e00a3ad9dd8be2743",
		"27a03dbe9f7471cfa49fb704206a944d",
	};

	public MultistationDataTester(TestingHelper testingHelper) {
		super(testingHelper);
	}

	/**
	 * Casts the input to MultistationMaster only for the matching id, so any other input type for
	 * that id throws ClassCastException; the same object is mutated and returned.
	 */
	@Override
	public Object prepareTestData(int testId, Object input, Object... args) {
		Object result = input;
		switch (testId) {
		
		case TestPoint.Data.MULTISTATION_MASTER_PARSER_DATA:
			result = input;
			createMockItemsWithImages((MultistationMaster)result, differentImages, differentImagesMd5);
			break;
			
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * With the fixed lists this builds 13 items: index 0 is the master's existing item 0, and
	 * indexes 1 to 12 are mocks. imgMd5 must be at least as long as imgs, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void createMockItemsWithImages(MultistationMaster master, String[] imgs, String[] imgMd5) {
		ArrayList<MultistationItem> items = new ArrayList<MultistationItem>();
		MultistationItem currentMast = master.getMultistationItem(0);
		items.add(currentMast);
		
		
		for (int i = 0 ; i < imgs.length; i++) {
			MultistationItem testMast = new MultistationItem();
			testMast.setCity("vice city");
			testMast.setDisplayStationName("Test " + imgs[i]);
			testMast.setGenreName("Hard rock");
			testMast.setGenreNameSpa("hr");
			testMast.setState("russia");
			testMast.setIcon(imgs[i]);
			testMast.setIconMd5(imgMd5[i]);
			testMast.setText1("Some text 1 #" + i);
			testMast.setText2("Some text 2 #" + i);
			testMast.setNxtSrnUrl("");
			items.add(testMast);
		}
		
		master.setCurrentMasterItems(items);
	}

}
