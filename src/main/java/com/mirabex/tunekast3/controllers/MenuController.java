/*
 * Builds and runs a paged menu of three-by-three button grids inside a view flipper. A one-thread
 * executor fetches, decodes and caches the button images on disk, then hands them back to the main
 * thread through the handler wrapper. Construction counts two load reports per menu item, builds
 * the layout and starts an idle timer, and the button grid is attached only when that count
 * reaches zero. A tap is matched against the current page's buttons and sent out as a broadcast,
 * while an ad view covers the page holding the "ad" item whenever the menu is open. A failed ad
 * rebuilds the grid from the list without the ad.
 */
package com.mirabex.tunekast3.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.optimization.SimpleHorizontalCompressionDrawable;
import com.mirabex.tunekast3.optimization.SimpleTrimDrawable;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.FramedProgressBar;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.TunekastViewSwitcher;
import com.mirabex.tunekast3.utils.ads.AdMarvelFactory;
import com.mirabex.tunekast3.utils.calculations.MainMenuCalculations;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.mirabex.tunekast3.utils.smartlog.SmartLog;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;
import com.axhive.utils.StringUtils;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import roboguice.RoboGuice;

public class MenuController implements ClosableEntity {

    /**
     * Broadcast action sent by clickedButton for a tapped item, and the extra key under which that
     * item's name travels.
     */
    public static final String ACTION_MENU_ITEM_CLICKED = "com.mirabex.WMMJFM.menuItemClicked";
    public static final String EXTRAS_MENU_ITEM = "com.mirabex.WMMJFM.menuItemExtras";
    /**
     * Key in the default shared preferences, set to true when the swipe hint starts; the
     * constructor reads it with false as default, so the hint runs while the key is absent.
     */
    private static final String SHARED_IS_MENU_SWIPE_SHOWN = "SHARED_IS_MENU_SWIPE_SHOWED";

    /**
     * Item names a receiver can compare with the EXTRAS_MENU_ITEM value; none of these names is
     * read in this class.
     */
    public static final String MULTI_STATION_MENU_NAME = "Stations";
    public static final String PODCAST_MENU_NAME = "Podcasts";
    public static final String SCHEDULE_MENU_NAME = "Schedule";
    public static final String TRAFFIC_NAME = "Traffic";
    public static final String NIELSEN_MENU_NAME = "Nielsen";
    public static final String EXIT = "Exit";
    public static final String OPEN_MENU = "Open menu";
    /**
     * Values of menuState, switched by changeMenuState; the field starts at 0, which equals OPEN,
     * until the setup posted by initializeUi calls changeMenuState(CLOSE).
     */
    public static final int OPEN = 0;
    public static final int CLOSE = 1;
    public static final String CALL_STATION = "call station";
    public static final String SMS_STATION = "sms station";
    public static final String YOUTUBE_MENU_NAME = "Youtube";
    public static final String TWITTER_MENU_NAME = "Twitter";
    public static final String FACEBOOK_MENU_NAME = "Facebook";
    public static final String TWEETS_MENU_NAME = "Tweets";
    public static final String WEATHER_MENU_NAME = "Weather";
    public static final String ALARM_MENU_NAME = "Alarm";
    public static final String PODCAST_SHOWS_MENI_NAME = "podcast_shows";
    public static final String TEXT_STATION = "Text The Station";
    public static final String RECORD_MESSAGE_NAME = "Record message";
    public static final String CAR_MODE = "Car Mode";
    public static final String DO_SHARE = "Share";
    public static final String RSS_ITEMS = "rss_list_display";
    public static final String VIDEOS_MENU_NAME = "Videos";
    public static final String PLAYLIST_MENU_NAME = "Playlist";
    public static final String FB_MENU_NAME = "FB";
    public static final String MOSTPLAYED_MENU_NAME = "Most Played";
    public static final String DOWNLOADS_MENU_NAME = "Downloads";

    private static final float AD_ITEM_TOP_MARGIN_COEFFICIENT = 0.25f;

    /**
     * Arguments to changeButtonState, which map to the pressed and the enabled drawable state.
     */
    private static final int BUTTON_PRESSED = 0;
    private static final int BUTTON_UNPRESSED = 1;

    /**
     * One worker thread, so the background drawable and every button image load run one at a time
     * in submission order.
     */
    private static final int THREAD_POOL_SIZE = 1;

    /**
     * Bitmap format used by both drawable loaders for decoding and for building.
     */
    private static final Bitmap.Config GRAPHICS_FORMAT = Bitmap.Config.ARGB_8888;
    private static final Bitmap.Config BUTTONS_GRAPHICS_FORMAT = Bitmap.Config.ARGB_8888;

    private Activity context;

    private ViewFlipper menuViewFlipper;

    private int menuState;
    private ViewGroup _parentView;

    private TunekastViewSwitcher viewSwitcher;

    private Timer openMenuTimer = null;

    /**
     * Filled from MainMenuCalculations in the posted setup before insertOpenMenuButtons runs; the
     * grid uses them as row height and top margin, so building before then would give zero-height
     * rows.
     */
    private int menuOpenLineHeight = 0;
    private int menuOpenButtonsMargin = 0;

    private NavigationControl navigationControl;

    /**
     * Page dots, created only when the grid has more than one page; it stays null otherwise and
     * each use checks for null.
     */
    private FramedProgressBar framedProgressBar;
    private FrameLayout menuOpenFrame;
    private View menuCloseFrame;
    private FrameLayout menuOpenButtonsFrame;

    private Animation blureShowAnimation;

    /**
     * Load reports still outstanding for the current grid, two per item. The main thread lowers it
     * and the ad-failure thread polls it, hence volatile.
     */
    private volatile int buttonsCounting = 0;
    /**
     * Milliseconds of idle time, counted by the timer thread in steps of 1000; taps, scrolls and
     * state changes reset it to 0.
     */
    private volatile int openMenuTimerCount = 0;

