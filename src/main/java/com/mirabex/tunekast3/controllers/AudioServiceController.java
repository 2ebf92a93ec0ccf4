package com.mirabex.tunekast3.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.axhive.logging.LogFactory;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceAdBeforeStreamFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceAlarmIntroFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceBreakingNewsFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceEpisodeFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceRadioFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceTrafficAudioFilter;
import com.mirabex.tunekast3.broadcastfilters.MediaServiceWeatherAudioFilter;
import com.mirabex.tunekast3.location.LocationPair;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.NielsenHelper;
import com.mirabex.tunekast3.utils.TrafficHelper;
import com.mirabex.tunekast3.utils.weather.WeatherAudio;
import com.mirabex.tunekast3.utils.weather.WeatherAudioListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The audio engine. It owns the media service and the play context of what it plays (0 radio stream,
 * 1 episode, 2 ad before stream, 4 breaking news, 6 weather, 7 alarm intro, 8 traffic), and hands every
 * media event to the filter of that context, which decides what the screens show and what plays next.
 */
@Singleton
public class AudioServiceController {

	private static final int MAX_RECONNECTS = 3;
	private static final long NEWS_UI_PERIOD = 1000;
	private static final int WEATHER_TIMEOUT = 15000;

	/** For the static playClickSound; set at initialize. */
	private static Context clickContext;

	@Inject
	private TrafficHelper trafficHelper;

	@Inject
	private LocationProvider locationProvider;

	private Context appContext;
	private StationProfile profile;
	private MediaPlayerService mediaPlayerService;
	private AudioManager audioManager;
	private Handler handler;
	private final SparseArray<MediaServiceFilter> filters = new SparseArray<MediaServiceFilter>();
	private final ArrayList<Runnable> onReady = new ArrayList<Runnable>();
	private final StateController stateController = new StateController();
	private final MediaServiceFacade mediaServiceFacade = new MediaServiceFacade();
	private String uiState;

	private boolean streamInterrupt;
	private boolean breakingNewsPlaying;
	/** -1 while the stream has not started, 0 while it plays, then the reconnect attempts after a failure. */
	private int reconnectTries = -1;

	private EpisodeInfo episodeInfo = new EpisodeInfo(null, null, null);
	/** The episode the service holds (the current one once it is played). */
	private EpisodeInfo previousEpisodeInfo = episodeInfo;
	private boolean prerollLoaded;
	private final HashMap<String, Integer> episodePositions = new HashMap<String, Integer>();

	private WeatherAudio weatherAudio;
	private WeatherAudioListener weatherAudioListener;

	private MediaPlayer alarmPlayer;
	private float alarmVolume = 1f;

