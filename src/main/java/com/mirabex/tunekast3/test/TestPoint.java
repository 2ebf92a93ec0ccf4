/*
 * Groups integer test-point ids into nested constant holders, one per area of the app: breaking
 * news, activity lifecycle, test controls, interstitials, ad activity, application start, data
 * models, parsers, URIs and broadcasts. Testers such as the data testers switch on these ids in
 * prepareTestData, so each id is a static final int compile-time constant that can serve as a case
 * label. The values are distinct across all groups, so one switch can mix ids from several groups.
 * Giving two ids the same value would make such a switch fail to compile with a duplicate case
 * label. Only the first three groups carry @TestPointAnnotaion.
 */
package com.mirabex.tunekast3.test;

public class TestPoint {

	/**
	 * Ids 1 and 2, the lowest range, kept below the Activity range that starts at 100.
	 */
	@TestPointAnnotaion
	public static class BreakingNews {
		public static final int INITIALIZE_SET_NEWS_URL = 1;
		public static final int INITIALIZE_CHECK_NEWS_URL = 2;
	}
	
	/**
	 * Lifecycle ids in the 100 range; 102 is not assigned, so ON_PAUSE is 103.
	 */
	@TestPointAnnotaion
	public static class Activity {
		public static final int ON_CREATE = 100;
		public static final int ON_RESUME = 101;
		public static final int ON_PAUSE = 103;
		public static final int ON_PAUSE_FINISHING = 104;
		public static final int ON_DESTROY = 105;
		public static final int NEED_STOP = 106;
	}
	
	/**
	 * Its single id, 200, is the whole 200 range.
	 */
	@TestPointAnnotaion
	public static class TestControls {
		/**
		 * Single test means, test that must be started in single way.
		 */
		public static final int SINGLE_TEST_COMPLE = 200;
	}
	
	/**
	 * Interstitial and ad-sync ids run from 300 to 331, with 316 unassigned; new ids here must
	 * stay below 400, where BaseAdActivityTest begins.
	 */
	public static class Interstitial {
		/**
		 * Base Interstitial activity
		 */
		public static final int CREATE_INTERSTITIAL = 300;
		
		/**
		 * Base Interstitial activity
		 */
		public static final int CALL_REQUEST_NEW_INTERSTITIAL = 301;
		
		/**
		 * Initializing controller
		 */
		public static final int INITIALIZE_INTERSTITIAL_CONTROLLER = 302;
		
		/**
		 * Listener for interstitial
		 */
		public static final int LISTENER_AD_VIDEO_ACTIBITY_LAUNCHED = 303;
		
		/**
		 * Listener for interstitial
		 */
		public static final int LISTENER_AD_ACTIBITY_LAUNCHED = 304;
		
		/**
		 * Listener for interstitial
		 */
		public static final int LISTENER_ON_CLICK_AD = 305;
		
		/**
		 * Listener for interstitial
		 */
		public static final int LISTENER_ON_CLOSE = 306;
		
		/**
		 * Listener for interstitial
		 */
		public static final int LISTENER_ON_FAIL_TO_RECEIVE = 307;
		
		/**
		 * Listener for interstitial
		 */
		public static final int LISTENER_ON_RECEIVE_AD = 308;
		
		/**
		 * Listener for interstitial
		 */
		public static final int LISTENER_ON_REQUEST = 309;
		
		/**
		 * try to display interstitial
		 */
		public static final int TRY_TO_DISPLAY = 310;
		
		/**
		 * try to display interstitial
		 */
		public static final int CALL_DISPLAY_INTERSTITIAL = 311;
		
		/**
		 * Metadata receiver ids 312 to 314 continue the interstitial numbering without a gap.
		 */
		public static final int FIRE_METADATA_RECEIVED = 312;
		
		public static final int START_METADATA_RECEIVER = 313;
		
		public static final int STOP_METADATA_RECEIVER = 314;
		
