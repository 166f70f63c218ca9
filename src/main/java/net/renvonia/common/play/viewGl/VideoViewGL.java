/*
 * A GLSurfaceView that asks for an OpenGL ES 2.0 context and installs a YuvRenderer to draw into
 * it. Every touch goes to a GestureDetector built around a TouchGestureListener that receives this
 * view. The view keeps an index and two focus flags behind plain getters and setters, and passes a
 * video listener to VideoListenerHolder.
 */
package net.renvonia.common.play.viewGl;

import playback.VideoListenerHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import listener.VideoListener;

import render.YuvRenderer;

import gesture.TouchGestureListener;

public class VideoViewGL extends GLSurfaceView{

    public static final int INITIAL_VALUE = 0;

    public final Integer index = INITIAL_VALUE;

    public boolean isFocus;
    public Boolean drawFocus = false;;
    public final GestureDetector gestureDetector;


    public VideoViewGL(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        TouchGestureListener mTouchGestureListener = new TouchGestureListener(VideoViewGL.this);
        gestureDetector = new GestureDetector(context, mTouchGestureListener);
        // GLSurfaceView refuses to change the client version once a renderer is set, so this call
        // has to come before setRenderer.
        this.setEGLContextClientVersion(2);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        this.setRenderer(new YuvRenderer());
        throw null;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Returning true whatever the detector consumed keeps this view as the target for the rest
        // of the gesture, so the detector also gets the move and up events.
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
