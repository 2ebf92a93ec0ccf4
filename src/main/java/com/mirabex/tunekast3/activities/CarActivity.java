/*
 * Runs a full-screen car mode that slides open and shut through the animation chains of its base
 * class. It shows a playing, connecting or stopped label and turns touches on the background into
 * audio controls: a horizontal drag sets the volume, a single tap toggles the radio, and a double
 * tap starts weather audio. setupAudioStatusBar seeds the label from the controller's current UI
 * state and then registers the receiver, which keeps the label current until onDestroy unregisters
 * it. Closing plays the close animation once and then asks the parent activity to pop this one.
 * onPause broadcasts a car-mode-closed action when the activity is finishing.
 */
package com.mirabex.tunekast3.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.location.LocationPair;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.utils.CustomToast;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.mirabex.tunekast3.utils.TunekastReceiver;
import com.mirabex.tunekast3.utils.animation.AnimationEndAdapter;
import com.mirabex.tunekast3.utils.animation.AnimationsChain;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.mirabex.tunekast3.utils.weather.WeatherAudioListener;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class CarActivity extends AnimatedOpenActivity implements ResponsibleForClose
{
	@InjectView(R.id.car_mode_background)
	private View backgroundImage;

	@InjectView(R.id.car_mode_exit)
	private View exitButton;

	@InjectView(R.id.car_mode_status_label)
	private TextView playStatusLabel;

	@Inject
	private StorageDAO storageDAO;

	@Inject
	private UiCalculations uiCalculations;

	@Inject
	private TestingHelper testingHelper;

	@Inject
	private AudioServiceController controller;

	private RelativeLayout rootLayout;

	/**
	 * Set by closeActivity and never reset, so later close requests are ignored while the close
	 * animation runs.
	 */
	private boolean closePressed;

	private GestureDetector detector;

	/**
	 * Width in pixels from the last setupSizes call; onScroll divides drag distances by it.
	 */
	private float screenWidth;

	/**
	 * Maps each audio action to a label. The three buffering actions and ResumeEpisode show
	 * connecting, and ReconnectedStream only shows a big toast and leaves the label as it was.
	 */
	private TunekastReceiver audioServiceReceiver = new TunekastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			String intentAction = intent.getAction();

			if ( "com.mirabex.WMMJFMAudioUiController.BufferingRadio".equals( intentAction ) )
			{
				changeStatus( R.string.car_mode_status_connecting );
			}
			else if ( "com.mirabex.WMMJFMAudioUiController.BufferingEpisode".equalsIgnoreCase( intentAction ) )
			{
				changeStatus( R.string.car_mode_status_connecting );
			}
			else if ( "com.mirabex.WMMJFMAudioUiController.BufferingEpisodePercent".equalsIgnoreCase( intentAction ) )
			{
				changeStatus( R.string.car_mode_status_connecting );
			}
			else if ( "com.mirabex.WMMJFMAudioUiController.PlayRadio".equalsIgnoreCase( intentAction ) )
			{
				changeStatus( R.string.car_mode_status_playing );
			}
			else if ( "com.mirabex.WMMJFMAudioUiController.PauseRadio".equalsIgnoreCase( intentAction ) )
			{
				changeStatus( R.string.car_mode_status_stopped );
			}
			else if ( "com.mirabex.WMMJFMAudioUiController.PlayEpisode".equalsIgnoreCase( intentAction ) )
			{
				changeStatus( R.string.car_mode_status_playing );
			}
			else if ( "com.mirabex.WMMJFMAudioUiController.ResumeEpisode".equalsIgnoreCase( intentAction ) )
			{
				changeStatus( R.string.car_mode_status_connecting );
			}

			else if ( "com.mirabex.WMMJFMAudioUiController.PauseEpisode".equalsIgnoreCase( intentAction ) )
			{
				changeStatus( R.string.car_mode_status_stopped );
			}
			else if ( "com.mirabex.WMMJFMAudioUiController.StoppedEpisode".equalsIgnoreCase( intentAction ) )
			{
				changeStatus( R.string.car_mode_status_stopped );
			}
			else if ( "com.mirabex.WMMJFMAudioUiController.ReconnectedStream".equalsIgnoreCase( intentAction ) )
			{
				CustomToast.showBigToast( context, getString( R.string.stream_reconnected ) );
			}
		}
	};

	/**
	 * Lists the same ten actions that the receiver tests, so a new action must be added both here
	 * and there to have any effect.
	 */
	private IntentFilter getIntentFilter()
	{
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction( "com.mirabex.WMMJFMAudioUiController.BufferingEpisode" );
		intentFilter.addAction( "com.mirabex.WMMJFMAudioUiController.BufferingEpisodePercent" );
		intentFilter.addAction( "com.mirabex.WMMJFMAudioUiController.BufferingRadio" );
		intentFilter.addAction( "com.mirabex.WMMJFMAudioUiController.PlayEpisode" );
		intentFilter.addAction( "com.mirabex.WMMJFMAudioUiController.PlayRadio" );
		intentFilter.addAction( "com.mirabex.WMMJFMAudioUiController.PauseEpisode" );
		intentFilter.addAction( "com.mirabex.WMMJFMAudioUiController.PauseRadio" );
		intentFilter.addAction( "com.mirabex.WMMJFMAudioUiController.ResumeEpisode" );
		intentFilter.addAction( "com.mirabex.WMMJFMAudioUiController.StoppedEpisode" );
		intentFilter.addAction( "com.mirabex.WMMJFMAudioUiController.ReconnectedStream" );

		return intentFilter;
	}

	/**
	 * The text is set inside a posted Runnable, so the label changes after the current call
	 * returns rather than during it.
	 */
	private void changeStatus( final int stringId )
	{
		handlerWrapper.post( new Runnable()
		{
			public void run()
			{
				playStatusLabel.setText( stringId );
			}
		} );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.car_mode_activity );

		// A ScreenWidth extra from the caller overrides the display width, which is used only when
		// the extra is absent.
		int intentWidth = getIntent().getIntExtra( "ScreenWidth",
				getResources().getDisplayMetrics().widthPixels );

		exitButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				closeActivity();
			}
		} );

		// A single detector serves every touch on the background; its listener keeps the volume
		// captured at touch-down.
		detector = new GestureDetector( new CustomGestureDetector() );

		backgroundImage.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				detector.onTouchEvent( event );
				// Returning false leaves each event to the background view's own touch handling as
				// well.
				return false;
			}
		} );

		// Posting defers the open animation until after onCreate has finished setting up the views
		// and sizes below.
		handlerWrapper.post( new Runnable()
		{
			@Override
			public void run()
			{
				getOpenAnimationChain().startAnimation();
			}
		} );

		setupAudioStatusBar();
		// This first sizing uses the intent or display width; it runs again with the layout's
		// measured width once the open animation ends.
		setupSizes( intentWidth );
	}

	private void setupAudioStatusBar()
	{
		// Seed order: an unavailable service shows stopped, an empty state shows connecting, and a
		// known state maps to its label. Any other state also shows stopped. Unlike the receiver,
		// ResumeEpisode and ReconnectedStream map to stopped here.
		if ( !controller.getRawIsMediaServiceAvalable() )
		{
			changeStatus( R.string.car_mode_status_stopped );
		}
		else
		{
			String controllerUiState = controller.getCurrentUiState();

			if ( TextUtils.isEmpty( controllerUiState ) )
			{
				changeStatus( R.string.car_mode_status_connecting );
			}
			else
			{
				if ( "com.mirabex.WMMJFMAudioUiController.BufferingRadio".equals( controllerUiState )
						|| "com.mirabex.WMMJFMAudioUiController.BufferingEpisode".equals( controllerUiState )
						|| "com.mirabex.WMMJFMAudioUiController.BufferingEpisodePercent".equals( controllerUiState ) )
				{
					changeStatus( R.string.car_mode_status_connecting );

				}
				else if ( "com.mirabex.WMMJFMAudioUiController.PlayRadio".equals( controllerUiState )
						|| "com.mirabex.WMMJFMAudioUiController.PlayEpisode".equals( controllerUiState ) )
				{
					changeStatus( R.string.car_mode_status_playing );

				}
				else if ( "com.mirabex.WMMJFMAudioUiController.PauseRadio".equals( controllerUiState )
						|| "com.mirabex.WMMJFMAudioUiController.ResumeEpisode".equals( controllerUiState )
						|| "com.mirabex.WMMJFMAudioUiController.PauseEpisode".equals( controllerUiState )
						|| "com.mirabex.WMMJFMAudioUiController.StoppedEpisode".equals( controllerUiState )
						|| "com.mirabex.WMMJFMAudioUiController.ReconnectedStream".equals( controllerUiState ) )
				{
					changeStatus( R.string.car_mode_status_stopped );
				}
				else
				{
					changeStatus( R.string.car_mode_status_stopped );
				}
			}
		}

		// Registering after the seed lets later broadcasts override it; onDestroy unregisters the
		// receiver.
		audioServiceReceiver.registerReceiver( this, getIntentFilter() );
	}

	/**
	 * Looked up once and cached; onDestroy clears the cache.
	 */
	private RelativeLayout getLayout()
	{
		if ( rootLayout == null )
		{
			rootLayout = (RelativeLayout) findViewById( R.id.car_mode_root );
		}

		return rootLayout;
	}

	private AnimationsChain getOpenAnimationChain()
	{
		return getSlidingOpenAnimationChain( getLayout(), new AnimationEndAdapter()
		{
			@Override
			public void onAnimationEnd( Animation animation )
			{
				getLayout().setVisibility( View.VISIBLE );

				// Sizes are recomputed from the root layout's real measured width now that it is
				// visible.
				setupSizes( (float) getLayout().getMeasuredWidth() );
			}
		} );
	}

	/**
	 * The exit button keeps its designed proportions, scaled to the given width. With dimensions
	 * 320/64/32 and a width of 720, scale is 0.2 and aspect is 0.5, giving a 144x72 button. The casts
	 * below truncate.
	 */
	private void setupSizes( float width )
	{
		float defaultWidth = getResources().getDimension( R.dimen.car_mode_default_width );
		screenWidth = width;
		float exitWidth = getResources().getDimension( R.dimen.car_mode_exit_width );
		float exitHeight = getResources().getDimension( R.dimen.car_mode_exit_height );

		float aspect = exitHeight / exitWidth;
		float scale = exitWidth / defaultWidth;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) exitButton.getLayoutParams();

		float w = scale * width;
		float h = w * aspect;

		layoutParams.width = (int) w;
		layoutParams.height = (int) h;
		exitButton.setLayoutParams( layoutParams );

		uiCalculations.setup( R.id.car_mode_background_play, this );
		uiCalculations.setup( R.id.car_mode_background_volume, this );
		uiCalculations.setup( R.id.car_mode_background_weather, this );
	}

	@Override
	protected void onPause()
	{
		// isFinishing separates leaving for good from an ordinary pause, so the closed broadcast
		// goes out only once, through the application context.
		if ( isFinishing() )
		{
			Intent intent = new Intent();
			intent.setAction( "com.mirabex.WMMJFM.actionCarModeClosed" );
			intent.putExtra( "EXTRA_CAR_MODE_TYPE", "CarMode" );
			getApplicationContext().sendBroadcast( intent );
		}

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private AnimationsChain getCloseAnimationChain()
	{
		return getSlidingCloseAnimationChain( getLayout(),
				new AnimationEndAdapter()
				{
					@Override
					public void onAnimationStart( Animation animation )
					{
						super.onAnimationStart( animation );
					}

					// Removal is left to the parent, which is cast to BaseExtendedActivity, so
					// this activity must be hosted inside one.
					@Override
					public void onAnimationEnd( Animation animation )
					{
						( (BaseExtendedActivity) getParent() ).popActivity();
					}
				} );
	}

	@Override
	public void closeActivity()
	{
		// Guards against running the close animation twice for repeated taps or close calls.
		if ( !closePressed )
		{
			closePressed = true;
			getCloseAnimationChain().startAnimation();
		}
	}

	@Override
	protected void onDestroy()
	{
		rootLayout = null;
		audioServiceReceiver.unregisterReceiver( this );
		super.onDestroy();
	}

	private class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener implements
			GestureDetector.OnGestureListener
	{
		/**
		 * Volume at the start of the current touch; each onScroll measures from it rather than
		 * adding step by step.
		 */
		private int downVolume;

		@Override
		public boolean onDown( MotionEvent e )
		{
			downVolume = controller.getVolume();
			return false;
		}

		@Override
		public void onShowPress( MotionEvent e )
		{

		}

		@Override
		public boolean onSingleTapUp( MotionEvent e )
		{
			return false;
		}

		@Override
		public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
		{
			// val is the whole drag since the touch went down, so a drag to the right raises the
			// volume from where it was then, and small moves add up instead of truncating to 0.
			float val = ( e2.getX() - e1.getX() ) / screenWidth;
			// Example: max volume 15, screenWidth 720, and a 360 px drag right give val 0.5 and
			// add 7 after truncating 7.5. A drag left subtracts in the same way. Keeping the
			// result in range is left to setVolume.
			int newVolume = downVolume + (int) ( controller.getMaxVolume() * val );
			LogFactory.get().i( CarActivity.class, "Volume changed, on: " + val + ", now:" + newVolume );
			controller.setVolume( newVolume );

			return false;
		}

		@Override
		public void onLongPress( MotionEvent e )
		{

		}

		@Override
		public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
		{
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed( MotionEvent e )
		{
			// A single confirmed tap toggles the radio based on the controller's current playing
			// state.
			if ( controller.isRadioPlaying() )
			{
				controller.pauseRadio();
				LogFactory.get().i( CarActivity.class, "Pause" );
			}
			else
			{
				controller.playRadio();
				LogFactory.get().i( CarActivity.class, "Play" );
			}

			return false;
		}

		@Override
		public boolean onDoubleTap( MotionEvent e )
		{
			// Needs the gps_enabled preference, an enabled location provider and a known last
			// location, in that order. Each missing step shows its own message. If weather audio
			// is already playing, the tap does nothing.
			if ( preferences.getBoolean( "gps_enabled", false ) )
			{
				if ( locationProvider.isAnyLocationProviderEnabled() )
				{
					LocationPair location = locationProvider.getLastestLocationPair();
					if ( location != null )
					{
						final AudioServiceController audioController = audioUiController.getController();
						if ( !audioController.isWeatherAudioPlay() )
						{
							audioController.startWeatherAudio( new WeatherAudioListener()
							{
								// Holds whatever the controller hands over before weather audio
								// starts, so onAudioStopped can restore the earlier playback.
								private Object audioServiceStoreData;

								@Override
								public void setStoredAudioServiceState( Object data )
								{
									this.audioServiceStoreData = data;
								}

								@Override
								public void onFailReceiveWeather()
								{
									DialogUtils
											.showMessageBox( CarActivity.this, getString( R.string.weather_service_unavalable ) );
								}

								@Override
								public void onFailReceiveLocation()
								{
									DialogUtils
											.showMessageBox( CarActivity.this, getString( R.string.gps_get_location_problems ) );
								}

								@Override
								public void onAudioStopped()
								{
									audioController.restoreCurrent( audioServiceStoreData );
								}

								@Override
								public void onErrorFromService( String audioLocation )
								{
									DialogUtils.showMessageBox( CarActivity.this,
											getString( R.string.weather_incorrect_location ) );
								}
							} );
						}
					}
					else
					{
						DialogUtils.showMessageBox( CarActivity.this, getString( R.string.gps_get_location_problems ) );
					}
				}
				else
				{
					DialogUtils.showMessageBox( CarActivity.this, getString( R.string.gps_disabled_all_providers ) );
				}
			}
			else
			{
				DialogUtils.showMessageBox( CarActivity.this, getString( R.string.gps_disallowed ) );
			}

			return false;
		}
	}

	/**
	 * The positive button uses the don't-allow label and stores false, and the negative button
	 * uses the OK label and stores true. Cancelling the dialog also stores false. commit writes
	 * the preference before the optional callback runs, and either callback may be null.
	 */
	public void showEnableGPSDialog( final Runnable onDialogYes, final Runnable onDialogNo )
	{
		AlertDialog.Builder builderCancel = new AlertDialog.Builder( CarActivity.this );
		builderCancel.setMessage( R.string.use_your_current_location_message );
		builderCancel.setPositiveButton( R.string.use_your_current_location_dont_allow_button,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						preferences.edit().putBoolean( "gps_enabled", false ).commit();
						if ( onDialogNo != null )
						{
							onDialogNo.run();
						}
					}
				} );
		builderCancel.setNegativeButton( R.string.use_your_current_location_ok_button,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						preferences.edit().putBoolean( "gps_enabled", true ).commit();
						if ( onDialogYes != null )
						{
							onDialogYes.run();
						}
					}
				} );
		builderCancel.setCancelable( true );
		builderCancel.setOnCancelListener( new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel( DialogInterface dialog )
			{
				preferences.edit().putBoolean( "gps_enabled", false ).commit();
				if ( onDialogNo != null )
				{
					onDialogNo.run();
				}
			}
		} );

		builderCancel.create().show();
	}

	public void showGPSSettingsDialog()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder( this );
		// The dialog cannot be cancelled by the back key. The cancel button calls dialog.cancel,
		// which reaches the cancel listener and dismisses the dialog. If launchGPSOptions returns
		// false, a message box is shown instead.
		builder.setMessage( R.string.gps_disabled_all_providers ).setCancelable( false )
				.setPositiveButton( R.string.gps_open_settings_button, new DialogInterface.OnClickListener()
				{
					public void onClick( final DialogInterface dialog, final int id )
					{
						if ( !locationProvider.launchGPSOptions() )
						{
							DialogUtils.showMessageBox( CarActivity.this,
									getString( R.string.gps_fail_to_open_settings ) );
						}
					}
				} ).setNegativeButton( R.string.cancel_button, new DialogInterface.OnClickListener()
		{
			public void onClick( final DialogInterface dialog, final int id )
			{
				dialog.cancel();
			}
		} ).setOnCancelListener( new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel( DialogInterface dialog )
			{
				dialog.dismiss();
			}
		} );
		builder.create().show();
	}
}
