/*
 * Keeps four ImageView slots, each paired with the RelativeLayout of the same number, through
 * plain getters and setters with no checks. Its fields and accessors match PostsHolder one for
 * one.
 */
package com.pribelor.magics.hold;

import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ContentHolder {
	
	private ImageView ivWallImage1;
	private ImageView ivWallImage2;
	private ImageView ivWallImage3;
	private ImageView ivWallImage4;
	/**
	 * The layouts are declared in the order 4, 1, 2, 3; the number, not the position, pairs each
	 * layout with its image.
	 */
	private RelativeLayout rlWall4;
	private RelativeLayout rlWall1;
	private RelativeLayout rlWall2;
	private RelativeLayout rlWall3;
	
	/**
	 * Every getter returns null until the matching setter has been called.
	 */
	public ImageView getIvWallImage1() {
		return ivWallImage1;
	}
	public void setIvWallImage1(ImageView ivWallImage1) {
		this.ivWallImage1 = ivWallImage1;
	}
	public ImageView getIvWallImage2() {
		return ivWallImage2;
	}
	public void setIvWallImage2(ImageView ivWallImage2) {
		this.ivWallImage2 = ivWallImage2;
	}
	public ImageView getIvWallImage3() {
		return ivWallImage3;
	}
	public void setIvWallImage3(ImageView ivWallImage3) {
		this.ivWallImage3 = ivWallImage3;
	}
	public ImageView getIvWallImage4() {
		return ivWallImage4;
	}
	public void setIvWallImage4(ImageView ivWallImage4) {
		this.ivWallImage4 = ivWallImage4;
	}
	/**
	 * The layout accessors follow the same 4, 1, 2, 3 order as their fields.
	 */
	public RelativeLayout getRlWall4() {
		return rlWall4;
	}
	public void setRlWall4(RelativeLayout rlWall4) {
		this.rlWall4 = rlWall4;
	}
	public RelativeLayout getRlWall1() {
		return rlWall1;
	}
	public void setRlWall1(RelativeLayout rlWall1) {
		this.rlWall1 = rlWall1;
	}
	public RelativeLayout getRlWall2() {
		return rlWall2;
	}
	public void setRlWall2(RelativeLayout rlWall2) {
		this.rlWall2 = rlWall2;
	}
	public RelativeLayout getRlWall3() {
		return rlWall3;
	}
	public void setRlWall3(RelativeLayout rlWall3) {
		this.rlWall3 = rlWall3;
	}
	
}
