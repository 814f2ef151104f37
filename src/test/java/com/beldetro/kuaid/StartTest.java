/*
 * Runs the launcher in Robolectric until it finishes, checks that it stored the server address and
 * a dispatch answer naming the backend's first priced city in shared preferences, then follows it
 * to the home screen and checks that the ad gallery holds the backend's ad picture URLs in the
 * same order.
 */
package com.beldetro.kuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Gallery;

import com.beldetro.kuaid.ui.activity.MainActivity;
import com.beldetro.kuaid.ui.activity.SplashActivity;
import com.beldetro.kuaid.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The start: launcher, dispatch answer stored, home screen of a tourist with the served ads. */
public class StartTest extends AppTest {

	@Test
	public void launcherStoresDispatchAnswerAndOpensHomeWithAds() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The preference checks below run only once the launcher is finishing.
		await("dispatch answer", new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		assertEquals("localhost:8080", SharedPreferencesUtils.getParam(splash, "beldatec_app_ip", ""));
		String answer = SharedPreferencesUtils.getParam(splash, "beldatec_serivce_adcode", "").toString();
		assertTrue(answer.contains("areaPriceList"));
		assertTrue(answer.contains(backend.store.areaPrices.get(0).cityName));

		final MainActivity main = next(splash, MainActivity.class);
		final Gallery gallery = (Gallery) main.findViewById(R.id.adsbanner_poster).findViewById(R.id.poster_gallery);
		// The gallery fills after start-up; its first item turns non-null once the ads have
		// arrived.
		await("ads", new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getAdapter().getItem(0) != null;
			}
		});
		// Item i must equal ad i, so the gallery keeps the backend's order.
		for (int i = 0; i < backend.store.ads.size(); i++) {
			assertEquals(backend.store.ads.get(i).picUrl, gallery.getAdapter().getItem(i));
		}
		System.out.println("launcher shows: " + screen(splash));
		System.out.println("home screen shows: " + screen(main));
	}
}
