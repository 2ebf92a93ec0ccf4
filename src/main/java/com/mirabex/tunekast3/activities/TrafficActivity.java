/*
 * Shows a traffic report screen. It loads traffic data from the URL passed in the intent, then
 * builds a reorderable list of road items with condition dots, icons and per-row play and stop
 * buttons, under a header with a play-all toggle. onCreate shows a busy indicator and calls
 * initializeTraffic, whose load callback hides the indicator, starts the ad banner and builds the
 * list. Until then listView, playAllView and listAdapter stay null, which the edit button and
 * updateList check for. onResume and onPause pair cache activation, the audio listener and the
 * helper's traffic-screen flag. When the activity is finishing, onPause also settles playback and
 * restores the earlier audio state.
 */
package com.mirabex.tunekast3.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.utils.TrafficHelper;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.net.URLEncoder;
import java.util.Random;

import roboguice.inject.InjectView;

/**
 * Supplies the ad view, container and request properties that BaseAdActivity asks for through the
 * overridden hooks.
 */
public class TrafficActivity extends BaseAdActivity {

	/**
	 * Number of retries after a failed road icon load. With 3, a failing icon is attempted 4 times
	 * in all: left_tries goes 3, 2, 1, 0, and at 0 the retry stops.
	 */
	protected static final int MAX_TRIES_COUNT = 3;

	private ArrayAdapter<TrafficItem> listAdapter;

	@InjectView(R.id.traffic_list_layout)
	private RelativeLayout listLayout;

	/**
	 * Built in initializeListView only after the traffic master has loaded, so it is null before
	 * then.
	 */
	private DragSortListView listView;

	@InjectView(R.id.traffic_header_subtitle_textview)
	private TextView subtitleTextView;

	@InjectView(R.id.traffic_header_title_textview)
	private TextView titleTextView;

	/**
	 * Bound to the same view id as subtitleTextView, so both fields point at one view and the city
	 * text lands in the header subtitle.
	 */
	@InjectView(R.id.traffic_header_subtitle_textview)
	private TextView cityTextView;

	/**
	 * Both views come from the list header inflated in initializeListView and are null before the
	 * data loads, which is why updatePlayAll checks playAllView for null.
	 */
	private TextView playAllView;

	private View loadingView;

	@InjectView(R.id.indicator_image_layout)
	private View indicatorImageLayout;

	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;

	@InjectView(R.id.admarvel_container)
	private RelativeLayout adMarvelContainer;

	@InjectView(R.id.admarvel_view)
	private AdMarvelView adMarvelView;

	private String url;

	LayoutInflater inflator;

	/**
	 * Loads the road icons; onResume activates it and onPause cancels its pending work.
	 */
	@Inject
	@Named("podcasts_playlist")
	private AtlasCache atlasCache;

	@InjectView(R.id.header_back_button)
	private Button headerBackButton;

	@InjectView(R.id.header_button_edit)
	private Button editButton;

	@InjectView(R.id.header_back_button_area)
	private View buttonArea;

