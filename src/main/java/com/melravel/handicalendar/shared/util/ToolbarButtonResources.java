/*
 * Serializable holder for the resource ids of up to five toolbar buttons. Each slot starts at
 * GONE, a sentinel meaning no button. The five-argument constructor fills all slots at once, each
 * setter changes one, and each has method reports whether its slot differs from GONE.
 */
package com.melravel.handicalendar.shared.util;

import java.io.Serializable;

public class ToolbarButtonResources implements Serializable {
	private static final long serialVersionUID = -2689738780107105641L;
	

	/**
	 * Integer.MIN_VALUE marks an empty slot. Passing it to a setter or to the constructor clears
	 * that button again, so it cannot serve as a real resource id.
	 */
	public  static final int GONE = Integer.MIN_VALUE;

	private int mButton1ResourceId = GONE;
    private int mButton2ResourceId = GONE;
    private int mButton3ResourceId = GONE;
    private int mButton4ResourceId = GONE;
    private int mButton5ResourceId = GONE;
    

	/**
	 * Leaves all five slots at GONE.
	 */
	public ToolbarButtonResources() {
		
	}
	
	/**
	 * Any slot may be given GONE here to leave that button out.
	 */
	public ToolbarButtonResources(int pButton1ResourceId, int pButton2ResourceId, int pButton3ResourceId, int pButton4ResourceId, int pButton5ResourceId){
		mButton1ResourceId = pButton1ResourceId;
		mButton2ResourceId = pButton2ResourceId;
		mButton3ResourceId = pButton3ResourceId;
		mButton4ResourceId = pButton4ResourceId;
		mButton5ResourceId = pButton5ResourceId;
	}

	public int getButton1ReourceId() {
		return mButton1ResourceId;
	}

	public void setButton1ReourceId(int pButton1ResourceId) {
		mButton1ResourceId = pButton1ResourceId;
	}

	public int getButton2ReourceId() {
		return mButton2ResourceId;
	}

	public void setButton2ReourceId(int pButton2ResourceId) {
		mButton2ResourceId = pButton2ResourceId;
	}

	public int getButton3ReourceId() {
		return mButton3ResourceId;
	}

	public void setButton3ReourceId(int pButton3ResourceId) {
		mButton3ResourceId = pButton3ResourceId;
	}

	public int getButton4ReourceId() {
		return mButton4ResourceId;
	}

	public void setButton4ReourceId(int pButton4ResourceId) {
		mButton4ResourceId = pButton4ResourceId;
	}

	public int getButton5ReourceId() {
		return mButton5ResourceId;
	}

	public void setButton5ReourceId(int pButton5ResourceId) {
		mButton5ResourceId = pButton5ResourceId;
	}

	/**
	 * True for any id except GONE, including 0.
	 */
	public boolean hasButton1ReourceId() {
		return mButton1ResourceId != GONE;
	}

	public boolean hasButton2ReourceId() {
		return mButton2ResourceId != GONE;
	}

	public boolean hasButton3ReourceId() {
		return mButton3ResourceId != GONE;
	}

	public boolean hasButton4ReourceId() {
		return mButton4ResourceId != GONE;
	}

	public boolean hasButton5ReourceId() {
		return mButton5ResourceId != GONE;
	}
}
