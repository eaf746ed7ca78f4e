/*
 * A full-screen landscape activity that hosts an OpenGL surface view and forwards hardware keys
 * and touches to the view's render thread. onCreate builds and starts the view, then adds it to
 * the MAIN_box layout so that it fills its parent. onResume and onPause pass straight through to
 * the view. Keys are folded into letter codes, with each arrow key sharing a code with one of W,
 * A, S and D, and sent to the thread as key-down or key-up events. Touches are shifted from
 * display coordinates to surface coordinates first, using a display size read on the first touch
 * and then cached.
 */
package com.FenraDex.MainView;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.GLSurface.GLSurfaceView;
import com.FenraDex.R;

public class MainActivity extends Activity {
	private GLSurfaceView mView;
	/**
	 * Cached display size. A value of 0 means it has not been read yet, and onTouchEvent fills
	 * both fields on the first touch.
	 */
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The window flags and the no-title feature are set before setContentView at the end of
		// onCreate, because window features must be requested before any content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// The view is built and started before the layout is inflated, and it is attached to
		// MAIN_box only afterwards.
		mView = new GLSurfaceView(this,this);
		mView.setRenderRequirementsAndRun();

		setContentView(R.layout.main);
		
		RelativeLayout Box = (RelativeLayout)findViewById(R.id.MAIN_box);
    	
    	RelativeLayout.LayoutParams main = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	Box.addView(mView, main);
        
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mView.onPause();
	}
	
	 @Override    
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		  // A value of 0 means "no mapped key". It is still sent to importKeysDown, so unmapped
		  // keys such as DPAD_CENTER reach the engine as 0.
		  int key = 0;   
	    
		 // keys are passed on as upper-case letter codes, back as -1
		 switch (keyCode) {   
	     case KeyEvent.KEYCODE_DPAD_CENTER:   
	         break;   
	     case KeyEvent.KEYCODE_DPAD_LEFT:   
	     case KeyEvent.KEYCODE_A:
	    	 key = 'A';
	         break;   
	     case KeyEvent.KEYCODE_DPAD_RIGHT:   
	     case KeyEvent.KEYCODE_D:
	    	 key = 'D';
	         break;   
	     case KeyEvent.KEYCODE_DPAD_UP:   
	     case KeyEvent.KEYCODE_W:
	    	 key = 'W';
	         break; 
	     case KeyEvent.KEYCODE_DPAD_DOWN:   
	     case KeyEvent.KEYCODE_S:
	    	 key = 'S';
	         break;   
	     case KeyEvent.KEYCODE_Y:
	    	 key = 'Y';
	         break;   
	     case KeyEvent.KEYCODE_BACK:
	    	 key = -1;
	         break;   
	     default:
	         break;   
	     }   
	    mView.getGLThread().importKeysDown(key);
	    
	 	// Back is reported as handled, so the system does not close the activity and the engine
	 	// gets -1 instead. Every other key also goes to the default handler.
	 	return (KeyEvent.KEYCODE_BACK == keyCode) ? true : super.onKeyDown(keyCode, event);   
	    }   
	    
	    @Override   
	    public boolean onKeyUp(int keyCode, KeyEvent event) { 
	 	 // onKeyUp has no case for Y or Back, so releasing either of them sends 0 to importKeysUp.
	 	 int key = 0;   
	     
		 switch (keyCode) {   
	     case KeyEvent.KEYCODE_DPAD_CENTER:   
	         break;   
	     case KeyEvent.KEYCODE_DPAD_LEFT:   
	     case KeyEvent.KEYCODE_A:
	    	 key = 'A';
	         break;   
	     case KeyEvent.KEYCODE_DPAD_RIGHT:   
	     case KeyEvent.KEYCODE_D:
	    	 key = 'D';
	         break;   
	     case KeyEvent.KEYCODE_DPAD_UP:   
	     case KeyEvent.KEYCODE_W:
	    	 key = 'W';
	         break;   
	     case KeyEvent.KEYCODE_DPAD_DOWN:   
	     case KeyEvent.KEYCODE_S:
	    	 key = 'S';
	         break; 
	     default:
	         break;   
	     }   
		 
		 mView.getGLThread().importKeysUp(key);
		 
	 	 return super.onKeyUp(keyCode, event);   
	    }   
	  
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			
			int nWidth = mView.getSurfaceWidth();
			int nHeight = mView.getSurfaceHeight();
			boolean bOutOfRangeX = false;
			boolean bOutOfRangeY = false;
			// The display size is read lazily here, so later touches reuse the cached values.
			if (0 == mDisplayWidth || 0 == mDisplayHeight)
			{
				Display display = getWindowManager().getDefaultDisplay();
				mDisplayWidth = display.getWidth();
				mDisplayHeight = display.getHeight();
			}
			
			// the surface is centred on the display; map touches into surface coordinates, and a
			// touch outside it reaches the engine only as the finger's lift
			if (nWidth != mDisplayWidth)
			{
				// Example: a display 800 wide with a surface 640 wide gives nDif = 80. A touch at
				// x=100 lies inside and maps to 20. A touch at x=750 is out of range and maps to
				// 670. A touch at exactly x=80 also counts as outside.
				int nDif = (mDisplayWidth - nWidth)/2;
				if (x <= nDif || x >= (nDif+nWidth))
					bOutOfRangeX = true;
				x = x-nDif;
			}
			
			if (nHeight != mDisplayHeight)
			{
				int nDif = (mDisplayHeight - nHeight)/2;
				if (y <= nDif || y >= (nDif+nHeight))
					bOutOfRangeY = true;
				y = y-nDif;
			}
			
			// Because && binds tighter than ||, an up event passes this test even when it falls
			// outside the surface. Its coordinates can then be negative or larger than the
			// surface.
			if (!bOutOfRangeX && !bOutOfRangeY || MotionEvent.ACTION_UP == event.getAction())
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mView.getGLThread().importTouchDown(x,y);
					break;
				case MotionEvent.ACTION_UP:
					mView.getGLThread().importTouchUp(x,y);
				
					break;
				case MotionEvent.ACTION_MOVE:
					mView.getGLThread().importTouchMove(x,y);
					
					break;
				}
			}
			
			// Every touch is reported as handled, including those dropped by the range check.
			return true;
		
		}

	 
}
