/*
 * Holds the traffic screen's shared state: a traffic list fetched over HTTP and merged with a
 * locally saved ordering, plus a separately fetched play-all list that is stepped through by
 * index. Network results arrive through DataCallback, and follow-up work is posted to the
 * HandlerWrapper, so setHandler must be called before loading or playing. A sequence counter ties
 * each play-all request to the state at the moment it was issued, so a stop or a newer request
 * makes older responses skip playback. Errors go to the registered error runnable on the handler,
 * or to the log when none is set.
 */
package com.mirabex.tunekast3.utils;

import com.mirabex.tunekast3.activities.TrafficActivity;
import com.mirabex.tunekast3.controllers.AudioUiController;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.TestPoint;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

@Singleton
public class TrafficHelper {

	@Inject
	private MirabexHttpUtils mirabexHttpUtils;

	@Inject
	private StorageDAO storageDAO;

	@Inject
	private AudioUiController audioUiController;

	@Inject
	private TestingHelper testingHelper;

	private TrafficMaster trafficMaster;
	private TrafficMaster playAllMaster;

	private HandlerWrapper handler;

	private TrafficActivity.ErrorRunnable errorHandler;

	private boolean isPlayAll;
	private boolean isTrafficScreen;

	private String currentTrafficId;
	private int playAllIndex;
	private String trafficUrl;

	/**
	 * Listeners are notified in registration order by onNeedUpdate and onAudioStopped; registering
	 * the same listener twice makes it fire twice.
	 */
	private ArrayList<AudioCompleteListener> listeners = new ArrayList<AudioCompleteListener>();
	/**
	 * Sequence counter: startPlayAll records its own value, and any later increment (stopPlayAll,
	 * updateRequestGenerator or another startPlayAll) marks that earlier response as stale.
	 */
	private AtomicInteger requestGenerator = new AtomicInteger();
	private Object serviceState;

	public String getCurrentTrafficId() {
		return currentTrafficId;
	}

	public void setCurrentTrafficId(String currentTrafficId) {
		this.currentTrafficId = currentTrafficId;
	}

	public boolean isPlayAll() {
		return isPlayAll;
	}

	public TrafficMaster getTrafficMaster() {
		return trafficMaster;
	}

	/**
	 * Gives null unless play-all is active and a play-all list exists; the lookup itself is
	 * delegated to the master using the current index.
	 */
	public TrafficItem getCurrentPlayAllPlaying() {
		TrafficItem item = null;
		if (isPlayAll && playAllMaster != null) {
			item = playAllMaster.getTrafficItem(playAllIndex);
		}
		return item;
	}

	public void setPlayAll(boolean isPlayAll) {
		this.isPlayAll = isPlayAll;
	}

	public void updateRequestGenerator() {
		requestGenerator.incrementAndGet();
	}

	/**
	 * The counter is bumped first so that a startPlayAll response still in flight will not start
	 * playback after this stop.
	 */
	public void stopPlayAll() {
		requestGenerator.incrementAndGet();
		setPlayAll(false);
		audioUiController.getController().stopTraffic(false);
	}

	public boolean isTrafficScreen() {
		return isTrafficScreen;
	}

	public void setPlayAllIndex(int playAllIndex) {
		this.playAllIndex = playAllIndex;
	}

	public int getPlayAllIndex() {
		return playAllIndex;
	}

	public void setPlayAllMaster(TrafficMaster playAllMaster) {
		this.playAllMaster = playAllMaster;
	}

	public TrafficMaster getPlayAllMaster() {
		return playAllMaster;
	}

	public void setTrafficScreen(boolean isTrafficScreen) {
		this.isTrafficScreen = isTrafficScreen;
	}

	public void setTrafficUrl(String trafficPlayAllUrl) {
		this.trafficUrl = trafficPlayAllUrl;
	}

	public String getTrafficUrl() {
		return trafficUrl;
	}

