/*
 * Holds shared rendering helpers: the Android context, the screen size with per-pixel steps, and
 * frame timing from SystemClock.uptimeMillis. Constructing one resets and rebuilds the logback
 * setup, so each new instance replaces the logging configuration that came before. The static
 * checkGlError methods poll OpenGL ES only while isDebug is true; on an error they log it with the
 * caller's location, found by walking the stack, and then throw.
 */
package com.ralmenex.oglesapi.utils;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.text.TextUtils;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class G {
    private Context context;
    private int width, height; 
    private float xStep, yStep;
    private int dTime=0;
    private long pTime=0;
    private long time=0;
    private static Logger log=LoggerFactory.getLogger(G.class);
    public static boolean isDebug=false; 
    
    public G(Context context){
     super();
     this.context=context;
     configureLogbackDirectly(context);
    }
    
    public Context getContext(){
    	return context;
    }
    
    public void setScreenXY(int width, int height){
     this.width=width;this.height=height;
     // Each step is one pixel's share of a span of 2 units, the width of the -1..1 device range;
     // width 1080 gives about 0.00185.
     xStep=2f/width; yStep=2f/height; 	
    }
    public int[] getScreenSize(){return new int[]{width,height};}
    public float[] getSteps(){return new float[]{xStep, yStep};}
    
    /**
     * Returns milliseconds since the previous call; on the first call pTime is 0, so dTime keeps
     * its earlier value, 0 for a new instance.
     */
    public int timeUpdate(){ 
      time=SystemClock.uptimeMillis();
      if (pTime!=0)  dTime=(int)(time-pTime);
      pTime=time;
      return dTime;
    }
    public int deltaTime(){
      // Caps the frame step at 25 ms, so a 400 ms pause between updates advances animation by only
      // 25.
      return (dTime<=25)?dTime:25;  
    }
    
    public long getTime(){return time;}
    
    
    public static void checkGlError()
    {
        if (isDebug)
            checkGlError(null);
    }

    public static void checkGlError(String text)
    {
        if (isDebug) {
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                String msg = text + getLocation() + ": glError=" + error + ";text=" + GLUtils.getEGLErrorString(error);
                if (log != null) {
                    log.error(msg);
                }
                throw new RuntimeException(text + ": glError " + error);
            }
        }
    }

    //Returns the first caller outside of this class as "[Class:method:line]: "
    private static String getLocation()
    {
        final String className = G.class.getName();
        final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        boolean found = false;

        // Skips frames until the first one from G, or from a class whose name starts with G's
        // (such as a nested class), then returns the first later frame from any other class.
        for (final StackTraceElement ste : traces) {
            try {
                if (found) {
                    if (!ste.getClassName().startsWith(className)) {
                        Class<?> cls = Class.forName(ste.getClassName());
                        return "[" + getClassName(cls) + ":" + ste.getMethodName() + ":" + ste.getLineNumber() + "]: ";
                    }
                }
                else if (ste.getClassName().startsWith(className)) {
                    found = true;
                }
            }
            catch (final ClassNotFoundException e) {
                e.printStackTrace();
                log.error("ClassNotFoundException", e);
            }
        }

        return "[]: ";
    }

    private static String getClassName(Class<?> cls)
    {
        if (cls != null) {
            if (!TextUtils.isEmpty(cls.getSimpleName())) {
                return cls.getSimpleName();
            }

            // Anonymous classes have an empty simple name, so the enclosing class is tried,
            // recursing outward; reaching null ends with an empty string.
            return getClassName(cls.getEnclosingClass());
        }

        return "";
    }

    //Configure logback
    private static void configureLogbackDirectly(Context context) {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset drops the appenders and levels configured before, so only the two appenders added
        // below stay on the root logger.
        lc.reset();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(lc);
        encoder.setPattern("%date{ISO8601} [%thread] %-5level %logger{36}[%L:%M] - %msg%n");
        encoder.start();

        FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
        fileAppender.setContext(lc);
        // The full-pattern log goes to app.txt in the app-specific external files directory.
        final String filename = context.getExternalFilesDir(null) + File.separator + "app.txt";
        fileAppender.setFile(filename);
        fileAppender.setEncoder(encoder);
        fileAppender.start();

        PatternLayoutEncoder encoder2 = new PatternLayoutEncoder();
        encoder2.setContext(lc);
        encoder2.setPattern("[%thread] %msg%n");
        encoder2.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(lc);
        logcatAppender.setEncoder(encoder2);
        logcatAppender.start();

        ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger)LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // DEBUG on the root applies to every logger without its own level, including G's static
        // log.
        logger.setLevel(Level.DEBUG);
        logger.addAppender(fileAppender);
        logger.addAppender(logcatAppender);
    }
}
