/*
 * Counts frames passed to incFrame and, once at least a second of System.nanoTime has passed,
 * stores that count as fps, restarts counting and returns true.
 */
package com.ralmenex.oglesapi.utils;

public class FpsCounter {
    private long startTime;
    private int frames;
    private int fps;
    
    public FpsCounter() {
	   super();
	   this.startTime = System.nanoTime();
    }
    
    public boolean incFrame()
    {
 	   boolean ret = false;
 	   frames++;
 	   
 	   if (System.nanoTime() - startTime >= 1000000000)
 	   {
 		   fps = frames;
 		   frames = 0;
 		   startTime = System.nanoTime();
 	       ret = true;
 	   }
 	   
 	   return ret;
    }
    
    public int getFps()
    {
    	return fps;
    }
}