	public void registerListener(AudioCompleteListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(AudioCompleteListener listener) {
		listeners.remove(listener);
	}

	public Object getServiceState() {
		return serviceState;
	}

	public void setServiceState(Object serviceState) {
		this.serviceState = serviceState;
	}

	public void onNeedUpdate() {
		for (AudioCompleteListener listener : listeners) {
			listener.onNeedUpdate();
		}
	}

	public void onAudioStopped() {
		for (AudioCompleteListener listener : listeners) {
			listener.onAudioStopped(currentTrafficId, isPlayAll);
		}
	}

	/**
	 * The index is advanced before the bounds check, so it keeps growing past the end: with 3
	 * items and index 2 it becomes 3 and null is returned.
	 */
	public TrafficItem getNextPlayAllItem() {
		TrafficItem item = null;
		playAllIndex++;
		if (playAllMaster != null && playAllIndex < playAllMaster.getItems().size()) {
			item = playAllMaster.getItems().get(playAllIndex);
		}
		return item;
	}

	public void setHandler(HandlerWrapper handler) {
		this.handler = handler;
	}

	public void setErrorHandler(TrafficActivity.ErrorRunnable errorRunnable) {
		this.errorHandler = errorRunnable;
	}

	/**
	 * The error is delivered on the handler only when both the handler and the error runnable are
	 * set; otherwise it is only logged, with the throwable attached only if non-null.
	 */
	public void notifyError(final Throwable error, final String description) {
		if (handler != null && errorHandler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					errorHandler.onError(error, description);
				}
			});
		} else {
			if (error == null) {
				LogFactory.get().e(TrafficHelper.class, "TrafficProblem: " + description);
			} else {
				LogFactory.get().e(TrafficHelper.class, "TrafficProblem: " + description, error);
			}
		}
	}

	/**
	 * Dereferences trafficMaster to build the URL, so a traffic list must already be loaded. The
	 * runnable runs only on success or on a stale response; on timeout, error or empty data it is
	 * never run.
	 */
	public void startPlayAll(final Runnable runnable) {
		final int sequence = requestGenerator.incrementAndGet();
		String url = trafficMaster.generatePlayAllUrl();
		mirabexHttpUtils.getTrafficMaster(url, handler, new DataCallback<TrafficMaster>() {
			@Override
			public void onTimeout(SocketTimeoutException exception) {
				notifyError(exception, "Fail to get PlayAll audio, timeout");
			}

			@Override
			public void onReady(TrafficMaster data) {
				// A stale response still posts the runnable so the caller can finish, but it
				// leaves the play-all state and playback untouched.
				if (sequence == requestGenerator.get()) {
					// The testing helper may substitute the parsed data, which is why the null and
					// empty check comes after it.
					data = (TrafficMaster) testingHelper.prepareTestData(TestPoint.Data.TRAFFIC_MASTER_PLAY_ALL_PARSER_DATA, data);
					if (data != null && data.getItems().size() > 0) {
						isPlayAll = true;
						playAllIndex = 0;
						playAllMaster = data;
						final TrafficItem item = data.getTrafficItem(0);
						handler.post(new Runnable() {
							@Override
							public void run() {
								String audioUrl = item.getAudioUrl();
								String itemId = item.getId();
								// Checked again because a stop can happen between posting and
								// running; the runnable runs either way.
								if (sequence == requestGenerator.get()) {
									audioUiController.getController().playTraffic(itemId, audioUrl);
								}
								runnable.run();
							}
						});
					} else {
						notifyError(null, "Fail to get PlayAll audio, null or empty received data");
					}
				} else {
					handler.post(runnable);
				}
			}

			@Override
			public void onError(Exception exception) {
				notifyError(exception, "Fail to get PlayAll audio, error");
			}
		});

	}

	public AdRequestProperties getAdProperties() {
		AdRequestProperties properties = null;
		if (trafficMaster != null) {
			properties = new AdRequestProperties();
			properties.setAdParameters(trafficMaster.getAdListParameters());
			properties.setHeight(trafficMaster.getAdListHeight());
			properties.setWidth(trafficMaster.getAdListWidth());
			properties.setPartnerId(trafficMaster.getAdListPartnerId());
			properties.setSiteId(trafficMaster.getAdListSiteId());
			// Poll time is 60 seconds, expressed in milliseconds.
			properties.setPollTime(60 * 1000);
		}
		return properties;
	}

	public void loadTrafficMaster(final String url, final Runnable onComplete) {
		mirabexHttpUtils.getTrafficMaster(url, handler, new DataCallback<TrafficMaster>() {
			@Override
			public void onTimeout(SocketTimeoutException exception) {
				notifyError(exception, "load traffic - timeout, url:" + url);
			}

			@Override
			public void onReady(final TrafficMaster data) {
				// The merge runs on a new thread, and onComplete is posted back through the
				// handler when it finishes. Timeout and error paths never call onComplete.
				new Thread(new Runnable() {
					@Override
					public void run() {
						TrafficMaster localMaster = (TrafficMaster) storageDAO.restoreDataFromTemp(TrafficMaster.class, "TrafficEditorData");

						// The saved order is kept for items still present in the fetched data,
						// vanished items are dropped, and new items are appended in fetched order:
						// saved [B,A,C] plus fetched [A,B,D] gives [B,A,D].
						if (localMaster != null && localMaster.getItems() != null) {
							ArrayList<TrafficItem> resultItems = new ArrayList<TrafficItem>();
							for (TrafficItem localItem : localMaster.getItems()) {
								TrafficItem newItem = data.getTrafficItem(localItem.getId());
								if (newItem != null) {
									resultItems.add(newItem);
								}
							}
							//add new items
							for (TrafficItem newItem : data.getItems()) {
								if (!TrafficMaster.hasItemWithId(resultItems, newItem.getId())) {
									resultItems.add(newItem);
								}
							}
							data.setItems(resultItems);
						}

						// With no saved list, the fetched data is used in its own order.
						trafficMaster = data;
						handler.post(onComplete);
					}
				}).start();
			}

			@Override
			public void onError(Exception exception) {
				notifyError(exception, "load traffic - error, url:" + url);
			}
		});
	}

	/**
	 * Writes under the same storage key that loadTrafficMaster reads back. When no traffic list is
	 * loaded, nothing is saved and onComplete is never called.
	 */
	public void saveData(final Runnable onComplete) {
		if (trafficMaster != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					storageDAO.backupDataToTemp("TrafficEditorData", trafficMaster);
					if (onComplete != null) {
						handler.post(onComplete);
					}
				}
			}).start();
		}
	}

	public interface AudioCompleteListener {
		public void onAudioStopped(String currentTrafficId, boolean playAll);

		public void onNeedUpdate();
	}
}
