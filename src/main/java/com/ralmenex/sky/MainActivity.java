/*
 * Shows the sky renderer full-screen in a GLSurfaceView and lays other views over it. A
 * set-wallpaper button is added when this package's live wallpaper is not active, a debug bar with
 * an fps readout and a render-mode toggle is added when Constants.isDebug is set, and an ad banner
 * is always added. Touches are copied and handed to GLRender on the GL thread. In when-dirty mode,
 * requestRenderer re-posts itself through mHandler until renderPause, set in onPause and onStop,
 * ends the chain and onResume restarts it.
 */
package com.ralmenex.sky;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MainActivity extends Activity {
	private GLSurfaceView glSurfaceView;
	GLRender render;
	/**
	 * When true, requestRenderer draws nothing and posts no next frame, so the when-dirty chain
	 * ends.
	 */
	private boolean renderPause = false;
	/**
	 * Target frame rate for when-dirty mode: 1000 / 30 is 33 ms in integer division, about 30.3
	 * frames per second.
	 */
	private int fps = 30;
	private AdView adView;
	private TextView fpsText;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private final Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			requestRenderer();
		}
	};

	/**
	 * Created with the activity on the main thread, so its messages and the delayed frame posts
	 * run there and may touch views; it writes the number carried in msg.what into fpsText.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			fpsText.setText(String.valueOf(msg.what));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		glSurfaceView = new GLSurfaceView(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			glSurfaceView.setPreserveEGLContextOnPause(true);
		}
		glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		// GLSurfaceView needs the client version set before setRenderer, and setRenderMode only
		// after it.
		glSurfaceView.setEGLContextClientVersion(2);
		glSurfaceView.setZOrderOnTop(false);
		render = new GLRender(this);
		glSurfaceView.setRenderer(render);

		glSurfaceView.setRenderMode(renderMode);
		setContentView(glSurfaceView);

		WallpaperInfo wi = WallpaperManager.getInstance(this).getWallpaperInfo();

		// getWallpaperInfo is null when no live wallpaper is set, so the button appears then and
		// also when another package's live wallpaper is active.
		if (wi == null || !wi.getPackageName().equals(getPackageName())) {
			createSetAsWallpaperButton();
		}
		if (Constants.isDebug) {
			createDebugBar();
			// createDebugBar has just made fpsText, so the view exists before the renderer is
			// given the handler that writes to it.
			render.enableShowingFps(mHandler);
		}
		addAds();
	}

	private void addAds() {
		// The stored id is the one MainApp downloads; until a download has been stored,
		// Constants.admobDefaultKey is used.
		String admobKey = getSharedPreferences(Constants.settingsSharedPreferenceName, MODE_PRIVATE)
				.getString(getString(R.string.admob_key_key), Constants.admobDefaultKey);
		adView = new AdView(this, AdSize.SMART_BANNER, admobKey);
		addContentView(adView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		AdRequest request = new AdRequest();
		request.addTestDevice("YOUR_TEST_DEVICE_ID");
		adView.loadAd(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
		// The renderer's GL resources belong to the GL thread's context, so release runs as a
		// queued event on that thread.
		glSurfaceView.queueEvent(new Runnable() {

			@Override
			public void run() {
				render.release();
			}
		});
	}

	private void createSetAsWallpaperButton() {
		Button button = new Button(this);
		button.setText(R.string.set_wallpaper);
		button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// From Jelly Bean on, the intent opens this app's Wallpaper service directly;
				// older versions only have the general live-wallpaper chooser.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
					intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(MainActivity.this, Wallpaper.class));
				} else {
					intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				}
				startActivity(intent);
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.addView(button);
		// The layout fills the screen and bottom gravity pins the button to the lower edge.
		layout.setGravity(Gravity.BOTTOM);
		addContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void createDebugBar() {
		fpsText = new TextView(this);
		fpsText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		fpsText.setTextSize(30);

		Button button = new Button(this);
		// The label names the mode a click switches to, not the current one.
		button.setText(renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY ? "SET WHEN DIRTY" : "SET CONTINUOUSLY");
		button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		button.setGravity(Gravity.RIGHT);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				renderMode = renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY ? GLSurfaceView.RENDERMODE_WHEN_DIRTY : GLSurfaceView.RENDERMODE_CONTINUOUSLY;
				glSurfaceView.setRenderMode(renderMode);
				((Button) v).setText(renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY ? "SET WHEN DIRTY" : "SET CONTINUOUSLY");
				// Switching to when-dirty starts the self-posting chain; switching back removes
				// the pending post, since GLSurfaceView then draws on its own.
				if (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
					requestRenderer();
				} else {
					mHandler.removeCallbacks(mRunnable);
				}
			}
		});

		LinearLayout layout = new LinearLayout(this);

		layout.addView(fpsText);
		layout.addView(button);

		layout.setGravity(Gravity.TOP);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		addContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onPause() {
		super.onPause();

		// renderPause does not remove the pending post: that post still fires once, finds the flag
		// set, and posts nothing more.
		glSurfaceView.onPause();
		renderPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		glSurfaceView.onResume();
		renderPause = false;
		// Only when-dirty mode needs the chain restarted; in continuous mode GLSurfaceView resumes
		// drawing by itself.
		if (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
			requestRenderer();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		renderPause = true;
	}

	// Renders one frame and schedules the next one at the target frame rate.
	private void requestRenderer() {
		// Removing first keeps calls from onResume and the toggle from starting a second chain
		// beside the running one.
		mHandler.removeCallbacks(mRunnable);
		if (!renderPause) {
			mHandler.postDelayed(mRunnable, 1000 / fps);
			glSurfaceView.requestRender();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// A copy of the event is handed to the renderer on the GL thread, since the framework
		// recycles the event once this returns. Returning true consumes every touch.
		final MotionEvent copy = MotionEvent.obtain(event);
		glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				render.onTouchEvent(copy);
			}
		});
		return true;
	}
}
