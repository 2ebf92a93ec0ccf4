/*
 * Drives the on-screen controls for a live radio stream and for episode playback, mirroring the
 * state that an audio service controller reports. Player layouts are registered as ViewContainers
 * in two maps keyed by their root ViewGroup, one for radio and one for episodes. Button listeners
 * send user actions to the controller, while broadcasts caught by an internal receiver and several
 * java.util.Timer tasks push state back into every registered container. Timer callbacks never
 * touch views directly but post to the main looper through the HandlerWrapper built in initialize,
 * so initialize must run before views are added and dispose tears everything down.
 */
package com.mirabex.tunekast3.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.mirabex.tunekast3.utils.TunekastReceiver;
import com.mirabex.tunekast3.utils.ViewContainer;
import com.mirabex.tunekast3.utils.animation.AnimationEndAdapter;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@Singleton
public class AudioUiController implements ClosableEntity, ObjectManager.ManagedObject {

	/**
	 * Intent Action : Audio service started buffering radio
	 */
	public static final String BUFFERING_RADIO = "com.mirabex.WMMJFMAudioUiController.BufferingRadio";
	/**
	 * Intent Action : Audio service started buffering episode
	 */
	public static final String BUFFERING_EPISODE = "com.mirabex.WMMJFMAudioUiController.BufferingEpisode";
	/**
	 * Intent Action : Buffering episode percent event
	 */
	public static final String BUFFERING_EPISODE_PERCENT = "com.mirabex.WMMJFMAudioUiController.BufferingEpisodePercent";
	/**
	 * Intent Action : Buffering stream percent event
	 */
	public static final String BUFFERING_STREAM_PERCENT = "com.mirabex.WMMJFMAudioUiController.BufferingStreamPercent";
	/**
	 * Intent Action : Audio service started playing radio
	 */
	public static final String PLAY_RADIO = "com.mirabex.WMMJFMAudioUiController.PlayRadio";
	/**
	 * Intent Action : Audio service started playing episode
	 */
	public static final String PLAY_EPISODE = "com.mirabex.WMMJFMAudioUiController.PlayEpisode";
	/**
	 * Intent Action : Audio service paused episode
	 */
	public static final String PAUSE_EPISODE = "com.mirabex.WMMJFMAudioUiController.PauseEpisode";
	/**
	 * Intent Action : Audio service resumed episode
	 */
	public static final String RESUME_EPISODE = "com.mirabex.WMMJFMAudioUiController.ResumeEpisode";
	/**
	 * Intent Action : Audio service paused radio
	 */
	public static final String PAUSE_RADIO = "com.mirabex.WMMJFMAudioUiController.PauseRadio";
	/**
	 * Intent Action : Audio service stopped episode
	 */
	public static final String STOP_EPISODE = "com.mirabex.WMMJFMAudioUiController.StoppedEpisode";
	
	/**
	 * Intent Action : Audio service reconnected stream
	 */
	public static final String RECONNECTED_STREAM = "com.mirabex.WMMJFMAudioUiController.ReconnectedStream";
	public static final String STREAM_ERROR = "com.mirabex.WMMJFMAudioUiController.StreamError";
	public static final String  EPISODE_INFO = "com.mirabex.WMMJFMAudioUiController.EpisodeInfo";
	
	/**
	 * Boolean extra read on PAUSE_EPISODE and STOP_EPISODE. True hides the time labels and
	 * disables seeking and rewind/forward in every episode container; false shows and enables
	 * them. When absent the default false applies, but only if the intent carried an extras bundle
	 * at all.
	 */
	public static final String EXTRA_EPISODE_HIDE_TRACK = "EPISODE_HIDE_TRACK";
	
	/**
	 * Application context.
	 */
	private Context appContext;
	
	/**
	 * Period of episode info update timer.
	 */
	private static final int TIMER_PERIOD = 1000;
	/**
	 * Tick period in milliseconds of the rewind/forward counting timer. It is also the margin kept
	 * before the episode end, so a held forward button stops one period short of the duration.
	 */
	private static final int COUNTING_TIMER_PERIOD = 1000;

	/**
	 * Current playing position.
	 */
	private int currentPosition;
	/**
	 * Current playing delta.
	 */
	private int currentDelta;

	/**
	 * Indicate if update seek bar automatically or not
	 */
	private boolean stopAutoRefreshSeekBar = false;

	/**
	 * Injected; every playback, volume and alarm call of this class is delegated here.
	 */
	@Inject
	private AudioServiceController audioServiceController;

	/**
	 * Progress update timer.
	 */
	private Timer positionTimer;
	/**
	 * Runs only while a rewind or forward button is held; each tick moves currentPosition by
	 * currentDelta. It is created and cancelled under this object's lock.
	 */
	private Timer countingTimer;

	/**
	 * Flag showing that controller already initialized.
	 */
	private boolean inited = false;
	
	/**
	 * Volume saved when mute is pressed, with -1 meaning not muted. The mute listener toggles on
	 * this sentinel, and any user move of the volume slider resets it to -1, so the next mute
	 * press saves the new level instead of restoring an older one.
	 */
	private int beforeMuteSoundLevel = -1;
	
	/**
	 * Flag showing that controller operation finished
	 */
	private boolean isClosed;

	/**
	 * Handler wrapper for execution runables on main thread.
	 */
	private HandlerWrapper handlerWrapper;
	
	/**
	 * Storage with images.
	 */
	@Inject
	private ImageLoader imageLoader;
	
	/**
	 * One-shot 5 second timer that closes the volume menu; it is recreated on each start, so only
	 * the latest schedule can fire.
	 */
	private Timer closeVolumeMenuTimer;
	/**
	 * Polls the service volume every 500 ms from initialize until dispose, keeping sliders and
	 * percent labels in step with volume changes made elsewhere.
	 */
	private Timer audioUpdateTimer;
	
	/**
	 * Audio Receiver.
	 */
	private TunekastReceiver audioServiceReceiver;
	/**
	 * Set by addEpisodePlayerView for the episode most recently added and read by tryToSeekOn.
	 */
	private boolean isLocal = false;

	/**
	 * Radio and episode player layouts keyed by the root ViewGroup passed in; adding the same root
	 * again replaces its container. The update methods iterate these maps while holding this
	 * object's lock.
	 */
	private Map<ViewGroup, ViewContainer> radioViewContainers;
	private Map<ViewGroup, ViewContainer> episodeViewContainers;

	@Inject
	private UiCalculations uiCalculations;
	
	/**
	 * Last buffer percent received with BUFFERING_EPISODE_PERCENT; volatile so a write is visible
	 * to other threads without locking.
	 */
	private volatile int maxAllowedPosition;

	/**
	 * Source of the saved StationProfile used for the station logo and its link.
	 */
	@Inject
	private StorageDAO storageDAO;

	/**
	 * Forwards configuration to the audio service controller; nothing is kept in this class.
	 */
	public void configure(Context context, Object config) {
		audioServiceController.configure(context, config);
	}
	
