/*
 * Bridges download operations and download-change broadcasts as a Guice singleton managed through
 * ObjectManager. Query and command calls go straight to the injected DownloadManager, each tagged
 * with the next request id. Change notices arrive as broadcasts on one action, and the receiver
 * passes each one to a HandlerWrapper built on the main looper. That wrapper runs doReceive, which
 * reads the "type" extra and posts the matching callback to every registered listener's own
 * HandlerWrapper. The listener list is guarded by this object's monitor, and initialize clears it,
 * so it must run before listeners register.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.models.DownloadItem;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class DownloadServiceAccessor implements ObjectManager.ManagedObject {

	@Inject
	DownloadManager downloadManager;
	
	/**
	 * Next request id; read and advanced only through getRequestId.
	 */
	private int lastRequestId = 0;
	
	private IntentFilter serviceResultsIntentFilter = new IntentFilter("com.mirabex.WMMJFM.actionDownloadServiceDataChanged");
	private ReceiverWithContext serviceResultsReceiver = new ReceiverWithContext() {
		// Does no handling on the broadcast thread and only posts to handlerWrapper; context and
		// intent are final so the posted Runnable can pass them to doReceive.
		public void onReceive(final Context context, final Intent intent) {
			handlerWrapper.post(new Runnable() {
				
				@Override
				public void run() {
					doReceive(context, intent);
				}
			});
		}
		
		// Checks the action, then dispatches on the "type" extra. Each branch checks its own
		// extras: when they are missing it logs and drops the notice, otherwise it posts one
		// callback per listener. An empty or unknown type is only logged.
		private void doReceive(Context context, final Intent intent) {
			
			if (intent != null && "com.mirabex.WMMJFM.actionDownloadServiceDataChanged".equals(intent.getAction())){
				String action = intent.getStringExtra("type");
				
	        	if (!TextUtils.isEmpty(action)) {
	        		if ("add".equals(action)) {
	        			final String itemId = intent.getStringExtra("id");
	        			if (!TextUtils.isEmpty(itemId)) { 
		        			// Locks the same monitor as registerListener and unregisterListener,
		        			// so the list cannot change mid-loop; callbacks are posted to each
		        			// listener's HandlerWrapper rather than called inside the lock.
		        			synchronized (DownloadServiceAccessor.this) {
		        				for (final DataChangedListener l : dataChangedListeners) {
									l.getHandler().post(new Runnable() {
										
		        						@Override
		        						public void run() {
		        							l.onItemAdded(itemId);
		        						}
		        					});
		        				}
		        			}
	        			} else {
	        				LogFactory.get().e(DownloadServiceAccessor.class, "(request add) item id is empty");
	        			}
	        			
	        		} else if ("remove".equals(action)) {
	        			final String itemId = intent.getStringExtra("id");
	        			if (!TextUtils.isEmpty(itemId)) {
		        			synchronized (DownloadServiceAccessor.this) {
		        				for (final DataChangedListener l : dataChangedListeners) {
		        					l.getHandler().post(new Runnable() {
		        						
		        						@Override
		        						public void run() {
		        							l.onItemRemoved(itemId);
		        						}
		        					});
		        				}
		        			}
	        			} else {
	        				LogFactory.get().e(DownloadServiceAccessor.class, "(request remove) item id is empty");
	        			}
	        		} else if ("progress".equals(action)) {
	        			final String itemId = intent.getStringExtra("id");
	        			// A missing extra reads as -1f, and the check below needs progress above
	        			// 0, so both a missing value and an exact 0 are dropped, while 0.5 is
	        			// delivered.
	        			final float progress = intent.getFloatExtra("data", -1f);
	        			
	        			if (!TextUtils.isEmpty(itemId) && progress > 0) {
		        			synchronized (DownloadServiceAccessor.this) {
		        				for (final DataChangedListener l : dataChangedListeners) {
		        					l.getHandler().post(new Runnable() {
										
		        						@Override
		        						public void run() {
		        							l.onItemProgress(itemId, progress);
		        						}
									});
								}
		        				
		        			}
	        			} else {
	        				LogFactory.get().e(DownloadServiceAccessor.class, "(request progress) item id is empty or Progress < 0");
	        			}
	        		} else if ("complete".equals(action)) {
	        			final String itemId = intent.getStringExtra("id");
	        			
	        			if (!TextUtils.isEmpty(itemId)) {
		        			synchronized (DownloadServiceAccessor.this) {
		        				for (final DataChangedListener l : dataChangedListeners) {
		        					l.getHandler().post(new Runnable() {
										
		        						@Override
		        						public void run() {
		        							l.onItemComplete(itemId);
		        						}
									});
								}
		        				
		        			}
	        			} else {
	        				LogFactory.get().e(DownloadServiceAccessor.class, "(request canceled) item id is empty");
	        			}
	        			
	        		}  else if ("update".equals(action)) {
	        			final String itemId = intent.getStringExtra("id");
	        			// A missing extra reads as -1; unlike progress, a value of 0 bytes passes
	        			// the >= 0 check and is delivered.
	        			final int bytesReady = intent.getIntExtra("data", -1);
	        			
	        			if (!TextUtils.isEmpty(itemId) && bytesReady >= 0) {
		        			synchronized (DownloadServiceAccessor.this) {
		        				for (final DataChangedListener l : dataChangedListeners) {
		        					l.getHandler().post(new Runnable() {
										
		        						@Override
		        						public void run() {
		        							l.onItemUpdated(itemId, bytesReady);
		        						}
									});
								}
		        				
		        			}
	        			} else {
	        				LogFactory.get().e(DownloadServiceAccessor.class, "(request update) item id is empty or BytesReady < 0");
	        			}
	        			
	        		} else if ("error".equals(action)) {
	        			// No validation here: a missing errorCode arrives as -1 and missing
	        			// strings as null, and the error is still sent to every listener.
	        			final int errorCode = intent.getIntExtra("errorCode", -1);
	        			final String message = intent.getStringExtra("data");
	        			final String addition = intent.getStringExtra("additional");
	        			
	        			
	        			synchronized (DownloadServiceAccessor.this) {
	        				for (final DataChangedListener l : dataChangedListeners) {
	        					l.getHandler().post(new Runnable() {
									
	        						@Override
	        						public void run() {
	        							l.onError(errorCode, message, addition);
	        						}
								});
							}
	        			}
	        			
	        			
	        			
	        		} else {
	        			LogFactory.get().e(DownloadServiceAccessor.class, "(request unknown) ununown command = " + action);
	        		}
	        	} else {
	        		
	        		LogFactory.get().e(DownloadServiceAccessor.class, "(request) empty command");
	        	}
	        } else {
	        	if (intent == null) {
	        		LogFactory.get().e(DownloadServiceAccessor.class, "intent is null");
	        	} else {
	        		LogFactory.get().e(DownloadServiceAccessor.class, "Wrong Action=" + intent.getAction());
	        	}
	        }
			
		}
		
	};
	
	/**
	 * Closed flag shared with handlerWrapper; it is opened in the constructor and in initialize
	 * and closed in dispose.
	 */
	private LocalClosableEntity entity = new LocalClosableEntity();
	
	private boolean initialized = false;
	
	private ArrayList<DataChangedListener> dataChangedListeners  = new ArrayList<DataChangedListener>();
	
	private HandlerWrapper handlerWrapper;
	
	@Inject
	public DownloadServiceAccessor(Context context) {
		// Handler bound to the main looper, whatever thread Guice constructs this object on.
		Handler handler = new Handler(Looper.getMainLooper());
		entity.setClosed(false);
		handlerWrapper = new HandlerWrapper(context, handler, entity);
	}
	
	/**
	 * Synchronized so concurrent callers never share an id; the post-increment returns 0 first,
	 * then 1, 2 and so on, and wraps to negative after Integer.MAX_VALUE.
	 */
	private synchronized int getRequestId() {
		return lastRequestId++;
	}
	
	@Override
	public void configure(Context context, Object params) {
		
	}

	@Override
	public void initialize(Context context, int initContext) {
		// Only init contexts 2 and 3 register the receiver; any other value leaves the object
		// uninitialized. Clearing the list here drops listeners registered earlier, so listeners
		// must register after initializing.
		if (initContext == 3 ||
				initContext == 2) {
			entity.setClosed(false);
			serviceResultsReceiver.registerReceiver(context.getApplicationContext(), serviceResultsIntentFilter);
			dataChangedListeners.clear();
			initialized  = true;
		}
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void dispose() {
		// Clears listeners and unregisters the receiver, so after a later initialize every
		// listener must register again.
		initialized  = false;
		entity.setClosed(true);
		dataChangedListeners.clear();
		serviceResultsReceiver.unregisterReceiver();
	}

	public DownloadItem getOne(String itemId) {
		return downloadManager.getOne(itemId, getRequestId());
	}
	
	public List<DownloadItem> getAll() {
		return downloadManager.getAll(getRequestId());
	}
	
	public void removeItem(String itemId) {
		downloadManager.removeItem(itemId, getRequestId());
	}
	
	public void addItem(DownloadItem downloadItem) {
		downloadManager.addItem(downloadItem, getRequestId()) ;
	}
	
	public synchronized void registerListener(DataChangedListener listener) {
		dataChangedListeners.add(listener);
	}
	
	public synchronized void unregisterListener(DataChangedListener listener) {
		dataChangedListeners.remove(listener);
	}
	
	@Override
	public int getName() {
		return 3;
	}
	/**
	 * Both accessors lock the entity instance, so a flag written by dispose on one thread is seen
	 * by readers on another.
	 */
	private class LocalClosableEntity implements ClosableEntity {
		private boolean isStopped = false;
		
		@Override
		public boolean isClosed() {
			synchronized (this) {
				return isStopped;	
			}
		}
		
		public synchronized void setClosed(boolean isClosed) {
			isStopped = isClosed;
			
		}
		
	};

	public interface ServiceErrorListener {
		public void onFatal(int reason, String fatalMessage, String additional);
	}
	
	/**
	 * One callback per broadcast type, each posted through the HandlerWrapper that getHandler
	 * returns; onItemProgress only receives values above 0, and onItemUpdated only receives values
	 * of 0 or more.
	 */
	public interface DataChangedListener {
		public void onItemUpdated(String itemId, int bytesReady);
		public void onItemComplete(String itemId);
		public void onItemProgress(String itemId, float percent);
		public void onItemAdded(String itemid);
		public void onItemRemoved(String itemid);
		public void onError(int errorCode, String message, String additional);
		
		public HandlerWrapper getHandler();
	}
	
	
}
