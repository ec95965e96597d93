/*
 * Stores a point as radius, zenith and azimuth, converts between that and Cartesian x, y, z, and
 * keeps the zenith inside 0..PI or inside an optional custom range.
 */
package com.ralmenex.oglesapi.utils;

public class Sphere {
	  private float radius; 	
	  private float zenith;
	  private float azimuth;
	  private float[] minMaxZenith;
	  
	  private float x;
	  private float y;
	  private float z;
	  
	  /**
	   * Zenith is measured from +z and lies in 0..PI; azimuth lies in -PI..PI. At the origin r is
	   * 0 and the zenith is NaN.
	   */
	  public static Sphere getSpherical(float x, float y, float z){
		double r=Math.sqrt(x*x+y*y+z*z); 
		double v=Math.acos(z/r);
		double a=Math.atan2(y, x);
		return new Sphere((float)r, (float)v, (float)a);
	  }
	  public Sphere(float radius, float zenith, float azimuth) {
		  super();
		  this.radius=radius;
		  this.zenith=zenith;
		  this.azimuth=azimuth;
	  }
	  
	  /**
	   * Inverse of getSpherical: radius 2, zenith PI/2 and azimuth 0 give about (2, 0, 0), because
	   * cos(PI/2) is only near zero in floating point.
	   */
	  public static float[] getCartesian(Sphere sph){
		 float x, y, z;
		 x=(float)(sph.getRadius()*Math.sin(sph.getZenith())*Math.cos(sph.getAzimuth()));
		 y=(float)(sph.getRadius()*Math.sin(sph.getZenith())*Math.sin(sph.getAzimuth()));
		 z=(float)(sph.getRadius()*Math.cos(sph.getZenith()));
		 return new float[]{x, y, z};
	  }
	  
	  public float getRadius() {
		return radius;
      }

	  public void setRadius(float radius) {
		this.radius = radius;
      }

	  public float getZenith() {
	  	return zenith;
      }
	  
	  public void setZenith(float zenith){
		// A value outside the range is ignored, not clamped, so the previous zenith stays.
		if (minMaxZenith==null) {
			if (zenith>=0&&zenith<=Math.PI) this.zenith=zenith;
		}
		else 
			if (zenith>=minMaxZenith[0]&&zenith<=minMaxZenith[1]) this.zenith=zenith;
      }
	  
	  public float getAzimuth() {
		return azimuth;
      }

	  public void setAzimuth(float azimuth) {
		this.azimuth = azimuth;
	  }

	  /**
	   * Index 0 is the lower bound and index 1 the upper; the array is kept by reference, and the
	   * current zenith is passed through setZenith again.
	   */
	  public void setMinMaxZenith(float[] minMaxZenith) {
		this.minMaxZenith = minMaxZenith;
	    setZenith(zenith);
	  }  
}
