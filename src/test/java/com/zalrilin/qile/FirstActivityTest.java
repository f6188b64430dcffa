/*
 * Checks the first screen the app launches. It must go full screen without a title, hold one
 * content view, start GameActivity once and finish. It must also treat the app-store
 * authentication result so that success starts GameActivity a second time and failure starts
 * nothing more. GameRun.launchFirst resets the shared statics, and the second test resets again
 * between its failing and passing runs.
 */
package com.zalrilin.qile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.qqdownloader.pay.api.IQQDownloaderApi;
import com.zalrilin.qile.activity.GameActivity;
import com.zalrilin.qile.sdk.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
	@Test
	public void launchShowsFirstScreenFullScreenThenStartsGameOnce() throws Exception {
		FirstActivity first = GameRun.launchFirst().get();
		assertTrue(first.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((first.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(1, ((ViewGroup) first.findViewById(android.R.id.content)).getChildCount());
		Intent intent = shadowOf(first).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(first.isFinishing());
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();

		// A second launch while the game is running must finish at once without starting anything.
		FirstActivity second = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertTrue(second.isFinishing());
		assertNull(shadowOf(second).getNextStartedActivity());

		// Once the game activity has finished and been destroyed, a new launch must start
		// GameActivity again.
		game.get().finish();
		game.pause().stop().destroy();
		FirstActivity relaunched = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertEquals("the game left, a relaunch enters it again", GameActivity.class.getName(),
				shadowOf(relaunched).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void appStoreAuthEntersGameOnlyOnSuccess() throws Exception {
		ShadowActivity failed = shadowOf(GameRun.launchFirst().get());
		// Idling the main looper lets the authentication result run. reset leaves authentication
		// failing, so failure is expected here.
		GameRun.idle();
		assertTrue(GameRun.logged("YYB SDK Auth", "鉴权失败"));
		// The first started intent is the launch's own GameActivity start; failure must add no
		// second one.
		assertTrue(failed.getNextStartedActivity() != null);
		assertNull("failure enters nothing more", failed.getNextStartedActivity());

		GameRun.reset();
		IQQDownloaderApi.setAuthPasses(true);
		ShadowActivity passed = shadowOf(Robolectric.buildActivity(FirstActivity.class).setup().get());
		GameRun.idle();
		assertTrue(GameRun.logged("YYB SDK Auth", "鉴权成功"));
		// With authentication passing, both the launch's start and the one made on success target
		// GameActivity.
		assertEquals(GameActivity.class.getName(), passed.getNextStartedActivity().getComponent().getClassName());
		assertEquals("success enters the game", GameActivity.class.getName(),
				passed.getNextStartedActivity().getComponent().getClassName());
	}
}
