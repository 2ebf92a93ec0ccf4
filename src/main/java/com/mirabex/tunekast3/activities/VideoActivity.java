/*
 * All the work happens in onCreate: it finds the VideoView, attaches the optional completion
 * listener, then gives the view the parsed URI and starts it.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.mirabex.tunekast3.R;

/**
 * Plays the video of the "uri" extra; with "finish_on_completion" it closes when the video ends.
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		// Without the flag no listener is set, and the screen stays open after the video ends.
		if (getIntent().getBooleanExtra("finish_on_completion", false)) {
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
		}
		// Uri.parse throws on a null string, so the uri extra must be present.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("uri")));
		videoView.start();
	}
}
