/*
 * A GLSurfaceView that requests an OpenGL ES 2.0 context and installs a TextureRenderer, which
 * does all of the drawing. Touches go to a GestureDetector wrapped around a TouchGestureListener
 * for this view. The index and focus flags are plain fields behind getters and setters, and a
 * video listener is passed on to VideoListenerHolder.
 */
package net.renvonia.common.play.viewGl;

import playback.VideoListenerHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import listener.VideoListener;

import render.TextureRenderer;

import gesture.TouchGestureListener;

public class VideoViewGLEx extends GLSurfaceView{

    public static final int INITIAL_VALUE = 0;

    public final Integer index = INITIAL_VALUE;

    public boolean isFocus;
    public Boolean drawFocus = false;;
    public final GestureDetector gestureDetector;



    public VideoViewGLEx(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TouchGestureListener mTouchGestureListener = new TouchGestureListener(VideoViewGLEx.this);
        gestureDetector = new GestureDetector(context, mTouchGestureListener);
        // Must come before setRenderer, because GLSurfaceView refuses to change the client version
        // once a renderer is set.
        this.setEGLContextClientVersion(2);

        this.setRenderer(new TextureRenderer());
    }



    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Consumes every event so later events of the same gesture keep reaching the detector.
        gestureDetector.onTouchEvent(ev);
        return true;
    }


    @Override
    public final void draw(Canvas canvas) {

        super.draw(canvas);

    }

    public void setVideoListener(final VideoListener listener) {
        VideoListenerHolder.setVideoListener(listener);
    }

    public void setIsFocus(boolean focus){
        isFocus = focus;
    }

    public boolean getIsFocus(){
        return isFocus;
    }

    public Integer getIndex(){
        return index;
    }

    public void setDrawFocus(Boolean bl){
        drawFocus = bl;
    }

    public Boolean getDrawFocus(){
        return drawFocus;
    }

}