	/**
	 * Only builds the maps and the receiver. Nothing is registered until initialize, so the
	 * receiver's handlers cannot fire before appContext and handlerWrapper exist.
	 */
	public AudioUiController() {
		radioViewContainers = new HashMap<ViewGroup, ViewContainer>();
		episodeViewContainers = new HashMap<ViewGroup, ViewContainer>();

		audioServiceReceiver = new TunekastReceiver() {
			/**
			 * @see BroadcastReceiver#onReceive(Context, Intent)
			 */
			public void onReceive(Context context, Intent intent) {				
				// Each broadcast updates both players where needed, because radio and episode
				// share one service. Buffering or playing radio shows the episode as paused, and
				// buffering, playing or resuming an episode shows the radio as paused.
				String intentAction = intent.getAction();
				// Only this comparison is case-sensitive; the other actions are matched with
				// equalsIgnoreCase.
				if (BUFFERING_RADIO.equals(intentAction)) {
					updateRadioUi(BUFFERING_RADIO);
					updateEpisodeUi(PAUSE_EPISODE, intent.getExtras());
				} else if (BUFFERING_EPISODE.equalsIgnoreCase(intentAction)) {
					updateEpisodeUi(BUFFERING_EPISODE, intent.getExtras());
					updateRadioUi(PAUSE_RADIO);
				} else if (BUFFERING_EPISODE_PERCENT
						.equalsIgnoreCase(intentAction)) {
					// Buffer progress is ignored unless an episode is playing, so a late percent
					// broadcast does not paint a secondary bar onto an idle player.
					if (audioServiceController.isEpisodePlaying()) {
						Bundle extras = intent.getExtras();
						if ( extras != null ) {
							int buffer = extras.getInt(MediaPlayerService.BUFFER_PERCENT);
							maxAllowedPosition = buffer;
							updateProgressBuffer(buffer);
						}
					}
				} else if (BUFFERING_STREAM_PERCENT.equalsIgnoreCase(intentAction)) {
					// A missing extra reads as 0, and updateStreamProgress clamps the value to
					// 0..100 anyway.
					int percent = intent.getIntExtra(MediaPlayerService.BUFFER_PERCENT, 0);
					updateStreamProgress(percent);
				} else if (PLAY_RADIO.equalsIgnoreCase(intentAction)) {
					updateRadioUi(PLAY_RADIO);
					updateEpisodeUi(PAUSE_EPISODE, intent.getExtras());
				} else if (PAUSE_RADIO.equalsIgnoreCase(intentAction)) {
					// A radio pause clears the episode labels and seek bars before it swaps the
					// radio views.
					resetEpisodeProgress();
					updateRadioUi(PAUSE_RADIO);
				} else if (PLAY_EPISODE.equalsIgnoreCase(intentAction)) {
					// PLAY_EPISODE restarts the 1 s position poll and seeds the labels and seek
					// bar max from the service before switching buttons, so the bar has a range
					// before positions arrive.
					startPositionTimer();
					initializeEpisodeInfoIndicators();
					updateEpisodeUi(PLAY_EPISODE, intent.getExtras());
					updateRadioUi(PAUSE_RADIO);
				} else if (RESUME_EPISODE.equalsIgnoreCase(intentAction)) {
					updateEpisodeUi(RESUME_EPISODE, intent.getExtras());
					updateRadioUi(PAUSE_RADIO);
				} else if (PAUSE_EPISODE.equalsIgnoreCase(intentAction)) {
					updateEpisodeUi(PAUSE_EPISODE, intent.getExtras());
				} else if (STOP_EPISODE.equalsIgnoreCase(intentAction)) {
					// The poll is cancelled before the reset, so no further ticks are scheduled
					// after the progress has been zeroed.
					stopPositionTimer();
					resetEpisodeProgress();
					updateEpisodeUi(STOP_EPISODE, intent.getExtras());
				} else if ( RECONNECTED_STREAM.equalsIgnoreCase(intentAction)) {
					// Reconnection is reported to the user through the single-dialog guard in
					// showErrorMessage.
					showErrorMessage(appContext.getString(R.string.stream_reconnected));
				}
			}

		};
	}
	
	/**
	 * @param context
	 *            - the application context.
	 * @param conn
	 *            - the initialization context passed to the audio service controller.
	 */
	public void initialize(Context context, int conn) {
		// Runs only once until dispose clears inited. Repeated calls are ignored, including their
		// context and conn arguments.
		if (!inited) {
			// The application context is kept instead of the caller's, so this singleton holds no
			// reference to a short-lived Activity context.
			appContext = context.getApplicationContext();
			this.isClosed = false;
			
			this.audioServiceController.initialize(appContext, conn);
			// All timer and background results are posted through this handler bound to the main
			// looper, because views may only be changed on the UI thread.
			this.handlerWrapper = new HandlerWrapper(
					this.appContext, new Handler(Looper.getMainLooper()), this);
			
			// Registered after handlerWrapper exists, so handlers such as PLAY_EPISODE, which
			// start the handler-based position timer, find it ready.
			this.audioServiceReceiver.registerReceiver(appContext, getIntentFilter());
			
			startVolumeUpdateTimer();
			inited = true;
		}
	}
	
	/**
	 * Rebuilds the radio views from the controller's current state instead of waiting for a
	 * broadcast. For example, radio that is playing while buffering shows the loading spinner.
	 * Episode views are not touched.
	 */
	public void updateViewAfterRecume() {
		if (this.audioServiceController.isRadioPlaying()) {
			if (this.audioServiceController.isBuffering()) {
				updateRadioUi(BUFFERING_RADIO);
			} else {
				updateRadioUi(PLAY_RADIO);
			}
		} else {
			updateRadioUi(PAUSE_RADIO);
		}
	}

	@Override
	public boolean isInitialized() {
		return inited;
	}

	@Override
	public void dispose() {
		// Guarded by inited, so a second dispose does nothing; after it, initialize may run again.
		if (inited) {
			inited = false;
			audioServiceController.dispose();

			this.isClosed = true;

			this.handlerWrapper.dispoce();

			this.audioServiceReceiver.unregisterReceiver(this.appContext);
			
			// Containers are cleared so that later updates find nothing to draw on and no layout
			// stays referenced by the singleton.
			this.radioViewContainers.clear();
			this.episodeViewContainers.clear();

			// All four timers are cancelled here; each cancel method tolerates a timer that was
			// never started.
			cancelVolumeUpdateTimer();

			stopCountingTimer();
			stopPositionTimer();
			cancelCloseVolumeMenuTimer();
		}
	}

	public void onPlayRadio() {
		this.audioServiceController.playRadio();
	}
	
	public void onPauseRadio() {
		this.audioServiceController.pauseRadio();
	}
	
	public void onPlayEpisode() {
		this.audioServiceController.playEpisode();
	}
	
	/**
	 * The alarm methods are thin pass-throughs; onPrepareCompleted is handed to the controller
	 * unchanged.
	 */
	public void prepareAlarm(String resAlarmTune, boolean isAlarmFromAssets, Runnable onPrepareCompleted) {
		this.audioServiceController.prepareAlarm(resAlarmTune, isAlarmFromAssets, onPrepareCompleted);
	}
	
	public void setAlarmVolume(float alamVolume) {
		this.audioServiceController.setAlarmVolume(alamVolume);
	}
	
	public void playAlarmOnce() {
		this.audioServiceController.playAlarmOnce();
	}
	
	public void playAlarmLoop() {
		this.audioServiceController.playAlarmLoop();
	}
	
	public void stopPlayAlarm() {
		this.audioServiceController.stopPlayAlarm();
	}
	
	public void shutdownAlarm() {
		this.audioServiceController.shutdownAlarm();
	}

	/**
	 * Switches the controller to the given episode and its preroll, then calls the no-argument
	 * playEpisode.
	 */
	public void onPlayEpisode(String id, String url, String preroll) {
		this.audioServiceController.changeEpisodeUrl(id, url, preroll);
		this.audioServiceController.playEpisode();
	}

	public void onPauseEpisode() {
		this.audioServiceController.pauseEpisode();
	}
	
	/**
	 * Builds and wires a radio container for the layout. rootActivityView must contain the volume
	 * menu layouts, which are looked up there and not inside originView.
	 */
	public void addRadioPlayerView(ViewGroup originView, ViewGroup rootActivityView) {
		synchronized (this) {
			this.radioViewContainers.put(originView, createStreamViewContainer(originView, rootActivityView));
		}
	}
	
	/**
	 * Unknown roots are logged and otherwise ignored.
	 */
	public void removeRadioPlayerView(ViewGroup originView) {
		synchronized (this) {
			if (this.radioViewContainers != null) {
				ViewContainer viewContainer = this.radioViewContainers.get(originView);
				if (viewContainer != null) {
					this.radioViewContainers.remove(originView);
				} else {
					LogFactory.get().e(AudioUiController.class, "ViewContainer not found! " + (originView == null ? "null" : originView.toString()));
				}
			}
		}
	}
	