    private RelativeLayout adButtonFrame;
    private AdMarvelView adButtonView;

    private HandlerWrapper handlerWrapper;

    private boolean isClosed;

    /**
     * Chooses which menu list builds the grid and gates whether the ad frame may become visible;
     * cleared when the ad fails, set again when one arrives.
     */
    private boolean withAd = true;

    /**
     * One list per switcher page, indexed by screen number, holding the views made by createButton
     * for that page; filler frames for cells past the end of the list are not in it.
     */
    private List<List<View>> menuOpenButtons = new ArrayList<List<View>>();

    /**
     * One-shot flags set by changeMenuState and consumed by the flipper animation start listener
     * that checks them, which shows or hides the dimmed background frame.
     */
    private boolean needShowMenuBackground = false;
    private boolean needHideMenuBackground = false;

    /**
     * Shared by all instances and created lazily by getExecutor.
     */
    private static Executor executor;

    @Inject
    private TestingHelper testingHelper;

    @Inject
    private UiCalculations uiCalculations;

    @Inject
    private AdMarvelFactory adMarvelFactory;

    @Inject
    private ImageLoader imageLoader;

    @Inject
    private ImageDecoder imageDecoder;

    @Inject
    private SmartLog smartLog;


    /**
     * True once the swipe hint has finished in this instance or was recorded as shown in
     * preferences; the constructor overwrites this initial value.
     */
    private boolean menuSwipeAnimationIsShown = true;
    /**
     * Page the swipe hint has moved to; set to 1 when the hint starts and advanced on each screen
     * switch until it passes the last page.
     */
    private int currentSwipeAnimaedScreem = 0;

    /**
     * Order matters here. rootView must be set before initializeUi looks up views in it, and
     * injection must come before the injected helpers are used. The load count must also exist
     * before the posted setup starts loading buttons that lower it.
     */
    public MenuController(Activity context, NavigationControl navigation_control, ViewGroup rootView) {
        this.context = context;
        this.navigationControl = navigation_control;
        this.rootView = rootView;

        RoboGuice.injectMembers(context, this);

        // Built on a main-looper Handler; the worker, the timer and the ad-failure thread hand
        // their view work to the main thread through it.
        this.handlerWrapper = new HandlerWrapper(context, new Handler(Looper.getMainLooper()), this);

        this.initializeButtonsCounting();
        this.initializeUi();
        this.initializeTouchListeners();

        this.menuSwipeAnimationIsShown =
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(SHARED_IS_MENU_SWIPE_SHOWN, false);

        framedProgressBar = null;

        this.startOpenMenuTimer();
    }

    /**
     * Releases views, listeners, drawables and references so they can be collected; afterwards
     * most fields are null.
     */
    public void dispose() {
        isClosed = true;

        // The closed flag is set, and the handler wrapper, which was built with this object as its
        // ClosableEntity, is disposed before any view is released.
        handlerWrapper.dispoce();

        if (this.menuViewFlipper != null) {
            this.menuViewFlipper.setInAnimation(null);
            this.menuViewFlipper.setOutAnimation(null);

            this.menuViewFlipper.removeAllViews();
        }

        // Stops the idle timer so its thread stops posting closes.
        this.cancelOpenMenuTimer();

        if (viewSwitcher != null) {
            this.viewSwitcher.removeAllViews();
            this.viewSwitcher.setOnScreenSwitchListener(null);
        }

        // Clears image drawables and touch listeners on every grid view before the per-page lists
        // themselves are emptied.
        if (menuOpenButtons != null) {
            for (List<View> pageButtons : menuOpenButtons) {
                for (View button : pageButtons) {
                    if (button instanceof ImageView) {
                        ((ImageView) button).setImageDrawable(null);
                    }

                    button.setOnTouchListener(null);
                }

                pageButtons.clear();
            }

            this.menuOpenButtons.clear();
        }

        if (this.adButtonView != null) {
            this.adButtonView.setListener(null);
            this.adButtonView.removeAllViews();
            this.adButtonView = null;
        }

        if (this.menuOpenFrame != null) {
            this.menuOpenFrame.removeAllViews();
            this.menuOpenFrame.setOnTouchListener(null);
            this.menuOpenFrame.setBackgroundDrawable(null);
        }

        if (this._parentView != null) {
            this._parentView.removeAllViews();
        }

        if (this.menuOpenButtonsFrame != null) {
            this.menuOpenButtonsFrame.removeAllViews();
        }

        if (this.menuCloseFrame != null) {
            this.menuCloseFrame.setOnTouchListener(null);
            this.menuCloseFrame.setBackgroundDrawable(null);
        }

        if (framedProgressBar != null) {
            framedProgressBar.setProgressDrawable(null);
            framedProgressBar.setCurrDrawable(null);
            framedProgressBar = null;
        }

        imageLoader = null;
        imageDecoder = null;

        this._parentView = null;
        this.rootView = null;
        this.menuViewFlipper = null;
        this.menuCloseFrame = null;
        this.menuOpenFrame = null;
        this.menuOpenButtonsFrame = null;
        this.adButtonFrame = null;
        this.context = null;
        this.navigationControl = null;
        this.openMenuTimer = null;
        this.viewSwitcher = null;
        this.menuOpenButtons = null;

        System.gc();
    }

    public int getMenuState() {
        return menuState;
    }

    public void setMenuState(int menuState) {
        this.menuState = menuState;
    }

    /**
     * The with-ad list is also the one whose first item supplies the ad parameters in
     * initializeAdButtonUi; the other list is used after an ad failure.
     */
    private List<MenuItem> getActualMenuList() {
        return withAd
                ? this.navigationControl.getMenuItems()
                : this.navigationControl.getMenuItemsWithoutAd();
    }