	private final MediaPlayerService.Listener mediaListener = new MediaPlayerService.Listener() {
		@Override
		public void onBuffering(int context) {
			if (context == 0) {
				filters.get(context).onBufferingClib();
			} else {
				filters.get(context).onBufferingNative();
			}
		}

		@Override
		public void onBufferingPercent(int context, int percent) {
			if (context == 0) {
				filters.get(context).onStreamBuffering(percent);
			} else {
				filters.get(context).onBufferingPercentNative(percent);
			}
		}

		@Override
		public void onStart(int context) {
			if (context == 0) {
				if (reconnectTries > 0) {
					updateUi(AudioUiController.RECONNECTED_STREAM, null);
				}
				reconnectTries = 0;
				filters.get(context).onStartClib();
			} else {
				filters.get(context).onStartNative();
			}
		}

		@Override
		public void onPause(int context, int position) {
			filters.get(context).onPauseNative(position);
		}

		@Override
		public void onResume(int context) {
			filters.get(context).onResumeNative();
		}

		@Override
		public void onStop(int context, int stopContext, int position) {
			if (context != 0) {
				filters.get(context).onStopNative(stopContext, position);
				return;
			}
			// A stream that fails after it has played is connected again a few times; the screens
			// keep showing buffering meanwhile.
			if (stopContext == 3 && reconnectTries >= 0 && reconnectTries < MAX_RECONNECTS) {
				reconnectTries++;
				log("Stream failed, reconnect " + reconnectTries);
				play(profile.getStreamUrl(), 0, 0);
				return;
			}
			if (stopContext == 3) {
				updateUi(AudioUiController.STREAM_ERROR, null);
			}
			reconnectTries = -1;
			filters.get(context).onStopClib(stopContext);
		}
	};

	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// A call or another player took the sound: what plays stops as interrupted.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				mediaPlayerService.stop(2);
			}
		}
	};

	/**
	 * While the breaking news is processed, keeps the radio views in step with it (playing or
	 * buffering).
	 */
	private final Runnable newsUiUpdate = new Runnable() {
		@Override
		public void run() {
			if (stateController.isProcessingBreakingNews()) {
				String action = isBuffering() ? AudioUiController.BUFFERING_RADIO : AudioUiController.PLAY_RADIO;
				if (isRadioPlaying() && !action.equals(uiState)) {
					updateUi(action, null);
				}
				handler.postDelayed(this, NEWS_UI_PERIOD);
			}
		}
	};

	/** config is the StationProfile with the stream, ad, breaking news and weather service URLs. */
	public void configure(Context context, Object config) {
		profile = (StationProfile) config;
	}

	/** Creates the filters and connects the media service, which is ready at once. */
	public void initialize(Context context, int conn) {
		appContext = context.getApplicationContext();
		clickContext = appContext;
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		handler = new Handler(Looper.getMainLooper());

		MediaServiceRadioFilter radioFilter = new MediaServiceRadioFilter(this);
		radioFilter.setNielsenHelper(new NielsenHelper());
		MediaServiceFilter[] all = { radioFilter, new MediaServiceEpisodeFilter(this),
				new MediaServiceAdBeforeStreamFilter(this), new MediaServiceBreakingNewsFilter(this),
				new MediaServiceWeatherAudioFilter(this), new MediaServiceAlarmIntroFilter(this),
				new MediaServiceTrafficAudioFilter(this) };
		for (MediaServiceFilter filter : all) {
			filters.put(filter.getFilterContext(), filter);
		}

		mediaPlayerService = new MediaPlayerService(mediaListener);
		for (Runnable runnable : onReady) {
			runnable.run();
		}
		onReady.clear();
	}

	/** Drops what plays (without reports: the screens are going) and the alarm. */
	public void dispose() {
		mediaPlayerService.release();
		mediaPlayerService = null;
		shutdownAlarm();
		handler.removeCallbacksAndMessages(null);
		audioManager.abandonAudioFocus(focusListener);
	}

	/** Runs the runnable through the handler once the media service is ready. */
	public void isReadyAsync(final Runnable runnable, final Handler handler) {
		Runnable post = new Runnable() {
			@Override
			public void run() {
				handler.post(runnable);
			}
		};
		if (mediaPlayerService != null) {
			post.run();
		} else {
			onReady.add(post);
		}
	}

	public boolean getRawIsMediaServiceAvalable() {
		return mediaPlayerService != null;
	}

	/** 0 stopped, 1 playing, 2 buffering, 3 paused. */
	public int getRawAudioServiceState() {
		return mediaPlayerService.getState();
	}

	/** The play context of what the service holds. */
	public int getRawAudioServiceContext() {
		return mediaPlayerService.getContext();
	}

	public String getCurrentServiceUrl() {
		return mediaPlayerService.getUrl();
	}

	public Context getAppContext() {
		return appContext;
	}

	public StateController getStateController() {
		return stateController;
	}

	public TrafficHelper getTrafficHelper() {
		return trafficHelper;
	}

	public void log(String message) {
		LogFactory.get().i(AudioServiceController.class, message);
	}

	/** Tells the screens: broadcasts the action with the data as extras, and keeps it as the UI state. */
	public void updateUi(String action, Bundle data) {
		uiState = action;
		Intent intent = new Intent(action);
		if (data != null) {
			intent.putExtras(data);
		}
		appContext.sendBroadcast(intent);
	}

	public String getCurrentUiState() {
		return uiState;
	}

	/**
	 * Plays url on the context. What the service holds is stopped first, as a change of item: the
	 * episode filter's 4 (by another episode) or 5, 5 for traffic (its filter leaves it alone), a user
	 * stop for weather and the alarm intro, and interrupted for the radio steps, so the stream comes
	 * back after an episode ends.
	 */
	private void play(String url, int context, int position) {
		stopForNewItem(context);
		requestFocus();
		mediaPlayerService.play(url, context, position);
	}

	private void requestFocus() {
		audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	private void stopForNewItem(int context) {
		if (mediaPlayerService.getState() == MediaPlayerService.STATE_IDLE) {
			return;
		}
		int current = mediaPlayerService.getContext();
		if (current == 1) {
			mediaPlayerService.stop(context == 1 ? 4 : 5);
		} else if (current == 8) {
			mediaPlayerService.stop(5);
		} else if (current == 6 || current == 7) {
			mediaPlayerService.stop(0);
		} else {
			mediaPlayerService.stop(2);
		}
	}

	private boolean isRadioContext() {
		int context = mediaPlayerService.getContext();
		return context == 0 || context == 2 || context == 4;
	}

	/** True while the stream, the breaking news or the ad before it plays or buffers. */
	public boolean isRadioPlaying() {
		int state = mediaPlayerService.getState();
		return isRadioContext() && (state == MediaPlayerService.STATE_PLAYING || state == MediaPlayerService.STATE_BUFFERING);
	}

	public boolean isRadioStopped() {
		return !isRadioContext() || mediaPlayerService.getState() == MediaPlayerService.STATE_IDLE;
	}

	public boolean isBuffering() {
		return mediaPlayerService.getState() == MediaPlayerService.STATE_BUFFERING;
	}

	/** The radio was interrupted and nothing else has played since. */
	public boolean isRadioInterrupted() {
		return streamInterrupt && isRadioContext();
	}

	public boolean isStreamInterrupt() {
		return streamInterrupt;
	}

	public void setStreamInterrupt(boolean streamInterrupt) {
		this.streamInterrupt = streamInterrupt;
	}

	/** True while the breaking news or the ad before the stream is processed. */
	public boolean isPlayingNotRadio() {
		return stateController.isProcessingBreakingNews() || stateController.isProcessingPreRollAudio();
	}

	/** Plays the radio, or resumes a paused news or ad (whose filter then goes on with the sequence). */
	public void playRadio() {
		if (isRadioPlaying()) {
			return;
		}
		if (isRadioContext() && mediaPlayerService.getState() == MediaPlayerService.STATE_PAUSED) {
			requestFocus();
			mediaPlayerService.resume();
		} else {
			runNextPlay();
		}
	}

	/** The stream can't pause: it stops (user). A playing news or ad pauses. */
	public void pauseRadio() {
		if (!isRadioPlaying()) {
			return;
		}
		if (mediaPlayerService.getContext() != 0 && mediaPlayerService.getState() == MediaPlayerService.STATE_PLAYING) {
			mediaPlayerService.pause();
		} else {
			mediaPlayerService.stop(0);
		}
	}

	/**
	 * The next step of the start sequence: the breaking news when the profile names one and it has not
	 * played in this sequence, then the ad before the stream when named and not played yet, then the
	 * stream.
	 */
	public void runNextPlay() {
		if (!TextUtils.isEmpty(profile.getBreakingNewsUrl()) && !breakingNewsPlaying) {
			playBreakingNews();
		} else if (!TextUtils.isEmpty(profile.getAdBeforeStreamUrl()) && !stateController.isAudioAdPlayed()) {
			// A resumed ad is stopped before it counts as processed again, or its filter would end it.
			stopForNewItem(2);
			stateController.setProcessingPreRollAudio(true);
			play(profile.getAdBeforeStreamUrl(), 2, 0);
		} else {
			play(profile.getStreamUrl(), 0, 0);
		}
	}

	/** The next play starts the sequence over with the breaking news. */
	public void resetStartSequence() {
		breakingNewsPlaying = false;
	}

	/** Plays the breaking news if it has not played in this sequence; otherwise it is over and the sequence goes on. */
	public void playBreakingNews() {
		if (breakingNewsPlaying) {
			onBreakingNewsFinishPlaying(SystemClock.elapsedRealtime(), false, true);
			return;
		}
		breakingNewsPlaying = true;
		stateController.setProcessingBreakingNews(true);
		handler.removeCallbacks(newsUiUpdate);
		handler.postDelayed(newsUiUpdate, NEWS_UI_PERIOD);
		play(profile.getBreakingNewsUrl(), 4, 0);
	}

	/** Marks whether the breaking news has played in this sequence. */
	public void setBreakingNewsPlaying(boolean breakingNewsPlaying) {
		this.breakingNewsPlaying = breakingNewsPlaying;
	}

	public void stopTimerForPeriodicallyBreakingNewsUIUpdate() {
		handler.removeCallbacks(newsUiUpdate);
	}

	public void onBreakingNewsFinishPlaying(long finishedAt, boolean skipped, boolean playNext) {
		log("Breaking news finished at " + finishedAt + ", skipped " + skipped + ", play next " + playNext);
		stateController.setProcessingBreakingNews(false);
		if (playNext) {
			runNextPlay();
		}
	}

	/** With playNext (the ad ended or failed) the ad counts as played and the sequence goes on. */
	public void onPreRollAudioFinished(long finishedAt, boolean skipped, boolean playNext) {
		log("Ad before stream finished at " + finishedAt + ", skipped " + skipped + ", play next " + playNext);
		stateController.setProcessingPreRollAudio(false);
		if (playNext) {
			stateController.setAudioAdPlayed(true);
			runNextPlay();
		}
	}

	public int getVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void setVolume(int volume) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	public int getMaxVolume() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public int getVolumePercent() {
		return getVolume() * 100 / getMaxVolume();
	}

	public static void playClickSound() {
		((AudioManager) clickContext.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
	}

	/** The next playEpisode plays this episode (its pre-roll first, if any). */
	public void changeEpisodeUrl(String id, String url, String preroll) {
		episodeInfo = new EpisodeInfo(id, url, preroll);
		mediaServiceFacade.setEpisodeAudioUrl(id);
	}

	/**
	 * Resumes the paused episode, or plays the episode's pre-roll (request 4) when it has one not
	 * played yet, or else the episode (request 5) from the position saved for it.
	 */
	public void playEpisode() {
		EpisodeInfo info = episodeInfo;
		if (info == previousEpisodeInfo && mediaPlayerService.getContext() == 1
				&& mediaPlayerService.getState() == MediaPlayerService.STATE_PAUSED) {
			requestFocus();
			mediaPlayerService.resume();
			return;
		}
		boolean preroll = !TextUtils.isEmpty(info.getPrerollUrl()) && info.getPrerollRequest() == 0;
		// The item played so far is stopped while the episode filter still sees it as the previous one.
		stopForNewItem(1);
		previousEpisodeInfo = info;
		prerollLoaded = preroll;
		if (preroll) {
			info.setPrerollRequest(4);
			play(info.getPrerollUrl(), 1, 0);
		} else {
			info.setPrerollRequest(5);
			Integer position = episodePositions.get(info.getEpisodeId());
			play(info.getEpisodeUrl(), 1, position == null ? 0 : position);
		}
	}

	public void pauseEpisode() {
		if (mediaPlayerService.getContext() == 1) {
			mediaPlayerService.pause();
		}
	}

	public void stopEpisode() {
		if (mediaPlayerService.getContext() == 1) {
			mediaPlayerService.stop(0);
		}
	}

	public void seekPlayingPosition(int position) {
		mediaPlayerService.seekTo(position);
	}

	public int getEpisodePosition() {
		return mediaPlayerService.getContext() == 1 ? mediaPlayerService.getPosition() : 0;
	}

	public int getEpisodeDuration() {
		return mediaPlayerService.getContext() == 1 ? mediaPlayerService.getDuration() : 0;
	}

	/** Saves the position of the episode the service holds; a pre-roll's position is not the episode's. */
	public void saveLastEpisodePosition(int position) {
		if (!prerollLoaded) {
			episodePositions.put(previousEpisodeInfo.getEpisodeId(), position);
		}
	}

	public boolean isEpisodePlaying() {
		int state = mediaPlayerService.getState();
		return mediaPlayerService.getContext() == 1
				&& (state == MediaPlayerService.STATE_PLAYING || state == MediaPlayerService.STATE_BUFFERING);
	}

	public boolean isEpisodeStopped() {
		return mediaPlayerService.getContext() != 1 || mediaPlayerService.getState() == MediaPlayerService.STATE_IDLE;
	}

	/** The episode given last is the one the service holds. */
	public boolean isEpisodeSame() {
		return episodeInfo == previousEpisodeInfo;
	}

	public boolean isEpisodeAdComplete() {
		return TextUtils.isEmpty(episodeInfo.getPrerollUrl()) || episodeInfo.getPrerollRequest() == 5;
	}

	public EpisodeInfo getEpisodeInfo() {
		return episodeInfo;
	}

	public EpisodeInfo getPreviousEpisodeInfo() {
		return previousEpisodeInfo;
	}

	public MediaServiceFacade getMediaServiceFacade() {
		return mediaServiceFacade;
	}

	/** What plays now, to be given back to restoreCurrent: the radio, or nothing (null). */
	private Object getServiceState() {
		return isRadioPlaying() ? Boolean.TRUE : null;
	}

	/**
	 * Plays again what the state says played before (the radio); a null state plays nothing. The state
	 * the traffic audio saved is spent, so a later leave of the traffic screen does not restore it again.
	 */
	public void restoreCurrent(Object state) {
		trafficHelper.setServiceState(null);
		if (state != null) {
			playRadio();
		}
	}

	/** Plays a traffic item; started over other audio, it first saves what played for restoreCurrent. */
	public void playTraffic(String id, String url) {
		if (mediaPlayerService.getContext() != 8) {
			trafficHelper.setServiceState(getServiceState());
		}
		trafficHelper.setCurrentTrafficId(id);
		play(url, 8, 0);
	}

	/**
	 * Stops the traffic audio. With restoredByCaller the traffic filter is left out (stop context 5),
	 * as the caller restores what played before itself; otherwise it is a user stop.
	 */
	public void stopTraffic(boolean restoredByCaller) {
		if (isPlayTraffic()) {
			mediaPlayerService.stop(restoredByCaller ? 5 : 0);
		}
	}

	public boolean isPlayTraffic() {
		return mediaPlayerService.getContext() == 8 && mediaPlayerService.getState() != MediaPlayerService.STATE_IDLE;
	}

	public boolean isPlayTrafficWithId(String id) {
		return isPlayTraffic() && TextUtils.equals(id, trafficHelper.getCurrentTrafficId());
	}

	/**
	 * Asks the weather service for the weather where the phone is (on a worker thread) and plays it:
	 * the lead, then the forecast, then the pre-roll if any. The listener hears of each failure.
	 */
	public void startWeatherAudio(final WeatherAudioListener listener) {
		LocationPair location = locationProvider.getLastestLocationPair();
		if (location == null) {
			listener.onFailReceiveLocation();
			return;
		}
		final String url = profile.getWeatherServiceUrl() + "?lat=" + location.getLatitude() + "&lon="
				+ location.getLongitude();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WeatherAudio received = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(WEATHER_TIMEOUT);
					connection.setReadTimeout(WEATHER_TIMEOUT);
					try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
						received = new Gson().fromJson(reader, WeatherAudio.class);
					} finally {
						connection.disconnect();
					}
				} catch (IOException | JsonParseException e) {
					LogFactory.get().e(AudioServiceController.class, "Weather request failed: " + url, e);
				}
				final WeatherAudio weather = received;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onWeatherReceived(weather, listener);
					}
				});
			}
		}).start();
	}

	private void onWeatherReceived(WeatherAudio weather, WeatherAudioListener listener) {
		if (weather == null) {
			listener.onFailReceiveWeather();
		} else if (weather.getError() != null) {
			listener.onErrorFromService(weather.getError());
		} else {
			weatherAudio = weather;
			weatherAudioListener = listener;
			listener.setStoredAudioServiceState(getServiceState());
			continuePlayAudioWeather();
		}
	}

	/** Plays the next weather part; after the last one the listener hears that the weather audio stopped. */
	public void continuePlayAudioWeather() {
		String url = weatherAudio.startNextAudio();
		if (url != null) {
			play(url, 6, 0);
		} else {
			weatherAudioListener.onAudioStopped();
			weatherAudioListener.setStoredAudioServiceState(null);
		}
	}

	public boolean isWeatherAudioPlay() {
		return mediaPlayerService.getContext() == 6 && mediaPlayerService.getState() != MediaPlayerService.STATE_IDLE;
	}

	public WeatherAudio getWeatherAudio() {
		return weatherAudio;
	}

	public WeatherAudioListener getWeatherAudioListener() {
		return weatherAudioListener;
	}

	/**
	 * Prepares the alarm tune (an asset name or a file path) on its own player; onPrepared runs when it
	 * can play.
	 */
	public void prepareAlarm(String tune, boolean fromAssets, final Runnable onPrepared) {
		shutdownAlarm();
		alarmPlayer = new MediaPlayer();
		alarmPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		alarmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				onPrepared.run();
			}
		});
		try {
			if (fromAssets) {
				AssetFileDescriptor descriptor = appContext.getAssets().openFd(tune);
				alarmPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
			} else {
				alarmPlayer.setDataSource(tune);
			}
			alarmPlayer.prepareAsync();
		} catch (IOException e) {
			LogFactory.get().e(AudioServiceController.class, "Can't prepare the alarm tune " + tune, e);
		}
	}

	public void setAlarmVolume(float volume) {
		alarmVolume = volume;
		if (alarmPlayer != null && alarmPlayer.isPlaying()) {
			alarmPlayer.setVolume(volume, volume);
		}
	}

	public void playAlarmOnce() {
		startAlarm(false);
	}

	public void playAlarmLoop() {
		startAlarm(true);
	}

	private void startAlarm(boolean loop) {
		alarmPlayer.setLooping(loop);
		alarmPlayer.setVolume(alarmVolume, alarmVolume);
		alarmPlayer.start();
	}

	/** Stops the tune and keeps it ready to play again from its start. */
	public void stopPlayAlarm() {
		if (alarmPlayer != null && alarmPlayer.isPlaying()) {
			alarmPlayer.pause();
			alarmPlayer.seekTo(0);
		}
	}

	public void shutdownAlarm() {
		if (alarmPlayer != null) {
			alarmPlayer.release();
			alarmPlayer = null;
		}
	}

	/** After the alarm intro: the radio, or after an error the tune in a loop so the alarm still sounds. */
	public void continueAlarmIntro(boolean afterError) {
		if (afterError) {
			playAlarmLoop();
		} else {
			playRadio();
		}
	}
}
