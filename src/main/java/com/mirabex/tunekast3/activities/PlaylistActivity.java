package com.mirabex.tunekast3.activities;

import android.app.Activity;

/**
 * The playlist screen is not in this code; only its name is used, as a log tag.
 */
public class PlaylistActivity extends Activity {
}
