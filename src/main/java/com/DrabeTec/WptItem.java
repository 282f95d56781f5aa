/*
 * Holds one waypoint twice: the plain fields are the committed values and the b_ fields are an
 * edit buffer. load copies the committed values into the buffer, an editor writes into the buffer,
 * modified compares the two sets and save copies the buffer back. ID has no buffer copy, and none
 * of these methods touch it.
 */
package com.DrabeTec;

import android.util.Log;

public class WptItem {
	String b_WPT;
	String b_DESCRIP;
	int b_TIPO; 
	String b_AUX1; 
	String b_AUX2; 
	String b_AUX3; 
	double b_LAT;
	double b_LON;
	double b_VARMAG; 
	double b_ALT; 

	String WPT;
	String DESCRIP;
	String ID;
	int TIPO; 
	String AUX1; 
	String AUX2; 
	String AUX3; 
	double LAT;
	double LON;
	double VARMAG; 
	double ALT; 
    public void load(){
    	this.b_WPT = this.WPT;
    	this.b_DESCRIP = this.DESCRIP;
    	this.b_TIPO = this.TIPO;
    	this.b_AUX1 = this.AUX1;
    	this.b_AUX2 = this.AUX2;
    	this.b_AUX3 = this.AUX3;
    	this.b_LAT = this.LAT;
    	this.b_LON = this.LON;
    	this.b_VARMAG = this.VARMAG;
    	this.b_ALT = this.ALT;
    }
    public void save(){
    	this.WPT = this.b_WPT;
    	this.DESCRIP = this.b_DESCRIP;
    	this.TIPO = this.b_TIPO;
    	this.AUX1 = this.b_AUX1;
    	this.AUX2 = this.b_AUX2;
    	this.AUX3 = this.b_AUX3;
    	this.LAT = this.b_LAT;
    	this.LON = this.b_LON;
    	this.VARMAG = this.b_VARMAG;
    	this.ALT = this.b_ALT;
    }
    /**
     * Resets only the committed fields and leaves the buffer as it is; TIPO becomes 13.
     */
    public void blank(){
    	this.WPT = "";
    	this.DESCRIP = "";
    	this.TIPO = 13; 
    	this.AUX1 = "";
    	this.AUX2 = "";
    	this.AUX3 = "";
    	this.LAT = 0;
    	this.LON = 0;
    	this.VARMAG = 0;
    	this.ALT = 0;
    }
    /**
     * Checks every field even after finding a difference and logs after each check. The five
     * string pairs must be non-null on both sides, because contentEquals throws
     * NullPointerException on null. Doubles must match exactly, so a buffer of 0.1+0.2 against a
     * stored 0.3 counts as modified.
     */
    public boolean modified(){
    	boolean modified = false;
    	if (b_WPT.contentEquals(this.WPT) == false)
    		modified = true;
        Log.i("->QRouting" ," ************** modi 1 *************** "+modified);
    	
    	if (b_DESCRIP.contentEquals(this.DESCRIP) == false)
    		modified = true;
        Log.i("->QRouting" ," ************** modi 2 *************** "+modified);
    	
    	if (b_TIPO != this.TIPO)
    		modified = true;
        Log.i("->QRouting" ," ************** modi 3 *************** "+modified);
    	
    	if (b_AUX1.contentEquals(this.AUX1) == false)
    		modified = true;
        Log.i("->QRouting" ," ************** modi 4 *************** "+modified);
    	
    	if (b_AUX2.contentEquals(this.AUX2) == false)
    		modified = true;
        Log.i("->QRouting" ," ************** modi 5 *************** "+modified);
    	
    	if (b_AUX3.contentEquals(this.AUX3) == false)
    		modified = true;
        Log.i("->QRouting" ," ************** modi 6 *************** "+modified);
    	
    	if (b_LAT != this.LAT)
    		modified = true;
        Log.i("->QRouting" ," ************** lat *************** "+this.LAT);
        Log.i("->QRouting" ," ************** d_lat *************** "+this.b_LAT);
    	
    	if (b_LON != this.LON)
    		modified = true;
        Log.i("->QRouting" ," ************** modi 8 *************** "+modified);
    	
    	if (b_VARMAG != this.VARMAG)
    		modified = true;
        Log.i("->QRouting" ," ************** modi 9 *************** "+modified);
    	
    	if (b_ALT != this.ALT)
    		modified = true;
        Log.i("->QRouting" ," ************** modi 10 *************** "+modified);
    	
    	return modified; 
    }
    /**
     * Sets only WPT and DESCRIP; the other strings stay null until assigned, and modified cannot
     * accept null strings.
     */
    public WptItem(String _WPT, String _DES) {
    	WPT = _WPT;
    	DESCRIP = _DES;
    }
    public WptItem(String _id, String _wpt, String _descrip, int _tipo, String _aux1, String _aux2, String _aux3, double _lat, double _lon, double _varmag, double _alt) {
        ID = _id;
    	WPT = _wpt;
    	DESCRIP = _descrip;
    	TIPO = _tipo; 
    	AUX1 = _aux1; 
    	AUX2 = _aux2; 
    	AUX3 = _aux3; 
    	LAT = _lat;
    	LON = _lon;
    	VARMAG = _varmag; 
    	ALT = _alt; 
    }
}
