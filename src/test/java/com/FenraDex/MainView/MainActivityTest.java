/*
 * Checks that MainActivity hosts the engine in a landscape, full-screen GLSurfaceView and passes
 * the renderer's callbacks, key presses and touches to the native stub, whose record lists each
 * call in order. The renderer's thread is driven by hand with null GL arguments, so the recorded
 * resize is whatever size the test passes. Touch coordinates are recorded relative to a 400x240
 * surface centred in the 800x480 screen. The second test shows which touches outside that surface
 * are dropped.
 */
package com.FenraDex.MainView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.FenraDex.AppTesting;
import com.FenraDex.R;
import com.GLSurface.GLSurfaceView;
import com.GLSurface.GLThread;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.NativeLibrary;

/** The game view, its renderer and the player's keys and touches. */
public class MainActivityTest extends AppTesting {
	/**
	 * Builds a down or up event for the key code, hands it to the matching handler and returns
	 * whether the screen consumed it.
	 */
	private static boolean key(MainActivity screen, boolean down, int code) {
		KeyEvent event = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
		return down ? screen.onKeyDown(code, event) : screen.onKeyUp(code, event);
	}

	private static void touch(MainActivity screen, int action, int x, int y) {
		// The arguments are downTime, eventTime, action, x, y and metaState, with both times 0.
		screen.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void theEngineRendersInAFullScreenViewAndGetsKeysAndTouches() {
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity screen = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		RelativeLayout box = (RelativeLayout) screen.findViewById(R.id.MAIN_box);
		GLThread renderer = ((GLSurfaceView) box.getChildAt(0)).getGLThread();
		// Null GL arguments are passed because only the recorded calls are checked, not any
		// drawing.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 400, 240);
		renderer.onDrawFrame(null);

		key(screen, true, KeyEvent.KEYCODE_DPAD_LEFT);
		key(screen, true, KeyEvent.KEYCODE_W);
		key(screen, true, KeyEvent.KEYCODE_Y);
		// Back is consumed and reaches the engine as keyDown -1, as the expected record shows.
		assertTrue(key(screen, true, KeyEvent.KEYCODE_BACK));
		key(screen, false, KeyEvent.KEYCODE_D);
		touch(screen, MotionEvent.ACTION_DOWN, 300, 200);
		touch(screen, MotionEvent.ACTION_MOVE, 310, 210);
		touch(screen, MotionEvent.ACTION_UP, 310, 210);
		controller.pause().resume();
		// The surface starts at 200,120, so a touch at 300,200 is recorded as 100,80. Actions
		// appear as the MotionEvent numbers 0 down, 2 move and 1 up, and pause and resume add no
		// entry.
		assertEquals(Arrays.asList("init", "resize 400x240", "frame", "keyDown 65", "keyDown 87", "keyDown 89",
				"keyDown -1", "keyUp 68", "touch 0 100,80", "touch 2 110,90", "touch 1 110,90"),
				NativeLibrary.engineRecord());
	}

	@Test
	public void touchesOutsideTheCentredSurfaceAreDroppedButTheLiftIsHandedOn() {
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		MainActivity screen = start(MainActivity.class);
		RelativeLayout box = (RelativeLayout) screen.findViewById(R.id.MAIN_box);
		((GLSurfaceView) box.getChildAt(0)).getGLThread().onSurfaceChanged(null, 400, 240);
		touch(screen, MotionEvent.ACTION_DOWN, 100, 200);
		touch(screen, MotionEvent.ACTION_DOWN, 300, 50);
		touch(screen, MotionEvent.ACTION_DOWN, 200, 200);
		touch(screen, MotionEvent.ACTION_DOWN, 300, 360);
		touch(screen, MotionEvent.ACTION_DOWN, 599, 359);
		touch(screen, MotionEvent.ACTION_MOVE, 650, 400);
		touch(screen, MotionEvent.ACTION_UP, 650, 400);
		// The first four downs are dropped, including 200,200, which maps to 0,80 on the surface's
		// left edge. 599,359 is kept as 399,239. The move to 650,400 is dropped, but the lift
		// there is still handed on as 450,280.
		assertEquals(Arrays.asList("resize 400x240", "touch 0 399,239", "touch 1 450,280"), NativeLibrary.engineRecord());
	}
}