    /**
     * Two reports per item, one for each of the enabled and the pressed image; for example 7 items
     * give 14, and an "ad" or "empty" item pays both of its reports at once.
     */
    private void initializeButtonsCounting() {
        final int rawButtonsCounting = this.getActualMenuList().size();
        this.buttonsCounting = rawButtonsCounting * 2;
        LogFactory.get().i(MenuController.class, "buttonsCounting = " + buttonsCounting);
    }

    /**
     * Inflates the flipper and wires its animations synchronously. It then loads the background
     * and sizes on the executor, and finishes layout, the ad view and the grid in a runnable
     * posted back to the main thread.
     */
    private void initializeUi() {
        this._parentView = (ViewGroup) rootView.findViewById(R.id.menuFrame);
        this.menuViewFlipper = (ViewFlipper) LayoutInflater.from(context).inflate(R.layout.menu, null);
        // The incoming child plays close_menu and the outgoing child open_menu; each listener
        // hides the ad frame while animating and checks only its own one-shot flag.
        this.menuViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.close_menu));
        this.menuViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.open_menu));

        this.menuViewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (adButtonFrame != null) {
                    adButtonFrame.setVisibility(View.GONE);
                }

                // Set by changeMenuState(CLOSE) and cleared here, so a later animation does not
                // hide the background again.
                if (needHideMenuBackground) {
                    needHideMenuBackground = false;

                    menuCloseFrame.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (adButtonFrame != null) {
                    adButtonFrame.setVisibility(View.GONE);
                }
            }
        });
        this.menuViewFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (adButtonFrame != null) {
                    adButtonFrame.setVisibility(View.GONE);
                }

                // Set by changeMenuState(OPEN): the background frame appears and fades in as the
                // menu starts to move.
                if (needShowMenuBackground) {
                    needShowMenuBackground = false;

                    menuCloseFrame.setVisibility(View.VISIBLE);
                    menuCloseFrame.startAnimation(blureShowAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (adButtonFrame != null) {
                    adButtonFrame.setVisibility(View.GONE);
                }

                // Waits 300 ms after the animation ends, then re-reads the state, since the menu
                // may have closed in between. The ad frame is shown only when the menu is open and
                // the current page is the ad page.
                handlerWrapper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adButtonFrame != null) {
                            adButtonFrame.setVisibility(View.GONE);
                        }

                        if (getMenuState() == OPEN) {
                            if (viewSwitcher.getCurrentScreen() == getAdButtonPage()) {
                                // The swipe hint starts only on this path, so only when the page
                                // shown equals the ad page index; with no ad tag that index is -1.
                                if(!menuSwipeAnimationIsShown) {
                                    handlerWrapper.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again after the 500 ms delay, and skipped
                                            // when there is a single page, since there is nothing
                                            // to swipe to.
                                            if (!menuSwipeAnimationIsShown && viewSwitcher.getChildCount() > 1) {
                                                if (adButtonFrame != null) {
                                                    adButtonFrame.setVisibility(View.GONE);
                                                }

                                                // The preference is written when the hint starts, so
                                                // later instances skip the hint even if this one
                                                // stops partway.
                                                PreferenceManager.getDefaultSharedPreferences(context)
                                                        .edit()
                                                        .putBoolean(SHARED_IS_MENU_SWIPE_SHOWN, true)
                                                        .commit();

                                                // The hint starts at page 1; onScreenSwitched then
                                                // walks the remaining pages and returns to page 0.
                                                currentSwipeAnimaedScreem = 1;
                                                viewSwitcher.doActionDownForSwipeAnimation(currentSwipeAnimaedScreem);
                                            }
                                        }
                                    }, 500L);
                                }

                                // Sizes are applied again before showing, and the frame becomes
                                // visible only while withAd holds.
                                if (adButtonFrame != null && viewSwitcher.getCurrentScreen() == getAdButtonPage()) {
                                    ((MainMenuCalculations) uiCalculations.getCalculation(R.id.menuFrame))
                                            .setupMenuAdButton(adButtonFrame, uiCalculations);
                                    ((MainMenuCalculations) uiCalculations.getCalculation(R.id.menuFrame))
                                            .setupMenuAdView(adButtonView, uiCalculations);

                                    if (withAd) {
                                        adButtonFrame.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (adButtonFrame != null) {
                                    adButtonFrame.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (adButtonFrame != null) {
                                adButtonFrame.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 300L);
            }
        });

        // The dimmed background and the open-menu frame; initializeTouchListeners, called by the
        // constructor right after this method, puts touch listeners on both.
        this.menuCloseFrame = rootView.findViewById(R.id.menuFrameBackground);
        this.menuOpenFrame = (FrameLayout) this.menuViewFlipper.findViewById(R.id.menuOpenFrame);
        String version = MirabexAppUtils.getVersionForSplash(context);
        final TextView versionTextView = (TextView) this.menuOpenFrame.findViewById(R.id.menuVersionText);
        versionTextView.setText(version);
        this.blureShowAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

        // The drawable and the size calculation are fetched on the worker thread; every view
        // change happens in the runnable posted back to the main thread.
        getExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        final Drawable drawable =
                                context.getResources().getDrawable(R.drawable.main_menu_background);

                        final MainMenuCalculations sizes =
                                (MainMenuCalculations) uiCalculations.getCalculation(R.id.menuFrame);

                        handlerWrapper.post(new Runnable() {
                            @Override
                            public void run() {
                                FrameLayout.LayoutParams params =
                                        new FrameLayout.LayoutParams(
                                                sizes.getMenuWidth(), sizes.getMenuHeight(),
                                                Gravity.BOTTOM);
                                params.leftMargin = sizes.getSidesMargin();
                                menuOpenFrame.setLayoutParams(params);
                                menuOpenFrame.setBackgroundDrawable(drawable);
                                updateParentViews();

                                // Both values must be set before insertOpenMenuButtons below,
                                // which reads them for row height and top margin.
                                menuOpenButtonsMargin = sizes.getSidesMargin();

                                menuOpenLineHeight = sizes.getItemHeight();

                                // The ad frame must exist before the grid is built:
                                // insertOpenMenuButtons stores the ad item's page number on it and
                                // skips that step when the frame is null.
                                initializeAdButtonUi();

                                insertOpenMenuButtons();

                                // Leaves the menu closed after setup, showing child 0 and hiding
                                // the background.
                                changeMenuState(CLOSE);
                            }
                        });
                    }
                });
        // Added at once, before the posted setup runs, so the ad frame added later sits after the
        // flipper in the child order.
        this._parentView.addView(this.menuViewFlipper);
    }

    /**
     * Inflates and sizes the ad frame, registers the ad listener and requests an ad. Parameters,
     * site and partner come from the first with-ad item when it is named "ad"; otherwise they stay
     * empty strings.
     */
    private void initializeAdButtonUi() {
        this.adButtonFrame =
                (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ad_button, null);

        // Added after the flipper, so it draws over the grid.
        this._parentView.addView(adButtonFrame);

        this.adButtonView = (AdMarvelView) this.adButtonFrame.findViewById(R.id.ad_button_view);
        this.adButtonView.setEnableAutoScaling(true);

        ((MainMenuCalculations) uiCalculations.getCalculation(R.id.menuFrame))
                .setupMenuAdButton(adButtonFrame, uiCalculations);

        if (testingHelper.isEnabled(TestingHelper.FEATURE_COLORIZE_ADS)) {
            adButtonFrame.setBackgroundDrawable(new ColorDrawable(testingHelper.getRandomColor()));
        }

        adButtonView.setListener(new AdMarvelView.AdMarvelViewListener() {
            @Override
            public void onRequestAd(AdMarvelView view) {
            }

            @Override
            public void onReceiveAd(AdMarvelView view) {
                // A received ad sets withAd again but does not rebuild the grid.
                withAd = true;

                ((MainMenuCalculations) uiCalculations.getCalculation(R.id.menuFrame))
                        .setupMenuAdView(view, uiCalculations);

                if (testingHelper.isEnabled(TestingHelper.FEATURE_COLORIZE_ADS)) {
                    view.setBackgroundDrawable(new ColorDrawable(testingHelper.getRandomColor()));
                }

                adButtonView.buildDrawingCache(true);
            }

            @Override
            public void onFailedToReceiveAd(AdMarvelView view, int errorCode,
                                            AdMarvelUtils.ErrorReason error) {
                // Runs off the main thread and spins until every load report of the current grid
                // is in. Rebuilding earlier would reset the count while old loads still lower it,
                // so the new grid could appear before its own images report.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (buttonsCounting != 0) {
                            Thread.yield();
                        }

                        handlerWrapper.post(new Runnable() {
                            @Override
                            public void run() {
                                // On the main thread, switches to the list without the ad,
                                // recounts its reports and rebuilds the grid.
                                withAd = false;

                                initializeButtonsCounting();
                                insertOpenMenuButtons();
                            }
                        });
                    }
                }, "CreatingMenuButtonsThread").start();
            }

            @Override
            public void onExpand() {
            }

            @Override
            public void onClose() {
            }

            // A tap on the ad records through MirabexAppUtils that an ad is being shown.
            @Override
            public void onClickAd(AdMarvelView view, String arg1) {

                smartLog.i("setShowingAd(true...");
                MirabexAppUtils.setShowingAd(true, context.getApplicationContext());
            }
        });

        String customParameters = "";
        String siteId = "";
        String partnerId = "";

        // This always reads the with-ad list, whatever withAd holds, and get(0) requires that list
        // to be non-empty.
        MenuItem menuAdItem = navigationControl.getMenuItems().get(0);

        if (menuAdItem.getName().equals("ad")) {
            customParameters = menuAdItem.getAdParameters();
            siteId = menuAdItem.getAdSiteId();
            partnerId = menuAdItem.getAdPartnerId();
        }

        // The same map is handed to the ad factory as extra parameters and passed into the ad
        // request.
        Map<String, Object> customParametersMap =
                MirabexAppUtils.createMapFromAdParameters(customParameters);

        adMarvelFactory.setAdditionalParams(customParametersMap);

        // Visible when the request goes out; from then on the animation listeners and the screen
        // switch listener hide or show it.
        this.adButtonFrame.setVisibility(View.VISIBLE);

        this.adButtonView.requestNewAd(customParametersMap, partnerId, siteId, context);
    }

    /**
     * Reads the page number that insertOpenMenuButtons tagged on the ad frame, or returns -1 when
     * no "ad" item was placed; the frame itself must exist.
     */
    private int getAdButtonPage() {
        int result = -1;

        Integer adPage = (Integer) adButtonFrame.getTag(R.id.ad_button_position);

        if (adPage != null) {
            result = adPage;
        }

        return result;
    }

    /**
     * One full-width, wrap-height, bottom-gravity params object is applied to both the flipper and
     * its parent, so the menu sits on the bottom edge.
     */
    private void updateParentViews() {
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        this.menuViewFlipper.setLayoutParams(params);

        this._parentView.setLayoutParams(params);
    }

    private void showMenuView() {
        // The button frame is attached only once every expected drawable has reported, so the grid
        // never appears half loaded. Each load posts a report, whether or not it gives a drawable.
        if (this.buttonsCounting == 0) {
            this.menuViewFlipper.setVisibility(View.VISIBLE);
            this.menuOpenFrame.addView(this.menuOpenButtonsFrame);
        }
    }

    /**
     * Pays both reports of an item that loads nothing. For example, 3 items with one "ad" start at
     * 6; the ad drops the count to 4, and the four reports of the two image items bring it to 0.
     */
    private void finishAdButtonLoading() {
        if (this.buttonsCounting > 0) {
            this.buttonsCounting -= 2;

            showMenuView();
        }
    }

    /**
     * Pays one report of an image item; both methods skip when the count is already zero, so
     * reports arriving after it hits zero change nothing.
     */
    private synchronized void finishButtonLoading() {
        if (this.buttonsCounting > 0) {
            this.buttonsCounting--;

            showMenuView();
        }
    }

    /**
     * Root view given to the constructor; menuFrame and menuFrameBackground are looked up in it.
     */
    private ViewGroup rootView;

    private void initializeTouchListeners() {
        // set background close listener
        this.menuCloseFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a release on the visible background closes the menu, and every touch on
                    // it is consumed.
                    if (menuCloseFrame.getVisibility() == View.VISIBLE) {
                        // Close menu
                        changeMenuState(CLOSE);
                    }
                }
                return true;
            }
        });

        // Close the menu when the touch is released in the band below the top part of the menu.
        this.menuOpenFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The bands are fractions of the frame's measured height. At 1000 px, a
                    // release above y 166 is left unhandled, one from 166 to 245 closes the menu,
                    // and one lower down is consumed with no effect.
                    int menuAdItemDown =
                            (int) (menuOpenFrame.getMeasuredHeight() * 0.1669);

                    int adButtonHeight =
                            (int) (menuOpenFrame.getMeasuredHeight() * 0.2452);

                    float y = event.getY();

                    if (y < menuAdItemDown) {
                        return false;
                    }

                    if (y <= adButtonHeight) {
                        changeMenuState(CLOSE);
                    }
                }

                return true;
            }
        });
    }

    /**
     * Matches a switcher touch to a button by scanning only the current page's entry in
     * menuOpenButtons.
     */
    private View getClickedView(float curXPosition, float curYPosition) {
        View clickedView = null;
        List<View> screenButtons = menuOpenButtons.get(viewSwitcher.getCurrentScreen());
        for (int i = 0; i < screenButtons.size(); i++) {
            View locButton = screenButtons.get(i);
            Rect locOutRect = new Rect();
            locButton.getHitRect(locOutRect);
            // The horizontal test uses the button's own hit rect and the vertical test uses its
            // row's rect, since the button rect is relative to the row. The bounds are strict, so
            // a touch exactly on an edge hits nothing, and if several buttons match, the last one
            // wins. The plain view of an "empty" item is no button and is never hit.
            if (locButton instanceof ImageView && curXPosition > locOutRect.left && curXPosition < locOutRect.right) {
                LinearLayout parentView = (LinearLayout) locButton.getParent();
                parentView.measure(0, 0);
                Rect parentOutProjection = new Rect();
                parentView.getHitRect(parentOutProjection);
                if ((curYPosition > parentOutProjection.top)
                        && (curYPosition < parentOutProjection.bottom)) {
                    clickedView = locButton;
                }
            }
        }

        return clickedView;
    }

    /**
     * Creates the page switcher and also stores it in the field. Single taps press, release and
     * broadcast buttons, scrolls unpress every button, and page switches drive the ad frame, the
     * swipe hint and the dots.
     */
    private TunekastViewSwitcher createViewSwitcher() {
        viewSwitcher = new TunekastViewSwitcher(context);
        viewSwitcher.setOnScreenSwitchListener(new TunekastViewSwitcher.OnScreenSwitchListener() {
            @Override
            public void onSingleTouchEvent(MotionEvent event) {
                // Any tap restarts the idle countdown.
                openMenuTimerCount = 0;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Null when the touch misses every button, including taps on filler cells
                        // and on "empty" items.
                        ImageView menuButton = (ImageView) getClickedView(event.getX(), event.getY());
                        if (menuButton != null) {
                            changeButtonState(menuButton, BUTTON_PRESSED);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ImageView menuButton = (ImageView) getClickedView(event.getX(), event.getY());
                        if (menuButton != null) {
                            AudioServiceController.playClickSound();

                            changeButtonState(menuButton, BUTTON_UNPRESSED);

                            // The ad cell's ImageView carries no MenuItem tag, so clickedButton
                            // receives null for it and sends nothing.
                            MenuItem clickedMenuItem = (MenuItem) menuButton.getTag();
                            clickedButton(clickedMenuItem);
                        }

                        break;
                    }
                }

            }

            @Override
            public void onScreenSwitched(int whichScreen) {
                // Same rule as after the open animation: withAd holds, the frame exists, this is
                // the ad page and the menu is open.
                if (withAd && adButtonFrame != null && whichScreen == getAdButtonPage() && getMenuState() == OPEN) {
                    adButtonFrame.setVisibility(View.VISIBLE);
                } else {
                    adButtonFrame.setVisibility(View.GONE);
                }

                // While the hint runs, each switch advances it one page. With 3 pages it starts at
                // 1; the switch to 1 moves it to 2, and the switch to 2 reaches 3. That schedules
                // the return to page 0 and marks the hint shown 200 ms later.
                if (!menuSwipeAnimationIsShown) {
                    currentSwipeAnimaedScreem++;
                    if (currentSwipeAnimaedScreem >= viewSwitcher.getChildCount()) {
                        handlerWrapper.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewSwitcher.doActionDownForSwipeAnimation(0);

                                if (framedProgressBar != null) {
                                    framedProgressBar.setCurrent(0);
                                }

                                menuSwipeAnimationIsShown = true;
                            }
                        }, 200);
                    } else {
                        viewSwitcher.doActionDownForSwipeAnimation(currentSwipeAnimaedScreem);

                        if (framedProgressBar != null) {
                            framedProgressBar.setCurrent(whichScreen);
                        }
                    }
                }

                // The dots follow every switch, including those the hint makes.
                if (framedProgressBar != null) {
                    framedProgressBar.setCurrent(whichScreen);
                }
            }

            // A scroll hides the ad, restarts the idle count and resets every button to its
            // enabled image, so a press begun before the scroll does not stay shown.
            @Override
            public void onScrollingEvent(MotionEvent event) {
                if (adButtonFrame != null) {
                    adButtonFrame.setVisibility(View.GONE);
                }

                openMenuTimerCount = 0;
                for (int i = 0; i < menuOpenButtons.size(); i++) {
                    List<View> pageButtons = menuOpenButtons.get(i);
                    for (int j = 0; j < pageButtons.size(); j++) {
                        if (pageButtons.get(j) instanceof ImageView) {
                            ImageView button = (ImageView) pageButtons.get(j);
                            changeButtonState(button, BUTTON_UNPRESSED);
                        }
                    }
                }
            }
        });

        return viewSwitcher;
    }

    /**
     * Rebuilds the whole grid: it detaches the old button frame, makes a new switcher and fills it
     * with pages of nine cells in rows of three. Page dots are added when there is more than one
     * page, and showMenuView attaches the new frame once the load count reaches zero.
     */
    private void insertOpenMenuButtons() {
        if (this.menuOpenButtonsFrame != null) {
            this.menuOpenFrame.removeView(this.menuOpenButtonsFrame);
        }

        this.menuOpenButtons.clear();

        this.menuOpenButtonsFrame = new FrameLayout(context);
        FrameLayout.LayoutParams linearLayoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT,
                        Gravity.TOP);
        linearLayoutParams.topMargin = menuOpenButtonsMargin;
        this.menuOpenButtonsFrame.setLayoutParams(linearLayoutParams);

        // The new switcher replaces the old one in the field, so touch and hint handling follow
        // the new grid.
        viewSwitcher = createViewSwitcher();

        // Nine items per page, rounded up; for example 20 items give 2 full pages plus a third
        // holding items 18 and 19 beside seven filler cells.
        final int menuItemsCount = getActualMenuList().size();
        final int fullListItemsCount = menuItemsCount / 9;
        int pagesCount = (menuItemsCount % 9 > 0) ? fullListItemsCount + 1 : fullListItemsCount;
        int buttonPos = 0;

        LinearLayout fullList;
        LinearLayout singleLinearLayout;

        MainMenuCalculations sizes = ((MainMenuCalculations) uiCalculations.getCalculation(R.id.menuFrame));

        for (int k = 0; k < pagesCount; k++) {
            fullList = new LinearLayout(context);
            fullList.setOrientation(LinearLayout.VERTICAL);
            int buttonsCount = buttonPos + 9;
            List<View> buttons = new ArrayList<View>();
            // Each pass builds one row of three cells, so a page holds three rows.
            for (int i = buttonPos; i < buttonsCount; i = i + 3) {
                singleLinearLayout = new LinearLayout(context);
                singleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = i; j < i + 3; j++) {
                    if (j < menuItemsCount) {
                        MenuItem menuItem = getActualMenuList().get(j);

                        // Stores the page index k of the "ad" item on the ad frame for
                        // getAdButtonPage.
                        if (menuItem.getName().equals("ad") && this.adButtonFrame != null) {
                            // noinspection ResourceType
                            this.adButtonFrame.setTag(R.id.ad_button_position, k);
                        }

                        // With false, taps go through the switcher's listener rather than a
                        // listener on each button.
                        View menuButtonView = createButton(menuItem, false);
                        buttons.add(menuButtonView);
                        // Every cell gets the same width, row height and weight 17, so any extra
                        // row space is split evenly.
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(sizes.getItemWidth(), menuOpenLineHeight, 17.0f);
                        singleLinearLayout.addView(menuButtonView, llp);

                        if (testingHelper.isEnabled(TestingHelper.FEATURE_COLORIZE_MENU)) {
                            menuButtonView.setBackgroundDrawable(
                                    new ColorDrawable(testingHelper.getRandomColor()));
                        }
                    } else {
                        // Cells past the end of the list get a plain sized frame that is neither
                        // counted nor listed, so no tap can hit it.
                        View parent = createEmptyFrame(sizes.getItemWidth(), menuOpenLineHeight);
                        singleLinearLayout.addView(parent);
                    }
                }
                fullList.addView(singleLinearLayout);
            }
            buttonPos = buttonsCount;
            VerticalViewAdapter.disableDrawingCaches(fullList);
            // Stored in page order, matching the screen index that getClickedView uses.
            menuOpenButtons.add(buttons);
            viewSwitcher.addView(fullList);
        }

        FrameLayout.LayoutParams viewSwitcherParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT);

        this.menuOpenButtonsFrame.addView(viewSwitcher, viewSwitcherParams);

        if (pagesCount > 1) {
            insertProgressBar(pagesCount);
        }
    }

    /**
     * Dot indicator sized from dimension resources, centered at the bottom of the buttons frame,
     * one dot per page; onScreenSwitched moves the current dot.
     */
    private void insertProgressBar(int pagesCount) {
        this.framedProgressBar = new FramedProgressBar(context);
        framedProgressBar
                .setProgressDrawable(context.getResources().getDrawable(R.drawable.circle_selected));
        framedProgressBar.setCurrDrawable(context.getResources().getDrawable(R.drawable.circle));
        framedProgressBar.setDrawGravity(Gravity.CENTER);
        framedProgressBar.setCount(pagesCount);
        final int dot_size =
                (int) context.getResources()
                        .getDimension(R.dimen.dot_height);
        final int dot_padding =
                (int) context.getResources()
                        .getDimension(R.dimen.dot_padding);

        framedProgressBar.setDrawXPadding(dot_padding);
        FrameLayout.LayoutParams dotsParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, dot_size,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        framedProgressBar.setLayoutParams(dotsParams);

        this.menuOpenButtonsFrame.addView(framedProgressBar, dotsParams);
    }

    /**
     * Returns the view for one grid cell and schedules its image loads; each branch pays the
     * item's two load reports, either at once or one per image.
     */
    private View createButton(final MenuItem item, final boolean useOwnTouchEvent) {
        View parent = new View(context);

        // An item named "empty" yields a plain view that loads nothing and reports both of its
        // loads at once, as the ad slot does.
        if (item.getName().equals("empty")) {
            finishAdButtonLoading();
        } else {
            final ImageView imageView =
                    (ImageView) ((LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.menu_item, null);

            // The ad cell holds its grid position but draws nothing itself.
            if (item.getName().equals("ad")) {
                imageView.setVisibility(View.INVISIBLE);
                finishAdButtonLoading();
            } else {
                // A later tap reads this MenuItem tag back to build the broadcast.
                imageView.setTag(item);
                final StateListDrawable states = new StateListDrawable();

                // Both images load on the shared worker thread. The enabled image is reported
                // first, so the button shows before its pressed image arrives.
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Cache names come from the item name, for example "Podcasts_enabled" and
                        // "Podcasts_focused", so two items with the same name share one cache
                        // folder.
                        final Drawable enabledDrawable =
                                loadSimpleTrimDrawable(
                                        context,
                                        item.getEnableUrl(),
                                        item.getName() + "_enabled",
                                        item.getEnableMd5(),
                                        imageLoader,
                                        imageDecoder);

                        if (enabledDrawable != null) {
                            states.addState(new int[]{android.R.attr.state_enabled},
                                    enabledDrawable);
                        }

                        // A failed load reports too, so the grid still appears.
                        handlerWrapper.post(new Runnable() {
                            @Override
                            public void run() {
                                if (states != null)
                                    imageView.setImageDrawable(states);

                                finishButtonLoading();
                            }
                        });

                        final Drawable focusDrawable =
                                loadSimpleTrimDrawable(
                                        context,
                                        item.getFocusUrl(),
                                        item.getName() + "_focused",
                                        item.getFocusMd5(),
                                        imageLoader,
                                        imageDecoder);

                        // The drawable is shown by now, so its pressed state is added on the
                        // main thread.
                        handlerWrapper.post(new Runnable() {
                            @Override
                            public void run() {
                                if (focusDrawable != null) {
                                    states.addState(new int[]{android.R.attr.state_pressed}, focusDrawable);
                                }

                                finishButtonLoading();
                            }
                        });
                    }
                });
                // Never true from insertOpenMenuButtons, which passes false.
                if (useOwnTouchEvent)
                    this.createOnTouchListener(item, imageView);
            }
            parent = imageView;
        }

        return parent;
    }

    /**
     * Sets the drawable's state to pressed or enabled. A StateListDrawable picks the first entry
     * whose spec matches, and the enabled entry, added first, fails against {pressed}, so a press
     * shows the pressed image.
     */
    private void changeButtonState(ImageView clickedImage, int buttonState) {
        if (buttonState == BUTTON_PRESSED) {
            Drawable background = clickedImage.getDrawable();
            if (background != null)
                background.setState(new int[]{android.R.attr.state_pressed});
        } else if (buttonState == BUTTON_UNPRESSED) {
            Drawable background = clickedImage.getDrawable();
            if (background != null)
                background.setState(new int[]{android.R.attr.state_enabled});
        }
    }

    /**
     * Ignores a null item; otherwise it broadcasts the item's name with its next screen URL, title
     * and view type as extras.
     */
    private void clickedButton(MenuItem buttonName) {
        if (buttonName != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_MENU_ITEM_CLICKED);
            intent.putExtra(EXTRAS_MENU_ITEM, buttonName.getName());
            intent.putExtra("nxt_scrn_url", buttonName.getNextScreenUrl());

            intent.putExtra("nxt_scrn_title", buttonName.getNextScreenTitle());
            intent.putExtra("view_type", buttonName.getViewType());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Listener for a single button, used only when createButton is asked for one; unlike the
     * switcher path, it plays the click on press rather than on release.
     */
    private void createOnTouchListener(final MenuItem menuItem, View buttonView) {
        buttonView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView imageView = (ImageView) v;

                MenuItem clickedMenuItem = (MenuItem) imageView.getTag();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AudioServiceController.playClickSound();

                    changeButtonState(imageView, BUTTON_PRESSED);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    changeButtonState(imageView, BUTTON_UNPRESSED);

                    clickedButton(clickedMenuItem);
                }

                return true;
            }
        });
    }

    /**
     * Filler cell for empty grid positions, sized like a button.
     */
    private View createEmptyFrame(int width, int height) {
        FrameLayout parent = new FrameLayout(context);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);

        parent.setLayoutParams(llp);

        return parent;
    }

    /**
     * Any state other than OPEN or CLOSE is left unchanged.
     */
    public void optionsButtonIsPressed() {
        // Toggles between OPEN and CLOSE.
        switch (getMenuState()) {
            case OPEN: // was open and pressed to close
            {
                changeMenuState(CLOSE);
                return;
            }
            case CLOSE: // was closed and pressed to open
            {
                changeMenuState(OPEN);
                return;
            }
        }
    }

    /**
     * Resets the idle count, stores the state and flips the flipper. On open, the out-animation
     * start listener shows the background frame; on close, it is hidden at once.
     */
    public void changeMenuState(int newMenuState) {
        openMenuTimerCount = 0;

        this.setMenuState(newMenuState);

        switch (newMenuState) {
            case OPEN: {
                this.needShowMenuBackground = true;
                this.needHideMenuBackground = false;
                // Shows child 3 of the inflated menu layout when open and child 0 when closed.
                this.menuViewFlipper.setDisplayedChild(3);

                return;
            }
            case CLOSE: {
                this.needHideMenuBackground = true;
                // Hidden here at once; the in-animation listener also hides it through the flag.
                this.menuCloseFrame.setVisibility(View.GONE);
                this.needShowMenuBackground = false;
                this.menuViewFlipper.setDisplayedChild(0);

                return;
            }
        }
    }

    /**
     * Ticks every second on a Timer thread, and the count climbs by 1000 per tick, reaching 10000
     * after ten ticks. The eleventh tick closes an open menu and resets, so an untouched open menu
     * closes about ten seconds after the last reset.
     */
    private void startOpenMenuTimer() {
        if (this.openMenuTimer != null) {
            this.openMenuTimer.cancel();
        }

        this.openMenuTimer = new Timer("OpenMenuTimer");
        this.openMenuTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The exact comparison works because the count only moves up from 0 in steps of
                // 1000.
                if (openMenuTimerCount == 10000) {
                    if (getMenuState() == OPEN) {
                        handlerWrapper.post(new Runnable() {
                            @Override
                            public void run() {
                                // The close runs on the main thread; the null check skips it once
                                // dispose has cleared the flipper.
                                if (menuViewFlipper != null)
                                    changeMenuState(CLOSE);
                            }
                        });
                    }

                    // Reset even when the menu is already closed.
                    openMenuTimerCount = 0;
                } else {
                    openMenuTimerCount += 1000;
                }
            }
        }, 0, 1000); // every 1000 ms after 0 ms
    }

    private void cancelOpenMenuTimer() {
        if (this.openMenuTimer != null) {
            this.openMenuTimer.cancel();
            this.openMenuTimer = null;
        }
    }

    /**
     * Lazily creates the single shared pool; it is static, so it outlives every instance.
     */
    private static Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        }

        return executor;
    }

    /**
     * Folder cachedDrawables under the app's files directory, created when missing; each logical
     * name gets a subfolder in it.
     */
    public static File getCacheDir(Context context) {
        File res =
                new File(context.getFilesDir(),
                        "cachedDrawables");
        res.mkdirs();

        return res;
    }

    /**
     * Same cache scheme as loadSimpleTrimDrawable, but it builds a
     * SimpleHorizontalCompressionDrawable. Both share the preference file and folder root, so a
     * logical name names one cache entry whichever loader wrote it.
     */
    public static SimpleHorizontalCompressionDrawable loadSimpleHorizontalCompressionDrawable(
            Context context, String url, String logicalName, String md5, ImageLoader imageLoader,
            ImageDecoder imageDecoder) {
        SimpleHorizontalCompressionDrawable result = null;

        SharedPreferences sharedPreferences =
                context.getSharedPreferences("cachedDrawablesMD5", Context.MODE_PRIVATE);
        File drawableFolder = new File(getCacheDir(context), logicalName);
        drawableFolder.mkdirs();

        // The record falls back to "<nomd5>" when absent, so a missing record does not match an
        // ordinary md5 and forces a fresh load.
        String theirMd5 = sharedPreferences.getString(logicalName, "<nomd5>");
        if (StringUtils.equals(theirMd5, md5)) {
            result = SimpleHorizontalCompressionDrawable.load(context.getResources(), drawableFolder);
        }

        if (result == null) {
            // Also reached when the md5 matched but loading from the folder returned null.
            ImageLoader.ImageLoaderResult imageLoaderResult = imageLoader.loadImage(url, logicalName, md5, true);
            if (imageLoaderResult != null) {
                Bitmap map = imageDecoder.decode(imageLoaderResult.getRawImage(), false, false, GRAPHICS_FORMAT);
                if (map != null) {
                    result =
                            SimpleHorizontalCompressionDrawable.build(map, context.getResources(),
                                    GRAPHICS_FORMAT);

                    // The drawable is already built from the bitmap, so the bitmap is recycled
                    // before saving.
                    map.recycle();
                    System.gc();

                    // The md5 is recorded only after save returns, so a record follows a completed
                    // save call.
                    result.save(drawableFolder);
                    sharedPreferences.edit().putString(logicalName, md5).commit();
                }
            }
        }

        return result;
    }

    /**
     * Returns the drawable for url. When the md5 recorded for logicalName equals md5, it reads
     * from filesDir/cachedDrawables/logicalName; otherwise it loads, decodes, saves there and
     * records md5. It returns null when the loader or the decoder gives nothing, and because it
     * blocks on disk and loader work, createButton calls it from the worker thread.
     */
    public static SimpleTrimDrawable loadSimpleTrimDrawable(Context context, String url,
                                                            String logicalName, String md5,
                                                            ImageLoader imageLoader,
                                                            ImageDecoder imageDecoder) {
        SimpleTrimDrawable result = null;

        SharedPreferences sharedPreferences =
                context.getSharedPreferences("cachedDrawablesMD5", Context.MODE_PRIVATE);
        File drawableFolder = new File(getCacheDir(context), logicalName);
        drawableFolder.mkdirs();

        String theirMd5 = sharedPreferences.getString(logicalName, "<nomd5>");
        if (StringUtils.equals(theirMd5, md5)) {
            result = SimpleTrimDrawable.load(context.getResources(), drawableFolder);
        }

        if (result == null) {
            ImageLoader.ImageLoaderResult imageLoaderResult = imageLoader.loadImage(url, logicalName, md5, true);
            if (imageLoaderResult != null) {
                Bitmap map = imageDecoder.decode(imageLoaderResult.getRawImage(), false, false, GRAPHICS_FORMAT);
                if (map != null) {
                    result = SimpleTrimDrawable.build(context.getResources(), map, GRAPHICS_FORMAT);

                    map.recycle();
                    System.gc();

                    result.save(drawableFolder);
                    sharedPreferences.edit().putString(logicalName, md5).commit();
                }
            }
        }

        return result;
    }

    /**
     * Reports the ClosableEntity state, which is true from the first step of dispose on.
     */
    @Override
    public boolean isClosed() {
        return this.isClosed;
    }

}
