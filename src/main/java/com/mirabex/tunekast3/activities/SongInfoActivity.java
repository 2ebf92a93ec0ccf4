/*
 * Shows the details of one song fetched from a URL and offers audio sample, video sample and buy
 * actions for it. onCreate greys out the three action buttons, picks the URL (the intent extra on
 * a fresh start, the restored SongInfo's URL after recreation), shows a progress indicator and
 * requests the song info. On success the data replaces songInfo, the indicator is hidden, and
 * initializeSongInfoUi enables the buttons that have URLs, loads the cover art and fills the text
 * fields and track list. A broadcast receiver follows the audio controller's playback states to
 * relabel the audio button and keep the playing flag that its click handler reads. onSave and
 * onRestore back up and reload songInfo, and onPause and onResume pair receiver and image cache
 * work.
 */
package com.mirabex.tunekast3.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.SongInfo;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.JSONSharedPreferencesStorage;
import com.mirabex.tunekast3.utils.TunekastReceiver;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.axhive.utils.StringUtils;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.SocketTimeoutException;

import roboguice.inject.InjectView;

public class SongInfoActivity extends BaseAdActivityGroup {
    /**
     * Intent extra key for the song info URL; read only when there is no saved state.
     */
    public static final String NXT_SCRN_URL = "nxt_scrn_url";
    /**
     * Source of the song info request; copied into the fetched SongInfo in onReady so that a saved
     * copy can supply it after recreation.
     */
    private String url;
    /**
     * True while the sample is buffering or playing, as reported by controller broadcasts; the
     * audio button's click uses it to choose between stopping and starting.
     */
    private boolean audioSampleIsPlaying = false;
    /**
     * Set in onCreate from whether the radio was running when this screen opened.
     */
    protected boolean radioWasPlaying = false;
    /**
     * Built lazily by getAudioUiControllerReceiver so that every register and unregister call acts
     * on the same instance.
     */
    private TunekastReceiver audioUiControllerReceiver;
    @Inject
    @Named("current_master")
    private AtlasCache oneImageAtlasCache;
	/**
	 * Replaced by fetched data in onReady and by the backup in onRestore; the click handlers read
	 * its URLs at click time.
	 */
	@Inject
    private SongInfo songInfo;
    @InjectView(R.id.header_back_button_area)
    private FrameLayout backButtonArea;
    @InjectView(R.id.header_title_textview)
    private TextView headerTitleTextView;
    @InjectView(R.id.header_back_button)
    private Button headerBackButton;
    @InjectView(R.id.song_info_layout)
    private LinearLayout songInfoLayout;
    @InjectView(R.id.song_title_textview)
    private TextView songTitleTextView;
    @InjectView(R.id.song_textview)
    private TextView songTextView;
    @InjectView (R.id.artist_title_textview)
    private TextView artistTitleTextView;
    @InjectView (R.id.artist_textview)
    private TextView artistTextView;
    @InjectView (R.id.album_title_textview)
    private TextView albumTitleTextView;
    @InjectView (R.id.album_textview)
    private TextView albumTextView;
    @InjectView (R.id.album_songs_title_textview)
    private TextView albumSongsTitleTextView;
    @InjectView (R.id.song_info_imageview)
    private ImageView songInfoImageView;
    @InjectView(R.id.videosample_button)
    private Button videsampleButton;
    @InjectView(R.id.audiosample_button)
    private Button audiosampleButton;
    @InjectView(R.id.buy_button)
    private Button buyButton;
    @InjectView(R.id.indicator_image_view)
    private ImageView indicatorImageView;
    @InjectView(R.id.songinfo_main_layout)
    private ViewGroup mainLayout;
    @InjectView(R.id.admarvel_container)
    private RelativeLayout adMarvelContainer;
    @InjectView(R.id.admarvel_view)
    private AdMarvelView adMarvelView;
    @InjectView(R.id.songinfo_empty_layout)
    private FrameLayout songinfoEmptyLayout;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation with an empty SongInfo backup there is nothing to show, so the screen
        // closes and returns before any request or listener setup.
        if (savedInstanceState != null) {
            if(storageDAO.hasEmptyRestore(SongInfo.class)) {
                finish();
                return;
            }
        }
        audioSampleIsPlaying = false;
        if(!audioUiController.isRadioStopped()) {
            radioWasPlaying = true;
        } else {
            radioWasPlaying = false;
        }
        // All three actions start disabled; initializeSongInfoUi later enables each one only if
        // its URL in the fetched data is non-empty.
        disableButton(videsampleButton);
        audiosampleButton.setText(R.string.audio_sample_button);
        disableButton(audiosampleButton);
        disableButton(buyButton);

        if (savedInstanceState == null) {
            url = getIntent().getStringExtra(NXT_SCRN_URL);
        } else {
            url = songInfo.getUrl();
        }