		/**
		 * on resume call
		 */
		public static final int CALL_RESUME = 315;
		
		/**
		 * activity changed
		 */
		public static final int ACTIVITY_CHANGED = 317;
		
		public static final int DISPOSE_CONTROLLER = 318;

		/**
		 * start AdSync thread after Station Changed
		 */
		public static final int START_AD_SYNC = 319;
		
		/**
		 * stop AdSync thread after Station Changed
		 */
		public static final int STOP_AD_SYNC = 320;
		
		public static final int AD_SYNC_UI_ADAPTER = 321;
		
		public static final int METADATA_REEIVER_RECEIVE = 322;
		
		
		//poll timer
		
		public static final int POLL_STOP_TIMER = 323;
		/**
		 * Together with POLL_STOP_TIMER above, the poll-timer ids run consecutively from 323 to
		 * 331.
		 */
		public static final int POLL_PRE_START_TIMER = 324;
		public static final int POLL_START_TIMER_IF_NO = 325;
		public static final int POLL_CAN_START_TIMER = 326;
		public static final int POLL_START_TIMER = 327;
		public static final int POLL_TIMER_STATE_NOT_STARTED = 328;
		public static final int POLL_TIMER_REQUEST = 329;
		public static final int POLL_REQUEST_INTERSTITIAL = 330;
		
		public static final int POLL_TIMER_WAIT = 331;
	}

	/**
	 * Application start ids use the 500 range.
	 */
	public static class Application {
		public static final int FIRST_REQUEST = 500;
		public static final int FIRST_LOAD_STATION_PROFILE = 501;
	}
	
	/**
	 * Model and parser-input ids from 1000: ad-sync data uses 1000 to 1002, station profile 1100
	 * and 1101, multistation 1102 and 1103, and traffic 1110, which TrafficDataTester switches on.
	 */
	public static class Data {
		public static final int MODEL_AD_SYNC_DATA_INPUT = 1000;
		
		public static final int MODEL_AD_SYNC_DATA_PARSER_TYPE = 1001;
		
		public static final int MODEL_AD_SYNC_DATA = 1002;
		
		public static final int STATION_PROFILE_PARSER_INPUT = 1100;
		
		public static final int STATION_PROFILE_PARSER_JSON = 1101;
		
		public static final int MULTISTATION_MASTER_PARSER_DATA = 1102;
		
		public static final int MULTISTATION_MASTER_PARSER_JSON = 1103;
		
		public static final int TRAFFIC_MASTER_PLAY_ALL_PARSER_DATA = 1110;
		
	}
	
	/**
	 * Parser ids 2000 and 2050, leaving room between them.
	 */
	public static class Parser {
		
		public static final int AD_SYNC_DATA_PARSER = 2000;
		
		public static final int STATION_PROFILE_PARSER = 2050;
	}
	
	public static class URI_TEST {
		public static final int HTTP_UTILS_GET_AD_SYNC = 3000;
	}

	/**
	 * Broadcast menu ids 5000 and 5010 step by ten.
	 */
	public static class REVEIVE_BROADCAST {
		public static final int MENU_SEND_SMS = 5000;
		public static final int MENU_CALL_STATION = 5010;
		
	}

	/**
	 * Background and foreground ids take 400 to 407, which lies between the Interstitial and
	 * Application ranges even though this class is declared last.
	 */
	public static class BaseAdActivityTest {
		public static final int GO_BACKGROUND = 400;
		public static final int GO_FORAGROUND = 401;
		public static final int GO_FORAGROUND_AUDIO_SEERVICE_READY = 402;
		public static final int GO_FORAGROUND_IS_AUDIO_STOPPED = 403;
		public static final int GO_FORAGROUND_NEED_SPLASH = 404;
		public static final int GO_FORAGROUND_AFTER_SPLASH = 405;
		public static final int CREATE_VIDEO_REQUEST = 406;
		public static final int REQUEST_INTERSTITIAL_CREATE_REQUEST = 407;
	}
	
}
