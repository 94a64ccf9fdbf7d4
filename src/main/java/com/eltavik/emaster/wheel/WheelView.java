/*
 * A vertical wheel picker built on TosGallery: each constructor runs initialize, which fixes the
 * gallery settings and builds the gradient drawables. onLayout computes mSelectorBound, a band one
 * child tall centred on the gallery centre, and drawShadows sizes its gradients from that band.
 * dispatchDraw paints the shadows first and the children on top, and each selection change plays a
 * click sound. setTransparency switches drawShadows to the MySHADOWS gradients and adds a centre
 * band with two thin edge lines.
 */
package com.eltavik.emaster.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;

import com.eltavik.emaster.ui.R;

/**
 * 滚轮自定义控件
 */
public class WheelView extends TosGallery{
    /**
     * 控制渐变色参数
     */
    private static final int[] SHADOWS_COLORS = new int[] { 0xFFFFFFFF,
            0x40FFFFFF, 0x20FFFFFF };
    
    private static final int[] MySHADOWS_COLORS = new int[] { 0x00FFFFFF,
        0x00FFFFFF, 0x00FFFFFF };
    
    private static final int[] MySHADOWSCENTER_COLORS = new int[] { 0xffdef3ff,0xffdef3ff,
        0xffdef3ff };
   
    
    private static final int[] lineSHADOWSCENTER_COLORS = new int[] { 0xff96c3e0,0xff96c3e0,
        0xff96c3e0 };
    




    private Drawable mSelectorDrawable = null;
    
    private Rect mSelectorBound = new Rect();
    
    private GradientDrawable mTopShadow = null;
    
    private GradientDrawable mBottomShadow = null;
    private GradientDrawable mcenterShadow=null;
    private GradientDrawable lineShadow=null;
    private GradientDrawable toplineShadow=null;
    /**
     * Read on every draw; set through setTransparency and false by default.
     */
    boolean transparency;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public WheelView(Context context) {
        super(context);
        initialize(context);
    }
    
    private void initialize(final Context context) {       
        setVerticalScrollBarEnabled(false);
        
        // Gallery default attrs
        setSlotInCenter(true);
        // The overridden setOrientation throws only for 1, so this value passes through to
        // TosGallery.
        setOrientation(2);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setUnselectedAlpha(1.0f);
        
        // ViewGroups skip their own drawing by default; clearing that flag lets the view's draw
        // pass run.
        setWillNotDraw(false);
        mSelectorDrawable = getContext().getResources().getDrawable(R.drawable.wheel_val);
        mTopShadow = new GradientDrawable(Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        mBottomShadow = new GradientDrawable(Orientation.BOTTOM_TOP, SHADOWS_COLORS);
        
        mcenterShadow= new GradientDrawable(Orientation.BOTTOM_TOP, MySHADOWSCENTER_COLORS);
        
        // playSoundEffect in selectionChanged makes no sound unless sound effects are enabled on
        // the view.
        setSoundEffectsEnabled(true);
    }

    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadows go down before the children are dispatched, so the items are painted over
        // them.
        drawShadows(canvas);
        
        super.dispatchDraw(canvas);
    }
    
    
    @Override
    public void setOrientation(int orientation) {
        if (1 == orientation) {
            throw new IllegalArgumentException("The orientation must be VERTICAL");
        }
        super.setOrientation(orientation);
    }

    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Example: a gallery centre of 200 and a first child 60 pixels tall give a band from 170
        // to 230; with no child yet, the height falls back to 50.
        final int galleryCenter = this.getCenterOfGallery();
        final View v = this.getChildAt(0);
        final int childHeight = (null != v)? v.getMeasuredHeight() : 50;

        final int top = galleryCenter - childHeight/2;
        final int bottom = top + childHeight;
        
        // The band spans the width inside the horizontal padding.
        mSelectorBound.set(this.getPaddingLeft(), top, this.getWidth()-this.getPaddingRight(), bottom);
    }
    
    
    @Override
    protected void selectionChanged() {
        super.selectionChanged();
        
        playSoundEffect(SoundEffectConstants.CLICK);
    }

    
    private void drawCenterRect(Canvas canvas) {
        if (mSelectorDrawable != null) {
            mSelectorDrawable.setBounds(mSelectorBound);
            mSelectorDrawable.draw(canvas);
        }
    }
    
	/**
	 * If nothing is selected, the selector's height is used in place of the selected view's.
	 * Each top and bottom shadow is twice the selector's height.
	 */
	private void drawShadows(Canvas canvas) {
		final View selected = getSelectedView();
		// Half the selected item's height, used for the centre band; a 50 pixel item gives 25.
		int hight =  ((null != selected) ? selected.getHeight() : mSelectorBound.height()) / 2;
		if(transparency){        	
        	mTopShadow = new GradientDrawable(Orientation.TOP_BOTTOM, MySHADOWS_COLORS);
            mBottomShadow = new GradientDrawable(Orientation.BOTTOM_TOP, MySHADOWS_COLORS);
            mcenterShadow= new GradientDrawable(Orientation.BOTTOM_TOP, MySHADOWSCENTER_COLORS);                   	
        }
        int height = 2 * mSelectorBound.height();       
        mTopShadow.setBounds(0, 0, getWidth(), height);
        mTopShadow.draw(canvas);
        
        if(transparency){         	
        	lineShadow= new GradientDrawable(Orientation.BOTTOM_TOP,lineSHADOWSCENTER_COLORS);
        	toplineShadow= new GradientDrawable(Orientation.BOTTOM_TOP,lineSHADOWSCENTER_COLORS);        	
        	
            // With a view 400 tall and hight 25, the centre band covers 175 to 225 and starts 2
            // pixels in from the left.
            mcenterShadow.setBounds(2, getHeight() / 2 - hight , getWidth(),
    				getHeight() / 2 + hight );             
            mcenterShadow.draw(canvas);          
            
            // toplineShadow fills the band's last 4 pixels, 221 to 225 in the example above.
            toplineShadow.setBounds(2, getHeight() / 2 +(hight-4),getWidth(),getHeight() / 2 + hight);            
            toplineShadow.draw(canvas);
            
          
            // lineShadow fills the band's first 4 pixels, 175 to 179 in the same example.
            lineShadow.setBounds(2,getHeight() / 2 - hight,getWidth(),getHeight() / 2 -(hight-4));            
            lineShadow.draw(canvas);
            
        }        
        // Mirrors the top gradient: with a 50 pixel selector, both are 100 pixels tall.
        mBottomShadow.setBounds(0, getHeight() - height, getWidth(), getHeight());        
        mBottomShadow.draw(canvas);
    }
	
	/**
	 * 中间阴影透明
	 * @param transparency
	 */
	public void setTransparency(boolean transparency) {
		this.transparency = transparency;
	}
}
