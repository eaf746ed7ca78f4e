package com.GLSurface;

import android.app.Activity;
import android.content.Context;

/**
 * The game's GL view. Its GLThread renders through the engine and hands it keys and touches.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {
	private GLThread mGLThread;

	public GLSurfaceView(Context context, Activity activity) {
		super(context);
		mGLThread = new GLThread();
	}

	public void setRenderRequirementsAndRun() {
		setRenderer(mGLThread);
	}

	public GLThread getGLThread() {
		return mGLThread;
	}

	public int getSurfaceWidth() {
		return mGLThread.getWidth();
	}

	public int getSurfaceHeight() {
		return mGLThread.getHeight();
	}
}
