/*
 * Renders a looping flight through clouds for both a GLSurfaceView and a live wallpaper.
 * onSurfaceCreated builds the shader and texture loaders and the CloudWithPlane; onSurfaceChanged
 * sets the viewport and a frustum projection in the static Camera; each onDrawFrame applies
 * pending settings, draws the cloud and moves the camera. The preference listener only records
 * changes, and the GL thread reloads them at the start of a frame. Fling gestures step a
 * CameraOffset that the eye eases toward, and an optional FpsCounter posts the rate to a UI
 * handler.
 */
package com.ralmenex.sky;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralmenex.oglesapi.shaders.ShaderLoader;
import com.ralmenex.oglesapi.textures.TextureLoader;
import com.ralmenex.oglesapi.utils.Camera;
import com.ralmenex.oglesapi.utils.FpsCounter;
import com.ralmenex.oglesapi.utils.G;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class GLRender implements GLSurfaceView.Renderer, GLWallpaperService.Renderer, SharedPreferences.OnSharedPreferenceChangeListener
{
    private int width, height;
    private CloudWithPlane cloud;
    private G g;
    private TextureLoader textureLoader;
    private ShaderLoader shaderLoader;
    private CameraOffset cameraOffset;
    private FpsCounter fpsCounter;
    private GestureDetector gestureDetector;
    private Handler uiHandler;
    private float cameraSpeed = 0.03f;
    private int cloudStep = 3;
    long start_time = SystemClock.uptimeMillis();
    private int mResolution = 512;
    private int mFogColor = 0x5299D1FF;
    float[] cameraTarget = new float[3];
    /**
     * Set on the UI thread when a setting changes; the GL thread loads it at the next frame.
     */
    private volatile SharedPreferences changedSettings;

    /**
     * Settings are loaded here, before any GL surface exists, so cloud is still null and the
     * values wait in fields for onSurfaceCreated.
     */
    public GLRender(Context context)
    {
        g = new G(context);
        cameraOffset = new CameraOffset();
        gestureDetector = new GestureDetector(g.getContext(), new FlingListener());
        SharedPreferences settings = context.getSharedPreferences(Constants.settingsSharedPreferenceName, Context.MODE_PRIVATE);
        settings.registerOnSharedPreferenceChangeListener(this);
        loadSettings(settings);
    }

    public void enableShowingFps(Handler uiHandler)
    {
        fpsCounter = new FpsCounter();
        this.uiHandler = uiHandler;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // The cloud belongs to the GL thread, so the change waits for the next frame.
        changedSettings = sharedPreferences;
    }

    private void loadSettings(SharedPreferences settings)
    {
        // The stored motion speed is divided by 100, so the default 3 becomes 0.03 units per
        // millisecond.
        cameraSpeed = settings.getInt(g.getContext().getString(R.string.motion_speed_key), 3) / 100.0f;

        int cpuCores = Runtime.getRuntime().availableProcessors();
        // Default quality entry: index 1 on multi-core devices, index 2 on a single core.
        int index = (cpuCores > 1) ? 1 : 2;
        mResolution = Integer.valueOf(settings.getString(g.getContext().getString(R.string.quality_key), g.getContext().getResources().getStringArray(R.array.quality_entry_values)[index]));
        if (cloud != null) cloud.setResolution(mResolution);

        boolean isFogOnTmp = settings.getBoolean(g.getContext().getString(R.string.fog_key), true);
        String stringFogColor = settings.getString(g.getContext().getString(R.string.fog_color_key), g.getContext().getResources().getStringArray(R.array.fog_color_entry_values)[1]);
        // parseColor gives ARGB; the shift drops alpha and moves RGB into the top three bytes, and
        // the low byte becomes 0xFF only with fog on. For example 0xFF5299D1 shifts to 0x5299D100,
        // and with fog on becomes 0x5299D1FF, the default.
        mFogColor = Color.parseColor(stringFogColor);
        mFogColor <<= 8;
        if (isFogOnTmp)
            mFogColor |= 0xFF;
        if (cloud != null) cloud.setFogColor(mFogColor);

        int cloudStepTmp = Integer.valueOf(settings.getString(g.getContext().getString(R.string.cloudiness_key), g.getContext().getResources().getStringArray(R.array.cloudiness_entry_values)[1]));
        // Buffers are rebuilt only when cloudiness actually changes and the GL objects exist;
        // before that the new step just reaches the constructor.
        if (cloudStep != cloudStepTmp)
        {
            cloudStep = cloudStepTmp;
            if (textureLoader != null && shaderLoader != null && cloud != null)
                cloud.initBuffers(cloudStep);
        }
    }

    /**
     * Frees GL objects held by the loaders; the null checks let this run even if no surface was
     * ever created.
     */
    public void release()
    {
        if (textureLoader != null)
            textureLoader.delete();

        if (shaderLoader != null)
            shaderLoader.delete();
    }

    private void updateCameraLook()
    {
        // Elapsed time times speed wraps at the cloud count, so eye z runs from the count down
        // toward 0 and then jumps back. With speed 0.03 and a count of 100, after 2000 ms z is 60
        // and the eye sits at z 40.
        float z = (cameraSpeed * (SystemClock.uptimeMillis() - start_time)) % cloud.getCount();

        //Get current Camera coordinate and make a move
        float[] eyePos = Camera.getEyePos();

        // getEyePos returns Camera's own array, so these writes change Camera state directly. Each
        // frame x and y close 0.9% of the gap to the negated offset: offset x 25 with the eye at 0
        // gives -0.225, a pace tied to frame rate.
        eyePos[0] += (-cameraOffset.getX() - eyePos[0]) * 0.009;
        eyePos[1] += (-cameraOffset.getY() - eyePos[1]) * 0.009;

        eyePos[2] = -z + cloud.getCount();

        cameraTarget[0] = eyePos[0];
        cameraTarget[1] = eyePos[1];
        // The target keeps the eye's x and y and lies a quarter of the count further along -z, so
        // the view always faces straight down -z with y up.
        cameraTarget[2] = eyePos[2] - cloud.getCount() / 4;
        Camera.setLookAtM(eyePos[0], eyePos[1], eyePos[2],
                          cameraTarget[0], cameraTarget[1], cameraTarget[2],
                          0.0f, 1f, 0.0f);
    }

    public void onDrawFrame(GL10 gl)
    {
        G.checkGlError();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        G.checkGlError();
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        G.checkGlError();
        // The volatile field is read once and cleared, so each recorded change is loaded a single
        // time, on the GL thread where the cloud is used.
        SharedPreferences settings = changedSettings;
        if (settings != null)
        {
            changedSettings = null;
            loadSettings(settings);
        }
        cloud.draw();
        cloud.reset();
        // Moving the camera after drawing means the new view matrix takes effect on the next
        // frame.
        updateCameraLook();

        if (fpsCounter != null && uiHandler != null && fpsCounter.incFrame())
        {
            // The fps value travels as the message's what code, about once per second.
            uiHandler.sendEmptyMessage(fpsCounter.getFps());
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        G.checkGlError();
        GLES20.glViewport(0, 0, width, height);
        G.checkGlError();
        g.setScreenXY(width, height);
        this.width = width; this.height = height;

        float ratio = (float)width / height;
        float near = 0.1f;
        // cloud already exists here because onSurfaceCreated runs first; anything beyond three
        // quarters of its count is clipped.
        float far = cloud.getCount() * 0.75f;
        // Vertical field of view is 55 degrees in portrait and 30 in landscape; multiplying by
        // PI/360 gives the half-angle in radians, so portrait top is tan(27.5°) × 0.1 ≈ 0.052.
        float top = (float)Math.tan(((width < height) ? 55 : 30) * Math.PI / 360) * near;
        float bottom = -top;
        float left = ratio * bottom;
        float right = ratio * top;

        Camera.setfrustumMProj(left, right, bottom, top, near, far);
        updateCameraLook();
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        shaderLoader = new ShaderLoader(g.getContext());
        textureLoader = new TextureLoader(g.getContext());

        // The cloud starts from the settings already loaded into cloudStep, mResolution and
        // mFogColor.
        cloud = new CloudWithPlane(textureLoader.loadBinary("cloud", 256, 256, false, true, true),
                                   shaderLoader.load("s_cloud"),
                                   g,
                                   cloudStep,
                                   mResolution,
                                   mFogColor);
    }

    public void onTouchEvent(MotionEvent event)
    {
        // The owning view or service must forward touch events here for flings to move the camera.
        gestureDetector.onTouchEvent(event);
    }

    //Class which handle finger touch screen in cloud render view
    class FlingListener extends GestureDetector.SimpleOnGestureListener
    {
        private static final int SWIPE_MIN_DISTANCE = 250;
        private static final int SWIPE_MAX_OFF_PATH = 250;

        /**
         * An axis counts only when the fling travels over 250 pixels along it, and both axes can
         * move in one fling. Right to left moves the offset left and a downward fling moves it
         * toward the top; any exception is dropped, and false is returned so the event is not
         * reported as consumed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            try
            {
                float diffAbsX = Math.abs(e1.getX() - e2.getX());
                float diffAbsY = Math.abs(e1.getY() - e2.getY());

                if (diffAbsX > SWIPE_MIN_DISTANCE)
                {
                    cameraOffset.moveHorizontal((e1.getX() - e2.getX()) > 0);
                }

                if (diffAbsY > SWIPE_MIN_DISTANCE)
                {
                    cameraOffset.moveVertical((e1.getY() - e2.getY()) < 0);
                }
            } catch (Exception e) {}

            return false;
        }
    }

    //Class which handle the scene camera view
    public static class CameraOffset
    {
        /**
         * Volatile because flings write these while the GL thread reads them in updateCameraLook.
         */
        private volatile float mX = 0.0f;
        private volatile float mY = 0.0f;

        // Offset limits and steps
        private final int MAX_HORIZONTAL_OFFSET = 50;
        private final int MAX_VERTICAL_OFFSET = 30;

        private final int HORIZONTAL_STEP = 25;
        private final int VERTICAL_STEP = 15;

        public float getX()
        {
            return mX;
        }

        public float getY()
        {
            return mY;
        }

        /**
         * Steps 25 and clamps to ±50: from 0, two left moves reach -50 and a third stays there;
         * updateCameraLook negates the offset, so the eye drifts toward x 50.
         */
        public void moveHorizontal(boolean isToLeft)
        {
            if (isToLeft)
            {
                mX -= HORIZONTAL_STEP;
                if (mX < -MAX_HORIZONTAL_OFFSET)
                    mX = -MAX_HORIZONTAL_OFFSET;
            }
            else
            {
                mX += HORIZONTAL_STEP;
                if (mX > MAX_HORIZONTAL_OFFSET)
                    mX = MAX_HORIZONTAL_OFFSET;
            }
        }

        /**
         * Same scheme with steps of 15, clamped to ±30.
         */
        public void moveVertical(boolean isToTop)
        {
            if (isToTop)
            {
                mY -= VERTICAL_STEP;
                if (mY < -MAX_VERTICAL_OFFSET)
                    mY = -MAX_VERTICAL_OFFSET;
            }
            else
            {
                mY += VERTICAL_STEP;
                if (mY > MAX_VERTICAL_OFFSET)
                    mY = MAX_VERTICAL_OFFSET;
            }
        }
    }
}
