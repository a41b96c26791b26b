/*
 * Works out where and how large to draw an AR overlay bitmap on a detected face. setPosition must
 * be called first to store the face rectangle, the eye midpoint and the eye distance.
 * getArPosition then picks a rule from the item's type string and writes the scale into ps[0] and
 * the x, y anchor into ps[1] and ps[2]. Types other than 21 to 27 leave ps untouched.
 */
package com.pribelor.magics.utils;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pribelor.magics.ar.ArBean;
import com.dratatec.basic.util.StringUtils;

/**
 *定义Ar类型21,22,23,24,25,26,27基本功能
 *
 */
public class ArPositionHelper {
    private RectF faceRectF;
    private PointF midPoint;
    private float eyesDistance;
    private PointF eyeLeft;
    private PointF eyeRight;

    /**
     * ps needs at least three slots, and bm only supplies its size, so the scale is a face measure
     * divided by the overlay's own pixel width.
     */
    public void getArPosition(ArBean item,Bitmap bm,float[] ps){

        if("21".equals(item.getType())){
            getArType21(item, bm.getWidth(), ps);
        }
        else if("22".equals(item.getType())){
            getArType22(item, bm.getWidth(),bm.getHeight(), ps);
        }
        else if("23".equals(item.getType())){
            getArType23(item, bm.getWidth(), ps);
        }
        else if("24".equals(item.getType())){
            getArType24(item, bm.getWidth(), ps);
        }
        else if("25".equals(item.getType())){
            getArType25(item, bm.getWidth(), ps);
        }
        else if("26".equals(item.getType())){
            getArType26(item, bm.getWidth(), ps);
        }
        else if("27".equals(item.getType())){
            getArType27(item, bm.getWidth(), ps);
        }
    }
    /**
     * 基础功能定义
     * Position 0:scale;1:x coordinate;2:y coordinate
     */
    private void getArType21(ArBean item,int bitWidth,float[] ps){

        if("21".equals(item.getType())){
            // For example, a face 300 px wide and an overlay 600 px wide give a scale of 0.5, and
            // the anchor sits three quarters of an eye distance above the eye midpoint.
            ps[0]=faceRectF.width()/bitWidth;
            ps[1]=midPoint.x;
            ps[2]=midPoint.y-eyesDistance*0.75f;
        }
    }
    /**
     * 基础功能定义
     */
    private void getArType22(ArBean item,int bitWidth,int bitHeight, float[] ps){

        if("22".equals(item.getType())){
            ps[0]=faceRectF.width()/bitWidth;
            ps[1]=midPoint.x;
            ps[2]=midPoint.y;

            if(!StringUtils.isEmpty(item.getPos_info_face_recog())){
            	// The value is split on colons. Only when there are more than three parts is part
            	// 2 added to x, and part 3 raises y by that fraction of half the scaled overlay
            	// height; for example, height 400, scale 0.5 and part 3 = 1 lift y by 100. A
            	// non-numeric part is logged and skipped, and any offset already applied stays.
            	String [] parts=item.getPos_info_face_recog().split(":");
            	try{
            		if(parts.length>3){
                 	   ps[1]+=Double.parseDouble(parts[2]);
                   	   ps[2]-=bitHeight*ps[0]*Double.parseDouble(parts[3])/2;
                    }
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }
        }

    }
    /**
     * 基础功能定义
     */
    private void getArType23(ArBean item,int bitWidth, float[]ps){

        if("23".equals(item.getType())){
            // Types 23 to 26 size from the eye distance and place the anchor below the eye
            // midpoint. For example, an eye distance of 80 and an overlay width of 160 give a
            // scale of 0.25 and a y of 52 px below the midpoint.
            ps[0]=0.5f*eyesDistance/bitWidth;
            ps[1]=midPoint.x;
            ps[2]=midPoint.y+0.65f*eyesDistance;
        }
    }

    /**
     * 基础功能定义
     */
    private void getArType24(ArBean item,int bitWidth, float[]ps){

        if("24".equals(item.getType())){
            ps[0]=eyesDistance/bitWidth;
            ps[1]=midPoint.x;
            ps[2]=midPoint.y+0.95f*eyesDistance;
        }
    }

    /**
     * 基础功能定义
     */
    private void getArType25(ArBean item,int bitWidth, float[]ps){

        if("25".equals(item.getType())){
            ps[0]=0.85f*eyesDistance/bitWidth;
            ps[1]=midPoint.x;
            ps[2]=midPoint.y+1.1f*eyesDistance;
        }
    }

    /**
     * 基础功能定义
     */
    private void getArType26(ArBean item,int bitWidth, float[]ps){

        if("26".equals(item.getType())){
            ps[0]=eyesDistance/bitWidth;
            ps[1]=midPoint.x;
            ps[2]=midPoint.y+1.75f*eyesDistance;
        }
    }

    /**
     * 以两眼中点定位
     */
    private void getArType27(ArBean item,int bitWidth, float[]ps){

        if("27".equals(item.getType())){
            // This uses the same scale as types 24 and 26 but centres the overlay exactly on the
            // eye midpoint.
            ps[0]=eyesDistance/bitWidth;
            ps[1]=midPoint.x;
            ps[2]=midPoint.y;
           
        }
    }
    /**
     * The references are stored, not copied, so later changes to the passed objects show up in the
     * next getArPosition call.
     */
    public void setPosition(RectF faceRectF,PointF midPoint,float eyesDistance){
        this.faceRectF=faceRectF;
        this.midPoint=midPoint;
        this.eyesDistance=eyesDistance;
    }

}