        // The indicator is hidden only in onReady, so after an error or timeout it stays visible
        // alongside the toast.
        showIndicator(indicatorImageView);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        audiosampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The label and flag are not changed here; they change only when the controller
                // broadcasts the resulting state to the receiver.
                if(audioSampleIsPlaying) {
                    audioUiController.stopEpisode();
                } else {
                    if(StringUtils.isNotEmpty(songInfo.getAudioUrl())) {
                        audioUiController.onPlayEpisode(null, songInfo.getAudioUrl(), null);
                    }
                }
            }
        });
        videsampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	if (StringUtils.isNotEmpty(songInfo.getVideoUrl())) {
            		// VideoActivity gets the URL under "uri" and a flag asking it to finish when
            		// playback completes; setPackage limits the intent to this app's package.
            		Intent activityIntent = new Intent();
                	activityIntent.putExtra("uri", songInfo.getVideoUrl());
                	activityIntent.putExtra("finish_on_completion", true);
                	activityIntent.setClass(SongInfoActivity.this, VideoActivity.class);
                	activityIntent.setPackage(getPackageName());
                	MirabexAppUtils.openActivity(SongInfoActivity.this, VideoActivity.class, activityIntent);
            	}
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	// An empty purchase URL makes the click do nothing, though the button is also kept
            	// disabled in that case.
            	if (StringUtils.isNotEmpty(songInfo.getMercSongUrl())){
					MirabexAppUtils.openBrowser(SongInfoActivity.this,songInfo.getMercSongUrl());
            	}
            }
        });
        // The fetch starts only after all click listeners are attached, and before the receiver is
        // registered.
        initializeSongInfo();
        expandTouchArea(backButtonArea, headerBackButton);
        initializeAdBanner();
        getAudioUiControllerReceiver().registerReceiver(this, getIntentFilter());
	}
    /**
     * The five controller actions the receiver handles; any other action reaching onReceive is
     * ignored.
     */
    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mirabex.WMMJFMAudioUiController.BufferingEpisode");
        intentFilter.addAction("com.mirabex.WMMJFMAudioUiController.PlayEpisode");
        intentFilter.addAction("com.mirabex.WMMJFMAudioUiController.PauseEpisode");
        intentFilter.addAction("com.mirabex.WMMJFMAudioUiController.ResumeEpisode");
        intentFilter.addAction("com.mirabex.WMMJFMAudioUiController.StoppedEpisode");
        return intentFilter;
    }
    /**
     * Returns one shared instance, creating it on first call, so unregisterReceiver in onPause
     * matches the instance registered earlier.
     */
    public TunekastReceiver getAudioUiControllerReceiver() {
        if(audioUiControllerReceiver == null) {
            audioUiControllerReceiver = new TunekastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Actions are compared case-insensitively; buffering shows its own label, play
                    // and resume show the playing label, and pause and stop restore the default
                    // label, setting the flag true or false accordingly.
                    final String intentAction = intent.getAction();
                    if("com.mirabex.WMMJFMAudioUiController.BufferingEpisode".equalsIgnoreCase(intentAction)) {
                        audiosampleButton.setText(R.string.audio_sample_button_buffering_text);
                        audioSampleIsPlaying = true;
                    } else if("com.mirabex.WMMJFMAudioUiController.PlayEpisode".equalsIgnoreCase(intentAction)) {
                        audiosampleButton.setText(R.string.audio_sample_button_playing_text);
                        audioSampleIsPlaying = true;
                    } else if("com.mirabex.WMMJFMAudioUiController.ResumeEpisode".equalsIgnoreCase(intentAction)) {
                        audiosampleButton.setText(R.string.audio_sample_button_playing_text);
                        audioSampleIsPlaying = true;
                    } else if("com.mirabex.WMMJFMAudioUiController.PauseEpisode".equalsIgnoreCase(intentAction)) {
                        audiosampleButton.setText(R.string.audio_sample_button);
                        audioSampleIsPlaying = false;
                    } else if("com.mirabex.WMMJFMAudioUiController.StoppedEpisode".equalsIgnoreCase(intentAction)) {
                        audiosampleButton.setText(R.string.audio_sample_button);
                        audioSampleIsPlaying = false;
                    }
                }
            };
        }
        return audioUiControllerReceiver;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any sample still playing when the screen is destroyed.
        audioUiController.stopEpisode();
    }
    @Override
    protected void onPause() {
        // Broadcasts stop updating the button while paused, and pending cover art loads are
        // cancelled; onResume reverses both.
        getAudioUiControllerReceiver().unregisterReceiver(this);
        super.onPause();
        oneImageAtlasCache.cancelAll();
    }
    @Override
    protected void onResume() {
        super.onResume();
        getAudioUiControllerReceiver().registerReceiver(this, getIntentFilter());
        oneImageAtlasCache.activate();
    }
    @SuppressWarnings("unchecked")
    @Override
    protected void onSave() {
        // The backup includes the URL set in onReady, which onCreate reads back after recreation
        // to repeat the request.
        storageDAO.backupData(SongInfo.class, songInfo);
    }
    @SuppressWarnings("unchecked")
    @Override
    protected void onRestore() {
        super.onRestore();
        // Replaces the injected instance with the saved copy; onCreate then reads its URL.
        songInfo = (SongInfo)storageDAO.restoreData(SongInfo.class);
    }
    @Override
    protected AdMarvelView getAdMarvelView() {
        return adMarvelView;
    }

    @Override
    protected ViewGroup getAdBannerContainer() {
        return adMarvelContainer;
    }

    @Override
    protected AdRequestProperties createAdBannerProperties() {
        // Banner settings are read as JSON from shared preferences under a key shared with other
        // pages.
        return (AdRequestProperties) JSONSharedPreferencesStorage.get("SHARED_PAGE_MASTER_AD_PROPERTIES", AdRequestProperties.class, preferences);
    }

    private void initializeSongInfo() {
        // On success the data becomes songInfo and gets the request URL before the UI is built;
        // error and timeout both show the same connection toast and log, leaving the buttons
        // disabled.
        mirabexHttpUtils.getSongInfo(url, handlerWrapper, new DataCallback<SongInfo>() {
            @Override
            public void onReady(final SongInfo data) {
                songInfo = data;
                songInfo.setUrl(url);
                hideIndicator(indicatorImageView);
                initializeSongInfoUi();
            }

            @Override
            public void onError(final Exception exception) {
                Toast.makeText(SongInfoActivity.this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                LogFactory.get().e(SongInfoActivity.class, "getSongInfo(...) error ", exception);
            }
            @Override
            public void onTimeout(final SocketTimeoutException exception) {
                Toast.makeText(SongInfoActivity.this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                LogFactory.get().e(SongInfoActivity.class, "timeout exception", exception);
            }
        });
    }

    private void initializeSongInfoUi() {
        // Each action is enabled on its own, so a song with only an audio URL enables just the
        // audio sample button.
        if(StringUtils.isNotEmpty(songInfo.getVideoUrl())) {
            enableButton(videsampleButton);
        }
        if(StringUtils.isNotEmpty(songInfo.getAudioUrl())) {
            enableButton(audiosampleButton);
        }
        if(StringUtils.isNotEmpty(songInfo.getMercSongUrl())) {
            enableButton(buyButton);
        }
        songInfoLayout.setVisibility(View.VISIBLE);
        // Cover art is shown as a square spanning the screen width
        final int width = getResources().getDisplayMetrics().widthPixels;
        // The screen width is passed as the requested size, and the callback is delivered through
        // the activity's handler.
        oneImageAtlasCache.loadOrGetDrawable(
                songInfo.getCoverArt(),
                null,
                null,
                width,
                null,
                false,
                null,
                new AtlasCache.LoadDrawableCallback() {
                    @Override
                    public void loaded(final Drawable drawable, final Object cookie) {
                        // A null drawable leaves the image view untouched; otherwise it is sized
                        // square to the screen width, e.g. a 1080 pixel wide screen gives a 1080
                        // by 1080 image.
                        if (drawable != null) {
                            ViewGroup.LayoutParams layoutParams = songInfoImageView.getLayoutParams();
                            layoutParams.width  = width;
                            layoutParams.height = width;
                            songInfoImageView.setLayoutParams(layoutParams);
                            songInfoImageView.setImageDrawable(drawable);
                        }
                    }
                },
                handlerWrapper.getHandler());
        songTitleTextView.setText(songInfo.getLine1());
        songTextView.setText(songInfo.getLine2());
        // The header title shows the same second line as the song text field.
        headerTitleTextView.setText(songInfo.getLine2());
        artistTitleTextView.setText(songInfo.getLine3());
        artistTextView.setText(songInfo.getLine4());
        albumTitleTextView.setText(songInfo.getLine5());
        albumTextView.setText(songInfo.getLine6());
        albumSongsTitleTextView.setText(songInfo.getLine7());
        // Each track becomes a numbered row added after the existing children, counting from 1,
        // e.g. songs "A" and "B" become "1. A" and "2. B"; a size of zero adds none.
        if(songInfo.getSize() > 0) {
            for (int i = 0; i < songInfo.getSize(); i++) {
                String song = songInfo.getSong(i);
                TextView text = (TextView)getLayoutInflater().inflate(R.layout.song_text, null);
                text.setText((i + 1) + ". " + song);
                songInfoLayout.addView(text);
            }
        }

    }
    /**
     * A disabled button is also greyed, so the color shows whether it can be clicked; enableButton
     * restores both.
     */
    private void disableButton(final Button button) {
        button.setEnabled(false);
        button.setTextColor(getResources().getColor(R.color.color_dark_gray));

    }
    private void enableButton(final Button button) {
        button.setEnabled(true);
        button.setTextColor(getResources().getColor(R.color.color_text_blue));
    }
    /**
     * The extended layout is placed into the empty frame layout and fills it in both directions.
     */
    @Override
    protected int getContentViewId() {
        return R.id.songinfo_empty_layout;
    }
    @Override
    protected ViewGroup.LayoutParams getContentViewLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected int getExtendedActivityLayoutId() {
        return R.layout.songinfo_layout;
    }

    /**
     * On back key down, a false result from onExiting consumes the event and keeps the screen
     * open; otherwise the event goes to default handling.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (!onExiting()) {
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