	@Inject
	private TrafficHelper trafficHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.traffic_layout);

		inflator = getLayoutInflater();
		// getStringExtra returns null when the extra is absent, and that value goes unchanged to
		// loadTrafficMaster.
		url = getIntent().getStringExtra("nxt_scrn_url");

		// Header text stays blank until initializeListView fills in the page title and city from
		// the loaded data.
		titleTextView.setText("");
		cityTextView.setText("");

		showIndicator(indicatorImageView);
		indicatorImageLayout.setVisibility(View.VISIBLE);

		headerBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		expandTouchArea(buttonArea, headerBackButton);

		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until the traffic data is loaded there is no list to edit.
				if (listView == null) {
					return;
				}
				// Leaving edit mode waits for the helper's save callback before it turns drag off
				// and redraws. Only then does getView swap the drag handles back to play and stop
				// buttons.
				if (listView.isDragEnabled()) {
					// this is mean editing doesn't finished yet
					trafficHelper.saveData(new Runnable() {

						@Override
						public void run() {
							editButton.setText(R.string.traffic_edit_label);
							listView.setDragEnabled(false);
							listAdapter.notifyDataSetChanged();

						}
					});
				} else {
					// this is mean editing doesn't started yet
					editButton.setText(R.string.traffic_edit_done_label);
					// With drag on, the redraw makes getView show each row's edit handle in place
					// of its play and stop buttons.
					listView.setDragEnabled(true);
					listAdapter.notifyDataSetChanged();
				}
			}
		});

		// The ad banner is set up here and again in the load callback, once
		// createAdBannerProperties can draw on the loaded helper's properties.
		initializeTraffic();
		initializeAdBanner();
	}

	private void startLoadingAnimation() {
		final Animation animRotate = new RotateAnimation(0.0f, 360.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		animRotate.setDuration(2000);
		// The spin repeats forever, one turn every 2000 ms around the view's centre, until
		// stopLoadingAnimation clears it.
		animRotate.setRepeatCount(Animation.INFINITE);

		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation(animRotate);

	}

	/**
	 * Called from the play-all start callback once the helper reports that play-all has started.
	 */
	private void stopLoadingAnimation() {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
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
		// Uses the helper's ad properties when it has them, for example after loading. If it
		// returns null, the base class defaults are used.
		AdRequestProperties result = trafficHelper.getAdProperties();
		if (result == null) {
			result = super.createAdBannerProperties();
		}
		return result;
	}

	@Override
	protected void onPause() {
		// Cancels outstanding cache loads; onResume calls activate again before new rows request
		// icons.
		atlasCache.cancelAll();

		super.onPause();
		trafficHelper.unregisterListener(audioCompleteListener);
		trafficHelper.setTrafficScreen(false);

		if (isFinishing()) {
			// save preferences
			trafficHelper.saveData(null);

			// On finish, an active play-all is stopped; otherwise the request generator is
			// refreshed. Traffic playback is then stopped, and any service state the helper kept
			// is handed back to the controller to restore.
			if (trafficHelper.isPlayAll()) {
				trafficHelper.stopPlayAll();
			} else {
				trafficHelper.updateRequestGenerator();
			}
			audioUiController.getController().stopTraffic(true);
			Object currentState = trafficHelper.getServiceState();
			if (currentState != null) {
				audioUiController.getController().restoreCurrent(currentState);
			}
		}
	}

	/**
	 * The play-all label is refreshed first. The rows are redrawn only once the adapter exists,
	 * that is after the data has loaded.
	 */
	private void updateList() {
		updatePlayAll();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list is refreshed last because playback may have changed while the screen was paused
		// and the listener was unregistered.
		atlasCache.activate();
		trafficHelper.setTrafficScreen(true);
		trafficHelper.registerListener(audioCompleteListener);
		updateList();
	}

	private void initializeTraffic() {
		// The helper posts its callbacks through this wrapper, including the load callback below
		// and the play-all start callback.
		trafficHelper.setHandler(handlerWrapper);

		trafficHelper.setErrorHandler(new ErrorRunnable() {

			@Override
			public void onError(Throwable e, String errorMessage) {
				// The throwable is logged when present. Either way the user sees a generic
				// connection error toast.
				if (e != null) {
					Log.e(PlaylistActivity.class.getSimpleName(),
							"TrafficHelper: " + errorMessage, e);
				} else {
					Log.e(PlaylistActivity.class.getSimpleName(),
							"TrafficHelper: " + errorMessage);
				}
				Toast.makeText(TrafficActivity.this,
						R.string.connection_error,
						Toast.LENGTH_LONG).show();
			}
		});

		// The callback runs after the master data is loaded. initializeListView must come after it
		// because it reads getTrafficMaster() without a null check.
		trafficHelper.loadTrafficMaster(url, new Runnable() {

			@Override
			public void run() {
				hideIndicator(indicatorImageView);

				indicatorImageLayout.setVisibility(View.GONE);

				initializeAdBanner();
				startAdBannerTimer(0, "loadTraffic");

				initializeListView();
			}
		});
	}

	/**
	 * Registered only between onResume and onPause. Both events just redraw the play-all label and
	 * the rows.
	 */
	private TrafficHelper.AudioCompleteListener audioCompleteListener = new TrafficHelper.AudioCompleteListener() {

		@Override
		public void onAudioStopped(String id, boolean wasPlayAll) {
			updateList();
		}

		@Override
		public void onNeedUpdate() {
			updateList();
		}
	};

	/**
	 * Shows the red stop label only while traffic is playing and the helper is in play-all mode;
	 * in every other case it shows the play-all label.
	 */
	private void updatePlayAll() {
		if (playAllView != null) {
			if (audioUiController.getController().isPlayTraffic()
					&& trafficHelper.isPlayAll()) {
				playAllView.setText(R.string.traffic_stop_play_all_label);
				playAllView
						.setTextColor(getResources().getColorStateList(
								R.drawable.red_text_selector));
			} else {
				playAllView.setText(R.string.traffic_play_all_label);
				playAllView.setTextColor(getResources().getColorStateList(
						R.drawable.transparent_button_text_selector));
			}
		}
	}

	private void initializeListView() {
		titleTextView
				.setText(trafficHelper.getTrafficMaster().getPageTitle());
		cityTextView.setText(trafficHelper.getTrafficMaster().getCity());

		// Used as the fixed icon width for every row; height is passed as null to the cache.
		final int imageWidth = (int) getResources().getDimension(
				R.dimen.podcast_image_width);

		final View header = inflator.inflate(R.layout.traffic_list_header, null);

		// All four header colour dots are sized with the row condition image's id, so they match
		// the dots drawn in each row.
		uiCalculations.setup(R.id.traffic_image_condition,
				header.findViewById(R.id.image_green));
		uiCalculations.setup(R.id.traffic_image_condition,
				header.findViewById(R.id.image_red));
		uiCalculations.setup(R.id.traffic_image_condition,
				header.findViewById(R.id.image_yellow));
		uiCalculations.setup(R.id.traffic_image_condition,
				header.findViewById(R.id.image_black));

		playAllView = (TextView) header.findViewById(R.id.traffic_play_all);
		loadingView = header
				.findViewById(R.id.traffic_play_all_progress);
		
		// If play-all is running, a tap stops it at once. Otherwise the spinner starts, any
		// single-item playback is stopped, and play-all begins; its callback redraws and hides the
		// spinner.
		playAllView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (audioUiController.getController().isPlayTraffic()
						&& trafficHelper.isPlayAll()) {
					trafficHelper.stopPlayAll();
					updateList();
				} else {
					startLoadingAnimation();
					if (audioUiController.getController().isPlayTraffic()) {
						audioUiController.getController().stopTraffic(false);
					}
					trafficHelper.startPlayAll(new Runnable() {
						@Override
						public void run() {
							updateList();
							stopLoadingAnimation();
						}
					});

				}
			}
		});

		updatePlayAll();

		// ArrayAdapter keeps the given list rather than a copy, so drops reorder the master's item
		// list itself. The text view id 0 is never used because getView is overridden.
		listAdapter = new ArrayAdapter<TrafficItem>(this,
				R.layout.traffic_item_layout, 0,
				trafficHelper.getTrafficMaster().getItems()) {

			// Supplies a fresh token per icon request, so a late callback for an item a recycled
			// row no longer shows can be recognised and dropped.
			private Random random = new Random(System.currentTimeMillis());

			private View.OnClickListener onClickPlay = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Leaves play-all mode before playing a single item, then plays the item at
					// the adapter position stored in the button's tag.
					if (trafficHelper.isPlayAll()) {
						trafficHelper.stopPlayAll();
					} else {
						trafficHelper.updateRequestGenerator();
					}
					if (trafficHelper.getTrafficMaster() != null
							&& v.getTag() != null && v.getTag() instanceof Integer) {

						int tag = ((Integer) v.getTag()).intValue();
						TrafficItem trafficItem = trafficHelper
								.getTrafficMaster().getTrafficItem(
										tag);
						if (trafficItem != null) {

							// the audio item is found for the specified
							// position
							// need to start playing it
							audioUiController.getController().playTraffic(
									trafficItem.getId(),
									trafficItem.getAudioUrl());
						}
					}

					updateList();
				}

			};

			private View.OnClickListener onClickStop = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (trafficHelper.isPlayAll()) {
						trafficHelper.stopPlayAll();
					}

					// Unlike the play handler, this refreshes the request generator even right
					// after stopping play-all. Once the tagged item is found, it stops whatever
					// traffic audio is playing.
					trafficHelper.updateRequestGenerator();

					if (trafficHelper.getTrafficMaster() != null
							&& v.getTag() != null && v.getTag() instanceof Integer) {

						int tag = ((Integer) v.getTag()).intValue();
						TrafficItem trafficItem = trafficHelper
								.getTrafficMaster().getTrafficItem(
										tag);
						if (trafficItem != null) {

							// the audio item is found for the specified
							// position
							// need to stop playing it
							audioUiController.getController().stopTraffic(false);
						}
					}

					updateList();
				}
			};

			private void loadImage(TrafficItem trafficItem,
					ImageView imageView, Integer width, Integer height) {

				// Storing a new token on the view makes any callback still pending for the view's
				// previous item fail the token check. The retry budget is also reset.
				long randomNumber = random.nextLong();

				imageView.setTag(R.id.random_number, randomNumber);
				imageView.setTag(R.id.left_tries, MAX_TRIES_COUNT);
				internalLoadImage(trafficItem, imageView, width, height,
						randomNumber);
			}

			private void internalLoadImage(final TrafficItem trafficItem,
					final ImageView imageView, final Integer width,
					final Integer height, final long randomNumber) {

				// The URL-encoded image URL is passed alongside the raw URL and its MD5. Callbacks
				// are delivered on handlerWrapper's handler.
				atlasCache.loadOrGetDrawable(trafficItem.getImageUrl(),
						URLEncoder.encode(trafficItem.getImageUrl()), trafficItem.getImageMd5(), width,
						height, true, null, new AtlasCache.LoadDrawableCallback() {

							@Override
							public void loaded(Drawable drawable,
									Object context) {
								// Results are ignored unless the view still carries the token of
								// this request, for example after the row was recycled for another
								// item.
								if ((imageView.getTag(R.id.random_number) instanceof Long)
										&& ((Long) imageView.getTag(R.id.random_number))
												.longValue() == randomNumber) {
									if (drawable != null) {
										imageView.setImageDrawable(drawable);
									} else {
										LogFactory.get().i(
												TrafficActivity.class,
												"Bitmap is not loaded");
										// look for left tries count
										final boolean tryAgain;
										// Without a left_tries tag the load gets exactly one more
										// try: the tag is set to 0, so the next failure stops.
										if (imageView.getTag(R.id.left_tries) instanceof Integer) {
											int leftTries = (Integer) imageView
													.getTag(R.id.left_tries);
											if (leftTries <= 0) {
												tryAgain = false;
												LogFactory
														.get()
														.i(TrafficActivity.class,
																"Can't load image. Skipping.");
											} else {
												imageView.setTag(
														R.id.left_tries,
														leftTries - 1);
												tryAgain = true;
												LogFactory.get().i(
														TrafficActivity.class,
														"Left " + (leftTries - 1) + " tries. Retrying");
											}
										} else {
											tryAgain = true;
											LogFactory
													.get()
													.w(TrafficActivity.class,
															"Left tries not found. Trying only once");
											imageView.setTag(R.id.left_tries,
													0);
										}
										if (tryAgain) {
											// The retry reuses the same token. If the row is
											// rebound within the 500 ms delay, its result is
											// dropped by the check above.
											handlerWrapper.postDelayed(
													new Runnable() {

														@Override
														public void run() {
															internalLoadImage(trafficItem,
																	imageView,
																	width,
																	height,
																	randomNumber);
														}
													}, 500);
										}
									}
								}
							}
						}, handlerWrapper.getHandler());
			}

			private void refreshImageBackground(ImageView imageView) {
				imageView.setImageDrawable(null);
			}

			private void setCondition(ImageView conditionView, int condition) {

				// -1 clears the dot and 1 to 4 pick green, yellow, red and black. Any other value
				// leaves the view's current image in place.
				switch (condition) {
				case (-1):
					conditionView.setImageDrawable(null);
					break;
				case (1):
					conditionView
							.setImageResource(R.drawable.traffic_dot_green);
					break;
				case (2):
					conditionView
							.setImageResource(R.drawable.traffic_dot_yellow);
					break;
				case (3):
					conditionView.setImageResource(R.drawable.traffic_dot_red);
					break;
				case (4):
					conditionView
							.setImageResource(R.drawable.traffic_dot_black);
					break;
				}
			}

			@Override
			public View getView(int position, View v, ViewGroup parent) {

				// Check if an existing view is being reused, otherwise
				// inflate the view
				if (v == null) {
					// Only new views are inflated and have drawing caches disabled; recycled views
					// are rebound below.
					v = inflator.inflate(R.layout.traffic_item_layout, null);

					VerticalViewAdapter.disableDrawingCaches(v);
				}

				v.setVisibility(View.VISIBLE);

				TrafficItem trafficItem = trafficHelper
						.getTrafficMaster().getTrafficItem(position);

				ImageView conditionImageView = (ImageView) v
						.findViewById(R.id.traffic_image_condition);
				setCondition(conditionImageView, trafficItem.getRoadCondition());

				ImageView roadIcon = (ImageView) v
						.findViewById(R.id.traffic_road_icon);
				// Clears the old picture before the asynchronous load so a recycled row does not
				// briefly show another item's icon.
				refreshImageBackground(roadIcon);

				TextView lineRoadTitle = (TextView) v
						.findViewById(R.id.traffic_road_title);
				TextView lineRoadSubtitle = (TextView) v
						.findViewById(R.id.traffic_road_description);

				loadImage(trafficItem, roadIcon, imageWidth, null);
				lineRoadTitle.setText(trafficItem.getLine1());
				lineRoadSubtitle.setText(trafficItem.getLine2());

				final RelativeLayout playerLayout = (RelativeLayout) v
						.findViewById(R.id.traffic_player_layout);
				final View playerPlay = v
						.findViewById(R.id.traffic_player_play);
				final View playerStop = v
						.findViewById(R.id.traffic_player_pause);
				final View playerEdit = v
						.findViewById(R.id.traffic_player_edit);

				// Tags carry the adapter position so the two shared listeners can find the row's
				// item.
				playerPlay.setTag(position);
				playerStop.setTag(position);
				playerPlay.setOnClickListener(onClickPlay);
				playerStop.setOnClickListener(onClickStop);

				// In edit mode only the drag handle shows. Otherwise the stop button marks the
				// playing row: in play-all, the item whose id matches the current play-all item,
				// else the item the controller reports as playing by id.
				if (listView.isDragEnabled()) {
					playerEdit.setVisibility(View.VISIBLE);
					playerPlay.setVisibility(View.GONE);
					playerStop.setVisibility(View.GONE);
				} else {
					playerEdit.setVisibility(View.GONE);

					if (audioUiController.getController().isPlayTraffic()) {
						TrafficItem playTrafficPlayAll = audioUiController
								.getController().getTrafficHelper()
								.getCurrentPlayAllPlaying();
						if (playTrafficPlayAll != null) {
							if (trafficItem.hasSameId(playTrafficPlayAll)) {
								playerPlay.setVisibility(View.GONE);
								playerStop.setVisibility(View.VISIBLE);
							} else {
								playerPlay.setVisibility(View.VISIBLE);
								playerStop.setVisibility(View.GONE);
							}
						} else {
							if (audioUiController.getController()
									.isPlayTrafficWithId(trafficItem.getId())) {
								playerPlay.setVisibility(View.GONE);
								playerStop.setVisibility(View.VISIBLE);
							} else {
								playerPlay.setVisibility(View.VISIBLE);
								playerStop.setVisibility(View.GONE);
							}
						}
					} else {
						playerPlay.setVisibility(View.VISIBLE);
						playerStop.setVisibility(View.GONE);
					}
				}

				// Sizes are applied on every bind, so recycled views get them too.
				setupSizes(v, conditionImageView, roadIcon, playerLayout);

				return v;
			}

			private void setupSizes(View root,
					ImageView conditionImageView, ImageView roadIcon,
					RelativeLayout playerLayout) {
				uiCalculations.setup(R.id.traffic_item_root, root);
				uiCalculations.setup(R.id.traffic_image_condition,
						conditionImageView);
				uiCalculations.setup(R.id.traffic_road_icon, roadIcon);
				uiCalculations.setup(R.id.traffic_player_layout, playerLayout);
			}
		};

		// Created in code with no attributes. Its layout params exist only after addView, so they
		// are widened to match the parent afterwards.
		listView = new DragSortListView(this, null);
		listLayout.addView(listView);
		listView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		listView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		listView.addHeaderView(header);

		// A drop onto the same slot changes nothing. Otherwise the item is removed and reinserted
		// at the target position, moving the rows between.
		listView.setDropListener(new DragSortListView.DropListener() {

			@Override
			public void drop(int from, int to) {
				if (from != to) {
					TrafficItem tmp = listAdapter.getItem(from);
					listAdapter.remove(tmp);
					listAdapter.insert(tmp, to);
					listAdapter.notifyDataSetChanged();
				}
			}
		});

		// Drags start only from the edit handle, which is visible only in edit mode, and drag
		// starts disabled.
		DragSortController controller = new DragSortController(listView);
		controller.setDragHandleId(R.id.traffic_player_edit);
		controller.setSortEnabled(true);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		listView.setDragEnabled(false);

		listView.setScrollingCacheEnabled(false);

		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// getItemAtPosition accounts for the header offset. The header, added without
				// data, yields null and is skipped.
				Object listObject = adapterView.getItemAtPosition(position);
				if (listObject != null) {

					if (listObject instanceof TrafficItem) {
						TrafficItem trafficItem = (TrafficItem) listObject;

						if (trafficItem != null) {
							// Tapping a row toggles it: it stops the item if it is playing, or
							// otherwise starts it.
							if (audioUiController.getController()
									.isPlayTrafficWithId(trafficItem.getId())) {
								// the current item is playing - stop
								audioUiController.getController().stopTraffic(false);
							} else {
								// need to start playing it
								audioUiController.getController().playTraffic(
										trafficItem.getId(),
										trafficItem.getAudioUrl());
							}

							updateList();
						}
					}
				}
			}
		});

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Error callback given to the helper; e may be null, in which case only the message is logged.
	 */
	public interface ErrorRunnable {
		void onError(Throwable e, String errorMessage);
	}
}
