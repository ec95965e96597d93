/*
 * Stand-in for the GLWallpaperService library: a wallpaper service whose engine runs a GLSurfaceView
 * renderer on the wallpaper's own surface. Only the members that this project calls.
 */
package net.rbgrn.android.glwallpaperservice;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.concurrent.CountDownLatch;

public abstract class GLWallpaperService extends WallpaperService {

    public interface Renderer extends GLSurfaceView.Renderer {
    }

    public class GLEngine extends Engine {
        private final EngineView view = new EngineView(GLWallpaperService.this);

        public void setEGLContextClientVersion(int version) {
            view.setEGLContextClientVersion(version);
        }

        public void setRenderer(Renderer renderer) {
            view.setRenderer(renderer);
        }

        public void queueEvent(Runnable r) {
            view.queueEvent(r);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                view.onResume();
            } else {
                view.onPause();
            }
        }

        // Runs the events queued so far, then ends the GL thread.
        @Override
        public void onDestroy() {
            super.onDestroy();
            final CountDownLatch queued = new CountDownLatch(1);
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    queued.countDown();
                }
            });
            try {
                queued.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            view.end();
        }

        // Draws on the engine's surface: its holder is the engine's, which reports the surface's
        // changes to it.
        class EngineView extends GLSurfaceView {
            EngineView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            void end() {
                super.onDetachedFromWindow();
            }
        }
    }
}
