package com.GLSurface;

import android.opengl.GLSurfaceView.Renderer;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the native engine: it starts it with the surface, tells it the surface size, renders a
 * frame each time it is asked, and hands it the player's keys and touches.
 */
public class GLThread implements Renderer {
	private int mWidth = 0;
	private int mHeight = 0;

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		nativeResize(width, height);
	}

	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	public void importKeysDown(int key) {
		nativeKey(true, key);
	}

	public void importKeysUp(int key) {
		nativeKey(false, key);
	}

	public void importTouchDown(int x, int y) {
		nativeTouch(MotionEvent.ACTION_DOWN, x, y);
	}

	public void importTouchUp(int x, int y) {
		nativeTouch(MotionEvent.ACTION_UP, x, y);
	}

	public void importTouchMove(int x, int y) {
		nativeTouch(MotionEvent.ACTION_MOVE, x, y);
	}

	private native static void nativeInit();
	private native static void nativeResize(int width, int height);
	private native static void nativeRender();
	private native static void nativeKey(boolean down, int key);
	private native static void nativeTouch(int action, int x, int y);
}
