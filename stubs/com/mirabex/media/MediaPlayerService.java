// Stand-in for com.mirabex.media.MediaPlayerService, the maker's media library (a private library, not
// served), which also decoded the radio stream. A small working replacement on android.media.MediaPlayer:
// it plays one URL at a time (the stream or a file) under the caller's play context and reports buffering,
// buffer percent, start, pause, resume and stop (with a stop context and the position) to its listener.
package com.mirabex.media;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class MediaPlayerService implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    /** Bundle key of the buffer percent (int) in the buffering broadcasts. */
    public static final String BUFFER_PERCENT = "BUFFER_PERCENT";

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_PAUSED = 3;

    /** Stop contexts: by the user (or the app), at the end, interrupted, after an error. */
    public static final int STOP_USER = 0;
    public static final int STOP_END = 1;
    public static final int STOP_INTERRUPTED = 2;
    public static final int STOP_ERROR = 3;

    /** Gets every event with the play context the item was played under (on the main thread). */
    public interface Listener {
        void onBuffering(int context);

        void onBufferingPercent(int context, int percent);

        void onStart(int context);

        void onPause(int context, int position);

        void onResume(int context);

        void onStop(int context, int stopContext, int position);
    }

    private final Listener listener;
    private MediaPlayer player;
    private boolean prepared;
    private int state = STATE_IDLE;
    private int context = -1;
    private String url;
    private int startPosition;

    public MediaPlayerService(Listener listener) {
        this.listener = listener;
    }

    /**
     * Plays url from startPosition (ms) under the given play context. Whatever was loaded is dropped
     * without a report: stop it first to have its stop reported.
     */
    public void play(String url, int context, int startPosition) {
        release();
        this.url = url;
        this.context = context;
        this.startPosition = startPosition;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        state = STATE_BUFFERING;
        listener.onBuffering(context);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // A URL that can't be opened is reported as an error stop, as a failed prepare is.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            player.pause();
            state = STATE_PAUSED;
            listener.onPause(context, getPosition());
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            player.start();
            state = STATE_PLAYING;
            listener.onResume(context);
        }
    }

    /** Stops what is loaded and reports it with the stop context; does nothing when idle. */
    public void stop(int stopContext) {
        if (player != null) {
            finish(stopContext);
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    /** Drops what is loaded without a report. */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        state = STATE_IDLE;
    }

    /** Position in ms; while it is still preparing, the position it will start from. */
    public int getPosition() {
        if (player == null) {
            return 0;
        }
        return prepared ? player.getCurrentPosition() : startPosition;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /** One of the STATE_ values. */
    public int getState() {
        return state;
    }

    /** The play context of the last item played (-1 before any). */
    public int getContext() {
        return context;
    }

    /** The URL of the last item played. */
    public String getUrl() {
        return url;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        mp.start();
        state = STATE_PLAYING;
        listener.onStart(context);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish(STOP_END);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        finish(STOP_ERROR);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && state == STATE_PLAYING) {
            state = STATE_BUFFERING;
            listener.onBuffering(context);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && prepared && state == STATE_BUFFERING) {
            state = STATE_PLAYING;
            listener.onStart(context);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        listener.onBufferingPercent(context, percent);
    }

    private void finish(int stopContext) {
        int position = getPosition();
        release();
        listener.onStop(context, stopContext, position);
    }
}
