package com.mirabex.tunekast3;

import android.widget.ImageView;

import com.mirabex.tunekast3.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTestBase {

	@Test
	public void startsToTheLauncher() {
		MainActivity main = launch();
		System.out.println(texts(main.getWindow().getDecorView()));
		assertNotNull(((ImageView) main.findViewById(R.id.station_image_view)).getDrawable());
	}
}
