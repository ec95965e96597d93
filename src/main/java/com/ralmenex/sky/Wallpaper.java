package com.ralmenex.sky;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * The live wallpaper. Each engine flies its own GLRender on the wallpaper's surface.
 */
public class Wallpaper extends GLWallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new SkyEngine();
	}

	class SkyEngine extends GLEngine {
		GLRender render;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			render = new GLRender(Wallpaper.this);
			// As in MainActivity, GLES 2 has to be chosen before setRenderer starts the GL thread.
			setEGLContextClientVersion(2);
			setRenderer(render);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// The engine recycles the event once this returns, so the GL thread gets a copy.
			final MotionEvent copy = MotionEvent.obtain(event);
			queueEvent(new Runnable() {
				@Override
				public void run() {
					render.onTouchEvent(copy);
				}
			});
		}

		@Override
		public void onDestroy() {
			// GL objects belong to the GL thread's context, so release runs there.
			queueEvent(new Runnable() {
				@Override
				public void run() {
					render.release();
				}
			});
			super.onDestroy();
		}
	}
}