	/**
	 * Chooses how to wire an episode player from what the service is doing. If a podcast is active
	 * and its id matches episodeId, the views bind to the live episode and show playing, buffering
	 * or paused. If another podcast is active, or podcast context is idle, the views get a play
	 * button that switches episodes on click. Otherwise the controller is pointed at this episode
	 * at once and fully wired views are created. Every branch returns a new container.
	 */
	public ViewContainer addEpisodePlayerView(ViewGroup originView, String episodeId, String episodeUrl, String prerollUrl, boolean isLocal) {
		ViewContainer viewContainer = null;
		
		this.isLocal  =isLocal;
		
		String currentEpisodeId = this.audioServiceController.getMediaServiceFacade().getEpisodeAudioUrl();
		int audioServiceState = this.audioServiceController.getRawAudioServiceState();
		int audioServiceContext = this.audioServiceController.getRawAudioServiceContext();
		// The code treats raw states 1 and 2 as playing, with 2 shown as buffering, and state 3 as
		// paused; context 1 counts as podcast playback.
		boolean isPlaying = (audioServiceState == 1 || audioServiceState == 2);
		boolean isPaused = audioServiceState == 3;
		boolean isPlayingPodcast = audioServiceContext == 1;
		boolean isSameId = false;

		// Compares the controller's getEpisodeAudioUrl value with episodeId, ignoring case. An
		// empty value on either side counts as different.
		if ( !TextUtils.isEmpty(currentEpisodeId) && 
			 !TextUtils.isEmpty(episodeId) && 
			 currentEpisodeId.equalsIgnoreCase(episodeId) ) {
			isSameId = true;
		}
		
		if ( isPlayingPodcast ) {
			if ( isPlaying ) {
				if ( isSameId ) {
					String action = PLAY_EPISODE;
					if ( audioServiceState == 2 ) {
						action = BUFFERING_EPISODE;
					}
					
					viewContainer = createEpisodeViewContainerForCurrent(originView);
					this.episodeViewContainers.put(originView, viewContainer);
					
					// In every branch, while the controller reports the ad as not complete, time
					// labels are hidden and seeking and rewind/forward are disabled across all
					// episode containers.
					if (!audioServiceController.isEpisodeAdComplete()) {
						episodeChangePlayerTrackState(false);
					}
					
					// Extras are null here, so the track controls keep the state set above.
					updateEpisodeUi(action, null);
				} else {
					viewContainer = createEpisodeViewContainerForOther(originView, true, episodeId, episodeUrl, prerollUrl);
					this.episodeViewContainers.put(originView, viewContainer);
					if (!audioServiceController.isEpisodeAdComplete()) {
						episodeChangePlayerTrackState(false);
					}
				}
				
			} else if ( isPaused ) {
				if ( isSameId ) {
					viewContainer = createEpisodeViewContainerForCurrent(originView);
					this.episodeViewContainers.put(originView, viewContainer);
					updateEpisodeUi(PAUSE_EPISODE, null);
					if (!audioServiceController.isEpisodeAdComplete()) {
						episodeChangePlayerTrackState(false);
					}
				} else {
					viewContainer = createEpisodeViewContainerForOther(originView, false, episodeId, episodeUrl, prerollUrl);
					this.episodeViewContainers.put(originView, viewContainer);
					if (!audioServiceController.isEpisodeAdComplete()) {
						episodeChangePlayerTrackState(false);
					}
				}
			} else {
				viewContainer = createEpisodeViewContainerForOther(originView, false, episodeId, episodeUrl, prerollUrl);
				this.episodeViewContainers.put(originView, viewContainer);
				if (!audioServiceController.isEpisodeAdComplete()) {
					episodeChangePlayerTrackState(false);
				}
			}
		} else {
			// Outside podcast context the URL change happens right away, so the play button in the
			// new container plays this episode without a further switch.
			audioServiceController.changeEpisodeUrl(episodeId, episodeUrl, prerollUrl);
				synchronized (this) {
					viewContainer = createEpisodeViewContainer(originView);
					this.episodeViewContainers.put(originView, viewContainer);
					if (!audioServiceController.isEpisodeAdComplete()) {
						episodeChangePlayerTrackState(false);
					}
				}
		}
		
		return viewContainer;
	}

	/**
	 * Unknown roots are logged and otherwise ignored, as in removeRadioPlayerView.
	 */
	public void removeEpisodePlayerView(ViewGroup originView) {
		synchronized (this) {
			if (this.episodeViewContainers != null) {
				ViewContainer viewContainer = this.episodeViewContainers.get(originView);
				if (viewContainer != null) {
					this.episodeViewContainers.remove(originView);
				} else {
					LogFactory.get().e(AudioUiController.class, "ViewContainer not found! " + (originView == null ? "null" : originView.toString()));
				}
			}
		}
	}
	
	/**
	 * Resumes radio only if the controller reports it as interrupted; otherwise it does nothing.
	 */
	public void playInterruptedRadio() {
		if ( this.audioServiceController.isRadioInterrupted() ) {
			onPlayRadio();
		}
	}
	
	public boolean isRadioStopped() {
		return this.audioServiceController.isRadioStopped();
	}
	
	public boolean isEpisodeStoppedy() {
		return this.audioServiceController.isEpisodeStopped();
	}
	
	public int getRawAudioServiceState() {
		return this.audioServiceController.getRawAudioServiceState();
	}
	
	public void stopEpisode() {
		this.audioServiceController.stopEpisode();
	}
	
	/**
	 * These two let callers show the buffering or stopped radio state directly, without a
	 * broadcast.
	 */
	public void displayRadioWaiting() {
		updateRadioUi(BUFFERING_RADIO);
	}
	
	public void displayRadioStopped() {
		updateRadioUi(PAUSE_RADIO);
	}
	
	/**
	 * Create {@link ViewContainer} for easier common access to views.
	 * 
	 * @param originView
	 *            - root of the player layout.
	 * @param rootActivityView
	 *            - root of the activity layout.
	 */
	private ViewContainer createStreamViewContainer(View originView, final ViewGroup rootActivityView) {
		// rootActivityView is passed on because the volume menu layouts live outside the player
		// layout.
		final ViewContainer viewContainer = new ViewContainer(originView);

		initializeStreamButton(viewContainer, rootActivityView);
		initializeVolumeBar(viewContainer);

		return viewContainer;
	}
	
	/**
	 * Create {@link ViewContainer} for easier common access to views.
	 * 
	 * @param originView
	 *            - root of the layout.
	 */
	private ViewContainer createEpisodeViewContainerForCurrent(ViewGroup originView) {
		// Binds to the episode already loaded in the service. The seek bar range and position come
		// from the controller immediately, and rewind/forward touch handlers are attached.
		final ViewContainer viewContainer = new ViewContainer(originView);

		initializeEpisodePlayButtonForCurrent(viewContainer);
		initializeEpisodeForwardButton(viewContainer);
		initializeEpisodeBackButton(viewContainer);
		initializeEpisodeProgressBarForCurrent(viewContainer);

		return viewContainer;
	}
	
	/**
	 * Create {@link ViewContainer} for easier common access to views.
	 * 
	 * @param originView
	 *            - root of the layout.
	 */
	private ViewContainer createEpisodeViewContainer(View originView) {
		// Used once the controller points at this episode. resetEpisodeProgress acts on containers
		// already in the map; the caller adds this container afterwards.
		final ViewContainer viewContainer = new ViewContainer(originView);

		initializeEpisodePlayButton(viewContainer);
		initializeEpisodeForwardButton(viewContainer);
		initializeEpisodeBackButton(viewContainer);
		initializeEpisodeProgressBar(viewContainer);
		resetEpisodeProgress();

		return viewContainer;
	}
	
	/**
	 * Create {@link ViewContainer} for easier common access to views.
	 * 
	 * @param originView
	 *            - root of the layout.
	 */
	private ViewContainer createEpisodeViewContainerForOther(final ViewGroup originView, boolean isPlay, final String epidodeId, final String episodeUrl, final String preRollUrl) {
		// For a layout whose episode is not the one loaded. A click on the play frame performs the
		// switch. Until then the seek bar is emptied and detached, and the time labels are
		// replaced by their backgrounds.
		final ViewContainer viewContainer = new ViewContainer(originView);

		initializeEpisodePlayButtonEpisodeOther(originView, viewContainer, isPlay, epidodeId, episodeUrl, preRollUrl);
		
		// Rewind/forward touch handlers left from an earlier binding of this layout are removed. A
		// missing view makes findViewById return null, and the resulting exception is logged
		// instead of stopping the setup.
		try {
			View v = originView.findViewById(R.id.episode_rewind_button);
			v.setOnTouchListener(null);
		} catch ( Throwable e ) {
			LogFactory.get().e(AudioUiController.class, "cant clean up onTouchListener", e);
		}
		try {
			View v = originView.findViewById(R.id.episode_forward_button);
			v.setOnTouchListener(null);
		} catch ( Throwable e ) {
			LogFactory.get().e(AudioUiController.class, "cant clean up onTouchListener", e);
		}
		initializeEpisodeProgressBarForOther(viewContainer);

		return viewContainer;
	}

