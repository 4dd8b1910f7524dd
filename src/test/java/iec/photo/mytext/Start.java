package iec.photo.mytext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import iec.testing.TestSupport;

/** The start: the store's server replacement on 127.0.0.1, MainActivity under Robolectric, a picture of the screen in target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() {
		TestSupport.freshInstall();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.waitFor("the photo picker", 10000, () -> activity.selectPhoto != null);
		System.out.println("Screen: " + TestSupport.shot(activity, "start").getAbsolutePath());
	}
}