	/**
	 * Initializes buttons for streams.
	 * 
	 * @param viewContainer
	 *            - the view container.
	 */
	private void initializeStreamButton(ViewContainer viewContainer, final ViewGroup localRootLayout) {
		// One toggle serves both play and pause buttons. It asks the controller whether radio is
		// playing instead of relying on which button was tapped.
		OnClickListener playListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (audioServiceController.isRadioPlaying()) {
					onPauseRadio();
				} else {
					onPlayRadio();
				}
			}
		};

		View playButton = viewContainer.getView(R.id.play_image_button);
		playButton.setOnClickListener(playListener);

		View pauseButton = viewContainer.getView(R.id.pause_image_button);
		pauseButton.setOnClickListener(playListener);

		View bufferingButton = viewContainer.getView(R.id.buffering_image_button);

		// While connecting or buffering, tapping the connect button, the spinner or its labels
		// cancels by pausing the radio.
		OnClickListener buffOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				audioServiceController.pauseRadio();
			}
		};

		// on connect button
		viewContainer.getView(R.id.connect_image_button).setOnClickListener(buffOnClickListener);
		// on buffering image button
		bufferingButton.setOnClickListener(buffOnClickListener);
		// on text view
		viewContainer.getView(R.id.buffering_text_view).setOnClickListener(buffOnClickListener);
		viewContainer.getView(R.id.buffering_percent_text_view).setOnClickListener(buffOnClickListener);

		// initialize background alfa
		ImageView playImageView = (ImageView) viewContainer
				.getView(R.id.play_image_view_background);
		// ImageView.setAlpha takes 0 to 255, so 128 draws the background at about half opacity.
		playImageView.setAlpha(128);
		
		//Handle menu button
		View menuButton = viewContainer.getView(R.id.menu_image_view);
		// The menu, traffic and share buttons do not act themselves; they broadcast
		// menuItemClicked with a label extra for another component to handle.
		menuButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent menuIntent = new Intent();
				menuIntent.setAction("com.mirabex.WMMJFM.menuItemClicked");
				menuIntent.putExtra("com.mirabex.WMMJFM.menuItemExtras", "Open menu");
				appContext.sendBroadcast(menuIntent);				
			}
		});

		View trafficButton = viewContainer.getView(R.id.menu_traffic_view);
		{
			// The traffic button is invisible when the controller's traffic helper has no URL;
			// INVISIBLE, unlike GONE, keeps its space in the layout.
			String trafficURL = this.getController().getTrafficHelper().getTrafficUrl();
			if (!TextUtils.isEmpty(trafficURL)) {
				trafficButton.setVisibility(View.VISIBLE);
			} else {
				trafficButton.setVisibility(View.INVISIBLE);
			}
		}

		trafficButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent trafficIntent = new Intent();
				trafficIntent.setAction("com.mirabex.WMMJFM.menuItemClicked");
				trafficIntent.putExtra("com.mirabex.WMMJFM.menuItemExtras", "Traffic");
				appContext.sendBroadcast(trafficIntent);				
			}
		});
		
		// volume control.
		//Handle mute button in quick play controls
		
		OnClickListener quickPlayMuteButtonClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mute toggles on beforeMuteSoundLevel. For example, at volume 9 a first press
				// saves 9 and sets 0, and a second press restores 9 and resets the sentinel to -1.
				// Only the tapped image is refreshed here; the other icon follows when the volume
				// poll moves the slider and its listener runs.
				if (beforeMuteSoundLevel==-1){
					// keep before mute level
					beforeMuteSoundLevel = audioServiceController.getVolume();
					// mute sound
					audioServiceController.setVolume(0);
				} else {
					//restore
					audioServiceController.setVolume(beforeMuteSoundLevel);
					
					beforeMuteSoundLevel = -1;
				}
				
				//Check mute button state and apropriate picture
				checkSoundMute((ImageView)v);
			}
		};

		viewContainer.getView(R.id.volume_bar_mute_image_view).setOnClickListener(quickPlayMuteButtonClickListener);

		//Handle mute button in volume bar menu
		viewContainer.getView(R.id.bottom_mute_image_view).setOnClickListener(quickPlayMuteButtonClickListener);

		//Handle share button
		View shareButton = viewContainer.getView(R.id.bottom_share_image_view);

		shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent();
				shareIntent.setAction("com.mirabex.WMMJFM.menuItemClicked");
				shareIntent.putExtra("com.mirabex.WMMJFM.menuItemExtras", "Share");
				appContext.sendBroadcast(shareIntent);				
			}
		});

		
		//Load volume menu layout and volume menu background layout used for closing menu on click near interface by user
		final RelativeLayout volumeMenuLayout = (RelativeLayout)localRootLayout.findViewById(R.id.volume_bar_layout);
		// Looked up in the activity root, not the player layout. The background layout fills the
		// area above the menu and closes it when tapped.
		final RelativeLayout volumeMenuBackgroundLayout = (RelativeLayout)localRootLayout.findViewById(R.id.main_volume_menu_clickable);

		//Load appropriate animations for volume menu
		final Animation showVolumeBarAnim = AnimationUtils.loadAnimation(appContext, R.anim.volume_bar_hide);
		final Animation hideVolumeBarAnim = AnimationUtils.loadAnimation(appContext, R.anim.volume_bar_show);

		//Setup ONCLICK listener for "Volume menu show".
		final OnClickListener openVolumeMenuClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				volumeMenuLayout.setVisibility(View.VISIBLE);
				volumeMenuBackgroundLayout.setVisibility(View.VISIBLE);

				// measure(0, 0) passes UNSPECIFIED specs, giving the menu its natural height. The
				// background is then stretched over the rest of the root: a 1200 px root and a 300
				// px menu leave 900 px.
				volumeMenuLayout.measure(0, 0);       
				int volumeMenuHeight = volumeMenuLayout.getMeasuredHeight();

				int localRootLayoutHeight = localRootLayout.getMeasuredHeight();
				int clickableMenuBackgtoundHeight = localRootLayoutHeight - volumeMenuHeight;
				
				ViewGroup.LayoutParams volumeMenuStretchParams = volumeMenuBackgroundLayout.getLayoutParams();
				volumeMenuStretchParams.height = clickableMenuBackgtoundHeight;
				volumeMenuBackgroundLayout.setLayoutParams(volumeMenuStretchParams);

				volumeMenuLayout.startAnimation(showVolumeBarAnim);
			}
		};

		//Handle volume menu button
		viewContainer.getView(R.id.bottom_volume_menu_image_view).setOnClickListener(openVolumeMenuClickListener);
		viewContainer.getView(R.id.bottom_volume_menu_text_view).setOnClickListener(openVolumeMenuClickListener);

		// The background layout is stored as a tag so startCloseVolumeMenuTimer can later close
		// the menu by performing a click on it, reusing the listener below.
		viewContainer.getView(R.id.bottom_volume_menu_image_view).setTag(volumeMenuBackgroundLayout);
		
		volumeMenuBackgroundLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing cancels the pending auto-close, so it cannot fire again on a menu that
				// is already hidden.
				volumeMenuBackgroundLayout.setVisibility(View.GONE);
				cancelCloseVolumeMenuTimer();
				volumeMenuLayout.startAnimation(hideVolumeBarAnim);
				volumeMenuLayout.setVisibility(View.GONE);	
			}
		});
		
		//Schedule closing of volume menu after show animation
		showVolumeBarAnim.setAnimationListener(new AnimationEndAdapter() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The 5 second auto-close countdown starts only after the opening animation has
				// finished.
				startCloseVolumeMenuTimer();
			}
		});
		
		hideVolumeBarAnim.setAnimationListener(new AnimationEndAdapter() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		// The station logo loads on a separate thread, while sizes are applied synchronously
		// afterwards.
		initializeStationButton(viewContainer);
		initializePlayerSizes(viewContainer);
	}
	
	private void initializePlayerSizes(ViewContainer viewContainer) {
		uiCalculations.setup(R.id.main_player, viewContainer);
		uiCalculations.setup(R.id.ui_player_button_size, viewContainer.getView(R.id.player_button_frame_layout));
		uiCalculations.setup(R.id.ui_player_button_size, viewContainer.getView(R.id.play_view_layout));
		uiCalculations.setup(R.id.ui_player_button_size, viewContainer.getView(R.id.pause_view_layout));
		uiCalculations.setup(R.id.ui_player_button_size, viewContainer.getView(R.id.loading_view_layout));
		uiCalculations.setup(R.id.ui_player_button_size, viewContainer.getView(R.id.play_image_view_background));
		uiCalculations.setup(R.id.ui_player_button_size, viewContainer.getView(R.id.play_image_view));
		uiCalculations.setup(R.id.ui_player_button_label_size, viewContainer.getView(R.id.play_image_button));
		uiCalculations.setup(R.id.ui_player_button_size, viewContainer.getView(R.id.pause_image_button_background));		
		uiCalculations.setup(R.id.ui_player_button_label_size, viewContainer.getView(R.id.pause_image_button));
		uiCalculations.setup(R.id.ui_player_button_size, viewContainer.getView(R.id.loading_image_view));
		uiCalculations.setup(R.id.ui_player_button_label_size, viewContainer.getView(R.id.connect_image_button));
		uiCalculations.setup(R.id.ui_player_button_label_size, viewContainer.getView(R.id.buffering_image_button));		
		uiCalculations.setup(R.id.ui_player_top_buffering_margin, viewContainer.getView(R.id.buffering_text_view));
		uiCalculations.setup(R.id.ui_player_buffering_percent_size, viewContainer.getView(R.id.buffering_percent_text_view));
		
		uiCalculations.setup(R.id.menu_image_view, viewContainer);		
		uiCalculations.setup(R.id.bottom_share_image_view, viewContainer);
		uiCalculations.setup(R.id.menu_traffic_view, viewContainer);
		uiCalculations.setup(R.id.volume_bar_mute_image_view, viewContainer);
		uiCalculations.setup(R.id.bottom_mute_image_view, viewContainer);
		uiCalculations.setup(R.id.bottom_mute_image_view, viewContainer.getView(R.id.volume_bar_mute_image_view));
		uiCalculations.setup(R.id.volume_bar_player_seekbar, viewContainer);
		uiCalculations.setup(R.id.bottom_volume_controls_layout, viewContainer);
		uiCalculations.setup(R.id.bottom_volume_menu_image_view, viewContainer);
		uiCalculations.setup(R.id.ui_player_bottom_layout_size, viewContainer.getView(R.id.volume_bar_layout));
		uiCalculations.setup(R.id.ui_player_bottom_layout_size, viewContainer.getView(R.id.bottom_controls_layout));
		uiCalculations.setup(R.id.station_image_view, viewContainer);
	}
	
	private void initializeStationButton(final ViewContainer viewContainer) {
		// The profile is restored on a new thread rather than the caller's. The logo load starts
		// from that thread, and the click listener is attached on the main thread through
		// handlerWrapper. With no saved profile, neither logo nor link is set.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final StationProfile stationProfile = (StationProfile) storageDAO.restoreDataWithParam(StationProfile.class, false);
				
				if ( stationProfile != null ) {
					loadLogoImage(viewContainer, stationProfile.getLogoUrl(), stationProfile.getLogoMd5());
					handlerWrapper.post(new Runnable() {

						@Override
						public void run() {
							View logoView = viewContainer.getView(R.id.station_image_view);
							logoView.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The click broadcasts the profile's web site URL with action
									// type web1 for another component to open.
									Intent intent = new Intent();
									intent.setAction("com.mirabex.WMMJFM.sliderOrCurrentMasterItemClicked");
									intent.putExtra("action_type", "web1");
									intent.putExtra("action_url", stationProfile.getWebSiteUrl());
									appContext.sendBroadcast(intent);
								}
							});
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Load logo image
	 * 
	 * @param viewContainer
	 * @param url
	 * @param md5
	 */
	private void loadLogoImage(final ViewContainer viewContainer, final String url, final String md5) {		
		final ImageView menuButtonView = viewContainer.getImageView(R.id.station_image_view);		
		
		LogFactory.get().i(AudioUiController.class, "Loading logo image, url=" + url);
		
		final String fileName = "logo-icon";
		
		forcedLoadLogoImage(url, fileName, md5, menuButtonView);
	}
		
	private void forcedLoadLogoImage(final String url, final String fileName, final String md5Logo,
			final ImageView menuButtonView) {		
			
			LogFactory.get().i(AudioUiController.class, "Loading logo image 2, url=" + url);
			
			// The callback decodes the raw bytes and posts only the view update through
			// handlerWrapper. A null result or a null bitmap leaves the current image unchanged.
			imageLoader.asyncLoadImage(url, fileName, md5Logo, true, new ImageLoader.LoadedCallback() {
				
				@Override
				public void loaded(ImageLoader.ImageLoaderResult result) {
					LogFactory.get().i(AudioUiController.class, "Loading logo image 3, url=" + url);
					
					if ( result != null ) {
						LogFactory.get().i(AudioUiController.class, "Loading logo image 4, url=" + url);
						final Bitmap bmp = MirabexAppUtils	.loadNonPurgeableBitmap(result.getRawImage());
						if ( bmp != null ) {
							handlerWrapper.post(new Runnable() {
								public void run() {
									LogFactory.get().i(AudioUiController.class, "Loading logo image 5, url=" + url);
									menuButtonView.setImageBitmap(bmp);
								}
							});
						}
					}
				}
			}, null);
		}
	
	/**
	 * Show muted or normal speaker image depending on current volume.
	 */
	private void checkSoundMute(ImageView imgVol) {
		
		// Volume 0 shows the mute icon whatever beforeMuteSoundLevel holds, so a slider dragged to
		// 0 also reads as muted.
		if(audioServiceController.getVolume() == 0)
				 imgVol.setImageResource(R.drawable.speaker_mute);
			 else imgVol.setImageResource(R.drawable.speaker);
	}
	
	/**
	 * Initialized play button.
	 * 
	 * @param viewContainer
	 *            - the view container.
	 */
	private void initializeEpisodePlayButton(ViewContainer viewContainer) {
		// Pauses only when the controller reports the same episode and that it is playing; in
		// every other case it calls playEpisode.
		viewContainer.setOnClickListener(
				R.id.episode_button_frame_layout,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ( audioServiceController.isEpisodeSame() &&
							 audioServiceController.isEpisodePlaying() ) {
							onPauseEpisode();
						} else {
							onPlayEpisode();
						}
					}
				});
	}
	
	/**
	 * Initialized play button.
	 * 
	 * @param viewContainer
	 *            - the view container.
	 */
	private void initializeEpisodePlayButtonForCurrent(ViewContainer viewContainer) {
		// The same toggle as initializeEpisodePlayButton, used for a layout bound to the episode
		// already loaded.
		viewContainer.setOnClickListener(
				R.id.episode_button_frame_layout,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ( audioServiceController.isEpisodeSame() &&
							 audioServiceController.isEpisodePlaying() ) {
							onPauseEpisode();
						} else {
							onPlayEpisode();
						}
					}
				});
	}

	/**
	 * Applies to every registered episode container at once, not to a single layout. Time labels
	 * are hidden or shown, and the seek bar and rewind/forward buttons are disabled or enabled
	 * together.
	 */
	public void episodeChangePlayerTrackState(boolean isEnabled ) {
		
		for ( ViewContainer viewContainer : this.episodeViewContainers.values() ) {
			
			if ( isEnabled ) {
				viewContainer.getView(
						R.id.episode_start_time_textview).setVisibility(View.VISIBLE);
				viewContainer.getView(
						R.id.episode_end_time_textview).setVisibility(View.VISIBLE);
				((SeekBar) viewContainer.getView(
							R.id.episode_seekbar)).setEnabled(true);
				((Button) viewContainer.getView(
						R.id.episode_rewind_button)).setEnabled(true);
				((Button) viewContainer.getView(
						R.id.episode_forward_button)).setEnabled(true);
			} else {
				viewContainer.getView(
						R.id.episode_start_time_textview).setVisibility(View.INVISIBLE);
				viewContainer.getView(
						R.id.episode_end_time_textview).setVisibility(View.INVISIBLE);
				((SeekBar) viewContainer.getView(
							R.id.episode_seekbar)).setEnabled(false);
				((Button) viewContainer.getView(
						R.id.episode_rewind_button)).setEnabled(false);
				((Button) viewContainer.getView(
						R.id.episode_forward_button)).setEnabled(false);
			}
		}

	}
	
	/**
	 * Initialized play button.
	 * 
	 * @param viewContainer
	 *            - the view container.
	 */
	private void initializeEpisodePlayButtonEpisodeOther(final ViewGroup originView, final ViewContainer viewContainer, 
			boolean isPlay, final String epidodeId, final String episodeUrl, final String prerollUrl) {
		// Clicking switches this layout to its own episode. The placeholder container is removed,
		// the controller gets the new URLs, a fully wired container replaces it, the spinner shows
		// and playback starts.
		viewContainer.setOnClickListener(
				R.id.episode_button_frame_layout,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeEpisodePlayerView(originView);
						
						audioServiceController.changeEpisodeUrl(epidodeId, episodeUrl, prerollUrl);
							
						synchronized (this) {
							ViewContainer vContainer = createEpisodeViewContainer(originView);
							episodeViewContainers.put(originView, vContainer);
						}
							
						// Buffering is shown right away, before the service sends its own
						// broadcast.
						updateEpisodeUi(BUFFERING_EPISODE, null);
							
						onPlayEpisode();
					}
				});
	}
	
	
	/**
	 * Initialized forward button.
	 * 
	 * @param viewContainer
	 *            - the view container.
	 */
	private void initializeEpisodeForwardButton(ViewContainer viewContainer) {
		LogFactory.get().i(AudioUiController.class, "Setting up onTouchListener for forward button");
		// Holding the button moves the position 30000 ms per counting tick, but only while the
		// same episode is playing. Returning false otherwise lets the touch fall through to the
		// button's default handling.
		viewContainer.firstTimeSetOnTouchListener(R.id.episode_forward_button,
				new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						boolean isTouched = false;
						if ( audioServiceController.isEpisodeSame() &&
							 audioServiceController.isEpisodePlaying() ) {
							isTouched = handleRewindForward(event, 30000);
						}
						return isTouched;
					}
				});
	}

	/**
	 * Initialized backward button.
	 * 
	 * @param viewContainer
	 *            - the view container.
	 */
	private void initializeEpisodeBackButton(ViewContainer viewContainer) {
		LogFactory.get().i(AudioUiController.class, "Setting up onTouchListener for backward button");
		// Works like the forward button, with -30000 ms per tick.
		viewContainer.firstTimeSetOnTouchListener(R.id.episode_rewind_button,
			new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					LogFactory.get().i(AudioUiController.class, "backward is touched");
					boolean isTouched = false;
					if ( audioServiceController.isEpisodeSame() &&
						 audioServiceController.isEpisodePlaying() ) {
						isTouched = handleRewindForward(event, -30000);
					}
					return isTouched;
				}
			});
	}
	
	/**
	 * Seeds the labels and seek bar range from the service when an episode starts. For example,
	 * position 0 and duration 1800000 show 0:00 and 30:00.
	 */
	private void initializeEpisodeInfoIndicators() {
		int position = audioServiceController.getEpisodePosition();
		int duration = audioServiceController.getEpisodeDuration();
		updateProgressTime(position, duration);
		updateProgressMaxPosition(duration);
	}
	
	/**
	 * Initialized progress bar.
	 * 
	 * @param viewContainer
	 *            - the view container.
	 */
	private void initializeEpisodeProgressBarForOther(
			ViewContainer viewContainer) {
		// The listener is removed first so the resets below do not trigger label updates or seeks;
		// max 0 empties the bar.
		SeekBar progress = (SeekBar) viewContainer.getView(R.id.episode_seekbar);
		progress.setOnSeekBarChangeListener(null);
		
		progress.setSecondaryProgress(0);
		progress.setMax(0);
		progress.setProgress(0);
		
		viewContainer.setVisibility(R.id.episode_start_time_textview, View.INVISIBLE);
		viewContainer.setVisibility(R.id.episode_end_time_textview, View.INVISIBLE);
		
		// Background placeholders take the place of the hidden time labels until the layout is
		// switched to its episode.
		viewContainer.setVisibility(R.id.episode_start_time_textview_background, View.VISIBLE);
		viewContainer.setVisibility(R.id.episode_end_time_textview_background, View.VISIBLE);
	}
	
	/**
	 * Initialized progress bar.
	 * 
	 * @param viewContainer
	 *            - the view container.
	 */
	private void initializeEpisodeProgressBar(ViewContainer viewContainer) {
		viewContainer.setVisibility(R.id.episode_start_time_textview, View.VISIBLE);
		viewContainer.setVisibility(R.id.episode_end_time_textview, View.VISIBLE);
		
		viewContainer.setVisibility(R.id.episode_start_time_textview_background, View.GONE);
		viewContainer.setVisibility(R.id.episode_end_time_textview_background, View.GONE);
		
		((SeekBar)viewContainer.getView(R.id.episode_seekbar))
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					// Seeks only when the drag ends, and only while playing; dragging while paused
					// just moves the bar and the labels.
					public void onStopTrackingTouch(SeekBar seek) {
						if (audioServiceController.isEpisodePlaying() ) {
							audioServiceController.seekPlayingPosition(seek.getProgress());

						}
					}

					public void onStartTrackingTouch(SeekBar seek) {
					}

					// Every progress change, including those set by the position timer, refreshes
					// the labels, so the timer only has to move the bar.
					public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
						updateProgressTime(seek.getProgress(), seek.getMax());
					}
				});
	}

	private void initializeEpisodeProgressBarForCurrent(ViewContainer viewContainer) {
		viewContainer.setVisibility(R.id.episode_start_time_textview, View.VISIBLE);
		viewContainer.setVisibility(R.id.episode_end_time_textview, View.VISIBLE);
		
		viewContainer.setVisibility(R.id.episode_start_time_textview_background, View.GONE);
		viewContainer.setVisibility(R.id.episode_end_time_textview_background, View.GONE);
		
		SeekBar seek = ((SeekBar)viewContainer.getView(R.id.episode_seekbar));
		// Max and progress come from the live episode, so the bar and labels are right before the
		// next poll.
		int maxDuration = audioServiceController.getEpisodeDuration();
		seek.setMax(maxDuration);
		seek.setProgress(audioServiceController.getEpisodePosition());
		
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seek) {
						if ( audioServiceController.isEpisodePlaying() ) {
							audioServiceController.seekPlayingPosition(seek.getProgress());
						}
					}

					public void onStartTrackingTouch(SeekBar seek) {
					}

					public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
						updateProgressTime(seek.getProgress(), seek.getMax());
					}
				});
	}

	/**
	 * Handle rewind and forward actions.
	 * 
	 * @param event
	 *            - current motion event.
	 * @param delta
	 *            - delta to change time.
	 */
	private boolean handleRewindForward(MotionEvent event, int delta) {
		// Handles press-and-hold seeking. ACTION_DOWN freezes the position timer's bar updates,
		// records the delta and current position, and starts counting. ACTION_UP stops counting,
		// seeks to the counted position and unfreezes the bar. ACTION_CANCEL unfreezes without
		// seeking. Returning true for DOWN keeps the later UP and CANCEL events coming to this
		// listener. If no episode is playing, nothing is handled.
		boolean isHandled = false;

		if (audioServiceController.isEpisodePlaying()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				synchronized (this) {
					stopAutoRefreshSeekBar = true;
				}
				currentDelta = delta;
				currentPosition = audioServiceController.getEpisodePosition();
				startCountingTimer();
				isHandled = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopCountingTimer();
				// The seek happens once, on release, not on every tick; the ticks only move the
				// labels.
				tryToSeekOn(currentPosition);
				synchronized (this) {
					stopAutoRefreshSeekBar = false;
				}

				isHandled = true;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				stopCountingTimer();
				synchronized (this) {
					stopAutoRefreshSeekBar = false;
				}
				isHandled = true;
			}
		}
		return isHandled;
	}

	/**
	 * Create intent filter for all message received by that receiver.
	 * 
	 * @return - created intent filter
	 */
	private IntentFilter getIntentFilter() {
		// Every action handled in onReceive must be listed here, or its broadcasts never arrive.
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(BUFFERING_EPISODE);
		intentFilter.addAction(BUFFERING_EPISODE_PERCENT);
		intentFilter.addAction(BUFFERING_RADIO);
		intentFilter.addAction(BUFFERING_STREAM_PERCENT);
		intentFilter.addAction(PLAY_EPISODE);
		intentFilter.addAction(PLAY_RADIO);
		intentFilter.addAction(PAUSE_EPISODE);
		intentFilter.addAction(PAUSE_RADIO);
		intentFilter.addAction(RESUME_EPISODE);
		intentFilter.addAction(STOP_EPISODE);
		
		intentFilter.addAction(RECONNECTED_STREAM);
		intentFilter.addAction(STREAM_ERROR);

		return intentFilter;
	}
	
	/**
	 * Restarting replaces any running poll, so two timers never update the bar.
	 */
	private synchronized void startPositionTimer() {
		if (positionTimer != null) {
			stopPositionTimer();
		}
		
		// Fires immediately and then every TIMER_PERIOD ms. The service is queried on the main
		// thread inside the posted runnable.
		positionTimer = new Timer("UpdateProgressUpdateTimer");
		positionTimer.schedule(new TimerTask() {
					public void run() {
						handlerWrapper.post(new Runnable() {
							public void run() {
								int position = audioServiceController.getEpisodePosition();
								boolean stopAutoRefresh = false;
								// The flag is read under the same lock that handleRewindForward
								// uses to write it. While a button is held, the bar stays put and
								// only the labels move with the counting timer.
								synchronized (AudioUiController.this) {
									stopAutoRefresh = stopAutoRefreshSeekBar;
								}
																
								
								if (!stopAutoRefresh) {
									updateProgressPosition(position);
								}
							}
						});
					}
				}, 0, TIMER_PERIOD);
	}
	
	/**
	 * Cancelling stops future ticks, but a runnable already posted to the main thread still runs
	 * once.
	 */
	private synchronized void stopPositionTimer() {
		if (positionTimer != null) {
			positionTimer.cancel();
			positionTimer = null;
		}
	}

	/**
	 * Start timer that moves the rewind/forward position by the current delta
	 * and updates the episode time labels.
	 */
	protected synchronized void startCountingTimer() {
		// Each tick adds currentDelta and clamps the result to 0 .. duration -
		// COUNTING_TIMER_PERIOD. From position 100000 with delta 30000 and duration 120000, the
		// first tick runs at once and gives 130000, clamped to 119000. With delta -30000 from
		// 20000 it gives -10000, clamped to 0.
		if (countingTimer != null) {
			stopCountingTimer();
		}
		
		countingTimer = new Timer("SetProgressUpdateTimer");
		countingTimer.schedule(new TimerTask() {
					public void run() {
						handlerWrapper.post(new Runnable() {
							public void run() {
								currentPosition += currentDelta;
								if( currentPosition < 0 )
									currentPosition = 0;
								
								
								int duration = audioServiceController.getEpisodeDuration();
								if( currentPosition > duration - COUNTING_TIMER_PERIOD )
									currentPosition = duration - COUNTING_TIMER_PERIOD;
								
								updateProgressTime(currentPosition, duration);
							}
						});
					}
				}, 0, COUNTING_TIMER_PERIOD);
	}

	/**
	 * Stop playing timer.
	 */
	private synchronized void stopCountingTimer() {
		if (countingTimer != null) {
			countingTimer.cancel();
			countingTimer = null;
		}
	}
	
	/**
	 * Seeks only while an episode is playing; the value uses the same milliseconds as
	 * getEpisodePosition.
	 */
	public void tryToSeekOn(int value) {
		LogFactory.get().i(AudioUiController.class, "Trying to seek to " + value);
		if (audioServiceController.isEpisodePlaying()) {
			if ( this.isLocal ) {
				audioServiceController.seekPlayingPosition(value);
			} else {
				audioServiceController.seekPlayingPosition(value);
			}
		}
	}

	/**
	 * Initialize volume seek bar.
	 * 
	 * @param viewContainer
	 *            - the view container.
	 */
	private void initializeVolumeBar(final ViewContainer viewContainer) {

		final ImageView radioMuteButon = (ImageView)viewContainer.getView(R.id.volume_bar_mute_image_view);
		final ImageView bottomMadioMuteButon = (ImageView)viewContainer.getView(R.id.bottom_mute_image_view);
		final SeekBar seekBar = ((SeekBar)viewContainer.getView(R.id.volume_bar_player_seekbar));		
		final TextView volumeMenuVolumeLabel = (TextView)viewContainer.getView(R.id.bottom_volume_menu_text_view);
		
		if (seekBar != null) {
			// A ScaleDrawable draws nothing at level 0, so level 1 makes the thumb visible.
			ScaleDrawable scaleThumb = (ScaleDrawable) appContext.getResources().getDrawable(R.drawable.volume_button);
			scaleThumb.setLevel(1);
			
			seekBar.setThumb(scaleThumb);
	
			// The slider range mirrors the controller's volume steps, so progress is a raw volume
			// level, not a percent; the label shows the controller's own percent.
			seekBar.setMax(this.audioServiceController.getMaxVolume());
			seekBar.setProgress(this.audioServiceController.getVolume());
			
			volumeMenuVolumeLabel.setText(this.audioServiceController.getVolumePercent() + "%"); 
	
			seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seek) {
							// Release applies the level again, refreshes all sliders and labels,
							// and restarts the 5 second auto-close that onStartTrackingTouch
							// cancelled.
							audioServiceController.setVolume(seek.getProgress());													
							int maxVolume = audioServiceController.getMaxVolume();
							updateVolumeSeekbar(seek.getProgress(), maxVolume);
							
							startCloseVolumeMenuTimer();
						}
	
						public void onStartTrackingTouch(SeekBar seek) {
							cancelCloseVolumeMenuTimer();
						}
	
						// Also runs for programmatic changes, including those from the 500 ms
						// volume poll; only moves by the user clear the saved mute level.
						public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
							int maxVolume = audioServiceController.getMaxVolume();							
							audioServiceController.setVolume(progress);
							updateVolumeSeekbar(seek.getProgress(), maxVolume);
							
							if (fromUser) {
								beforeMuteSoundLevel = -1;
							}
							
							// Both mute icons are refreshed, since either may be on screen.
							checkSoundMute(radioMuteButon);
							checkSoundMute(bottomMadioMuteButon);
						}
					});
		}
	}
	
	/**
	 * Closing works by clicking each radio container's stored background layout, so it takes the
	 * same hide path as a user tap. Errors in one container are caught so the remaining containers
	 * are still closed.
	 */
	public void startCloseVolumeMenuTimer() {
		cancelCloseVolumeMenuTimer();
		
		closeVolumeMenuTimer = new Timer("CancelVolumeMenuTimer");
		closeVolumeMenuTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handlerWrapper.post(new Runnable() {
					
					@Override
					public void run() {
						for (ViewContainer viewMenuContainer : radioViewContainers.values()) {
							try {
								View volumeMenuImage = viewMenuContainer.getView(R.id.bottom_volume_menu_image_view);
								
								if ((volumeMenuImage != null) && (volumeMenuImage.getTag() != null) && volumeMenuImage.getTag() instanceof View) {
									((View) volumeMenuImage.getTag()).performClick();
								}
							} catch (Exception e) {
							}
						}
					}
				});
			}
		}, 5000L);
	}

	public void cancelCloseVolumeMenuTimer() {
		if (closeVolumeMenuTimer != null) {
			closeVolumeMenuTimer.cancel();
			closeVolumeMenuTimer = null;
		}
	}
	
	/**
	 * cancelVolumeUpdateTimer sets the field to null first, so the null check below always passes
	 * and a fresh timer starts at once and repeats every 500 ms.
	 */
	public void startVolumeUpdateTimer() {
		cancelVolumeUpdateTimer();
		
		if (audioUpdateTimer == null) {
			audioUpdateTimer = new Timer("UpdateVolumeTimer");
			audioUpdateTimer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					handlerWrapper.post(new Runnable() {
						
						@Override
						public void run() {							
							int maxVolume = audioServiceController.getMaxVolume();
							int volume = audioServiceController.getVolume();
							updateVolumeSeekbar(volume, maxVolume);
						}
					});
				}
			}, 0L, 500L);
		}
	}	
	
	public void cancelVolumeUpdateTimer() {
		if (audioUpdateTimer != null) {
			audioUpdateTimer.cancel();
			audioUpdateTimer = null;
		}
	}

	public String getCurrentServiceUrl() {
		return this.audioServiceController.getCurrentServiceUrl();
	}
	
	/**
	 * Update radio player UI.
	 * 
	 * @param action
	 *            - the intent action.
	 */
	private synchronized void updateRadioUi(String action) {
		// Sets one of three visual states in each radio container. PLAY hides the spinner and
		// pulses the play image. BUFFERING hides play and pause and spins the loader, with the
		// percent views hidden until BUFFERING_STREAM_PERCENT shows them. PAUSE clears both
		// animations and shows the pause layout. Other actions change nothing.
		for ( ViewContainer viewContainer : this.radioViewContainers.values() ) {
			if (PLAY_RADIO.equals(action)) {
				View connectingIndicatorView = viewContainer.getView(R.id.loading_image_view);
				connectingIndicatorView.clearAnimation();
				viewContainer.getView(R.id.loading_view_layout).setVisibility(View.GONE);
				
				viewContainer.getView(R.id.pause_view_layout).setVisibility(View.GONE);
				viewContainer.getView(R.id.play_view_layout).setVisibility(View.VISIBLE);
				
				View playButton = viewContainer.getView(R.id.play_image_view);
				setAnimationsForView(playButton);
			} else if (BUFFERING_RADIO.equals(action)) {
				View playImage = viewContainer.getView(R.id.play_image_view);
				playImage.clearAnimation();
				
				viewContainer.getView(R.id.play_view_layout).setVisibility(View.GONE);
				viewContainer.getView(R.id.pause_view_layout).setVisibility(View.GONE);

				viewContainer.getView(R.id.loading_view_layout).setVisibility(View.VISIBLE);
				
				View connectingIndicatorView = viewContainer.getView(R.id.loading_image_view);
				// A fresh 2 s endless rotation starts each time buffering is shown; PLAY or PAUSE
				// clears it.
				connectingIndicatorView.startAnimation(getAlphaRotation(2000));
				
				viewContainer.getView(R.id.buffering_image_button).setVisibility(View.GONE);
				
				viewContainer.getView(R.id.buffering_text_view).setVisibility(View.GONE);
				
				viewContainer.getView(R.id.buffering_percent_text_view).setVisibility(View.GONE);
			} else if (PAUSE_RADIO.equals(action)) {
				View playButton = viewContainer.getView(R.id.play_image_view);
				playButton.clearAnimation();
				
				viewContainer.getView(R.id.play_view_layout).setVisibility(View.GONE);
				viewContainer.getView(R.id.loading_image_view).clearAnimation();
				viewContainer.getView(R.id.loading_view_layout).setVisibility(View.GONE);
				
				viewContainer.getView(R.id.pause_view_layout).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Update ui of the player.
	 * 
	 * @param action
	 *            - the intent action.
	 */
	private synchronized void updateEpisodeUi(String action, Bundle extras) {
		// PLAY and RESUME show the pause icon, BUFFERING hides both icons and spins the loader,
		// and PAUSE and STOP show the play icon. Only PAUSE or STOP with an extras bundle also
		// changes the track controls.
		for ( ViewContainer viewContainer : this.episodeViewContainers.values() ) {

			if (PLAY_EPISODE.equals(action) || RESUME_EPISODE.equals(action)) {
				
				stopAnimation(viewContainer, R.id.episode_loading_image_view);
				
				viewContainer.setVisibility(R.id.episode_play_image_view, View.GONE);
				viewContainer.setVisibility(R.id.episode_pause_image_view, View.VISIBLE);
			} else if (BUFFERING_EPISODE.equals(action)) {
				viewContainer.setVisibility(R.id.episode_play_image_view, View.GONE);
				viewContainer.setVisibility(R.id.episode_pause_image_view, View.GONE);
				startAnimation(viewContainer, R.id.episode_loading_image_view);
			} else if (PAUSE_EPISODE.equals(action) || (STOP_EPISODE.equals(action))) {
				
				stopAnimation(viewContainer, R.id.episode_loading_image_view);
				
				viewContainer.setVisibility(R.id.episode_play_image_view, View.VISIBLE);
				viewContainer.setVisibility(R.id.episode_pause_image_view, View.GONE);
				
				if ( extras != null ) {
					boolean isMask = extras.getBoolean(EXTRA_EPISODE_HIDE_TRACK,false);
					
					if ( isMask ) {
						episodeChangePlayerTrackState(false);
					} else {
						episodeChangePlayerTrackState(true);
					}
				}
				
			} 
		}
	}

	private synchronized void updateVolumeSeekbar(int volume, int maxVolume) {
		// The float math is truncated by the int cast: volume 7 of 15 gives 46.67, shown as 46%.
		float percent = (float) volume / (float) maxVolume * 100f;
		String percentStr = (int) percent + "%";

		for ( ViewContainer viewContainer : this.radioViewContainers.values() ) {
			SeekBar volumeSeekBar = (SeekBar) viewContainer.getView(R.id.volume_bar_player_seekbar);
			TextView volumeMenuText = (TextView) viewContainer.getView(R.id.bottom_volume_menu_text_view);  

			if (volumeSeekBar != null) {
				volumeSeekBar.setProgress(volume);
			}
			
			if (volumeMenuText != null) {
				volumeMenuText.setText(percentStr);
			}
		}
	}

	/**
	 * Update indicators that show buffering stream data.
	 * 
	 * @param percent
	 *            - buffering percent.
	 */
	private synchronized void updateStreamProgress(int percent) {
		// Clamped to 0..100, so -5 shows 0 and 120 shows 100.
		if (percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 100;
		}
		
		String percentStr = Integer.toString(percent);
		
		for (ViewContainer viewContainer : this.radioViewContainers.values()) {
			final TextView buffText = (TextView) viewContainer
					.getView(R.id.buffering_text_view);
			
			buffText.setText(percentStr);
			buffText.setVisibility(View.VISIBLE);
			viewContainer.getView(R.id.buffering_image_button).setVisibility(View.VISIBLE);
			viewContainer.getView(R.id.buffering_percent_text_view).setVisibility(View.VISIBLE);
			// The spacing rule for the label is applied again after its text changes.
			uiCalculations.setup(R.id.ui_player_top_buffering_margin, viewContainer.getView(R.id.buffering_text_view));
		}
	}
	


	/**
	 * Update progress bar that shows that buffering episode data.
	 * 
	 * @param percent
	 *            - buffering percent.
	 */
	private synchronized void updateProgressBuffer(int percent) {
		for ( ViewContainer viewContainer : this.episodeViewContainers.values() ) {
			SeekBar progress = (SeekBar)viewContainer.getView(R.id.episode_seekbar);
			// Integer math divides first: max 250000 at 40 percent gives 2500 * 40 = 100000, and
			// any max under 100 makes the whole term 0.
			progress.setSecondaryProgress(progress.getMax() / 100 * percent);
		}
	}

	/**
	 * The max uses the same units as positions, so progress values map directly onto the bar.
	 */
	private synchronized void updateProgressMaxPosition(int maxPos) {
		for ( ViewContainer viewContainer : this.episodeViewContainers.values() ) {
			SeekBar progress = (SeekBar)viewContainer.getView(R.id.episode_seekbar);
			progress.setMax(maxPos);
		}
	}

	/**
	 * Update episode time data done on UI thread!
	 * 
	 * @param position
	 *            - track playing position.
	 * @param duration
	 *            - track total duration.
	 */
	private synchronized void updateProgressTime(int position, int duration) {
		
		for ( ViewContainer viewContainer : this.episodeViewContainers.values() ) {
			// Times are milliseconds shown as m:ss. Position 125000 with duration 300000 shows
			// 2:05 elapsed and 2:55 remaining.
			viewContainer.setText(R.id.episode_start_time_textview, String.format(
							"%d:%02d",
							position / 1000 / 60, 
							position / 1000 % 60));
	
			viewContainer.setText(R.id.episode_end_time_textview, String.format(
							"%d:%02d",
							(duration - position) / 1000 / 60, 
							(duration - position) / 1000 % 60));
		}
	}

	/**
	 * Update episode progress bar.
	 * 
	 * @param position
	 *            - track playing position.
	 */
	private synchronized void updateProgressPosition(int position) {
		for ( ViewContainer viewContainer : this.episodeViewContainers.values() ) {
			SeekBar progress = (SeekBar)viewContainer.getView(R.id.episode_seekbar);
			progress.setProgress(position);
		}
	}

	/**
	 * Reset episode player to show start time.
	 */
	private synchronized void resetEpisodeProgress() {
		// Max 0 with progress 0 leaves an empty bar until PLAY_EPISODE sets a new range.
		for ( ViewContainer viewContainer : this.episodeViewContainers.values() ) {
			viewContainer.setText(R.id.episode_start_time_textview, "00:00");
			viewContainer.setText(R.id.episode_end_time_textview, "00:00");
			SeekBar progress = (SeekBar)viewContainer.getView(R.id.episode_seekbar);
			progress.setProgress(0);
			progress.setSecondaryProgress(0);
			progress.setMax(0);
		}
	}
	
	/**
	 * Show view and start its rotation animation.
	 * 
	 * @param viewContainer : the view container
	 * @param viewById : id of the view to animate
	 */
	private void startAnimation(ViewContainer viewContainer,
			int viewById) {
		viewContainer.setVisibility(viewById, View.VISIBLE);

		View animationView = viewContainer.getView(viewById);
		
		// A running animation is left alone, so repeated buffering updates do not restart the
		// spin; alpha 150 of 255 dims the spinner.
		if (animationView != null && animationView.getAnimation() == null) {
			ImageView imageView = (ImageView) animationView; 
			imageView.setAlpha(150);
			animationView.startAnimation(getAlphaRotation(2000));
		}
	}
	
	/**
	 * Hide view and stop its animation.
	 * 
	 * @param viewContainer : the view container
	 * @param viewById : id of the animated view
	 */
	private void stopAnimation(ViewContainer viewContainer,
			int viewById) {
		// Hides the view whether or not it was animating.
		viewContainer.setVisibility(viewById, View.GONE);

		View vi = viewContainer.getView(viewById);
		if (vi != null && vi.getAnimation() != null) {
			vi.clearAnimation();
		}
	}
	
	/**
	 * Turns a full circle about the view's centre every duration ms and repeats without end.
	 */
	private Animation getAlphaRotation(int duration) {
		Animation rotation = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(duration);
		rotation.setRepeatCount(RotateAnimation.INFINITE);
		
		return rotation;
	}
	
	private void setAnimationsForView(final View view) {
		// Two 2 s fades whose end listeners start each other, giving a continuous pulse that
		// begins with the fade-out.
		final Animation ain = new AlphaAnimation(0.0f, 1.0f);
		final Animation aout = new AlphaAnimation(1.0f, 0.0f);
		
		ain.setDuration(2000);
	    aout.setDuration(2000);
	    
	    ain.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				view.startAnimation(aout);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
		});
	    
	    aout.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				view.startAnimation(ain);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
		});	    
	    
	    view.startAnimation(aout);
	}
	
	/**
	 * Passes the readiness callback and its handler straight to the controller.
	 */
	public void isReadyAsync(Runnable runnable, Handler handler) {
		this.audioServiceController.isReadyAsync(runnable, handler);
	}

	@Override
	public boolean isClosed() {
		return isClosed;
	}
	
	/**
	 * Guards against stacked dialogs: set when a message is shown and cleared when one is
	 * cancelled, with reads and writes going through messageBoxLocker.
	 */
	private boolean isMessageShowing = false; 
	private Object messageBoxLocker = new Object();
	/**
	 * While the flag is set, later messages are dropped, not queued. A dialog is posted to a view
	 * in each radio container, so with two players registered two dialogs appear, and cancelling
	 * either clears the flag.
	 */
	private void showErrorMessage(final String msg) {
		synchronized ( this.messageBoxLocker ) {
			if ( !isMessageShowing ) {
				isMessageShowing = true;
				
				for ( ViewContainer container : this.radioViewContainers.values() ) {
					final View v = container.getView(R.id.player_button_frame_layout);
					if ( v != null ) {
						v.post(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
								builder.setMessage(msg);
								builder.setCancelable(true);
								// The OK button cancels rather than dismisses, so the cancel
								// listener runs and clears the flag.
								builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									} 
								});
								
								builder.setOnCancelListener(new OnCancelListener(){
									@Override
									public void onCancel(DialogInterface dialog) {
										synchronized ( messageBoxLocker ) {
											isMessageShowing = false;
										}
									}
								});
								
								AlertDialog dialog = builder.create();
								dialog.setCanceledOnTouchOutside(true); 
								dialog.show();
							}
						});
					}
				}
			}
		}
	}

	@Override
	public int getName() {
		return 2;
	}

	/**
	 * Exposes the injected controller; initializeStreamButton uses it to reach the traffic helper.
	 */
	public AudioServiceController getController() {
		return this.audioServiceController;
	}
}
