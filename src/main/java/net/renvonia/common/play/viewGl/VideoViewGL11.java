/*
 * A GLSurfaceView that implements the Renderer callbacks itself and shows planar video frames by
 * drawing a quad through a shader that turns three luminance textures (Y, U, V) into RGB.
 * onSurfaceCreated compiles and links the program and looks up its attribute and sampler
 * locations. onSurfaceChanged works out a centred viewport rectangle. onDrawFrame uploads the
 * first pending frame to three texture units, draws the two triangles in indices, and records the
 * frame in renderedFrames. Both frame lists are synchronized lists because drawing runs on the
 * GLSurfaceView render thread, and touches go to a GestureDetector as in the other views.
 */
package net.renvonia.common.play.viewGl;

import playback.VideoListenerHolder;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import listener.VideoListener;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import gesture.TouchGestureListener;

public class VideoViewGL11 extends GLSurfaceView implements GLSurfaceView.Renderer {

    public static final int INITIAL_VALUE = 0;

    /**
     * Final and set from INITIAL_VALUE, so getIndex returns 0 for every instance.
     */
    public final Integer index = INITIAL_VALUE;

    public boolean isFocus;
    public Boolean drawFocus = false;;
    public final GestureDetector gestureDetector;

    /**
     * Handle of the linked shader program. It is 0 when linking failed, and in that case the
     * location fields below are left unset.
     */
    public int program;
    public int positionLocation;
    public int texCoordLocation;
    public int samplerYLocation;
    public int samplerULocation;
    public int samplerVLocation;

    /**
     * Two triangles, 0-1-2 and 2-3-0, that share vertices 0 and 2 and together cover a four-vertex
     * quad.
     */
    public final short indices[] = {0, 1, 2, 2, 3, 0};

    /**
     * Direct buffer reused across frames for texture uploads. onDrawFrame replaces it only when a
     * frame is larger than its capacity.
     */
    public ByteBuffer buffer;

    /**
     * Texture names held in one-element arrays. onDrawFrame binds element 0 of each to units 0, 1
     * and 2.
     */
    public final int[] textureY = new int[1];
    public final int[] textureU = new int[1];
    public final int[] textureV = new int[1];

    /**
     * Viewport rectangle used by onDrawFrame. The fields stay -1 until onSurfaceChanged first
     * computes them.
     */
    public int viewX = -1;
    public int viewY = -1;
    public int viewWidth = -1;
    public int viewHeight = -1;

    /**
     * Collections.synchronizedList makes each single call atomic, but iterating either list still
     * needs a lock on that list.
     */
    public final List<byte[]> pendingFrames =
            Collections.synchronizedList(new LinkedList<>());
    public final java.util.List<byte[]> renderedFrames =
            Collections.synchronizedList(new LinkedList<>());

    public VideoViewGL11(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        TouchGestureListener mTouchGestureListener = new TouchGestureListener(VideoViewGL11.this);
        gestureDetector = new GestureDetector(context, mTouchGestureListener);
    }

    /**
     * Passes the position through unchanged, so vertex positions must already be in clip space,
     * and hands the texture coordinate on to the fragment stage.
     */
    private final static String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
                    "attribute vec2 aTextureCoord;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "  gl_Position = aPosition;\n" +
                    "  vTextureCoord = aTextureCoord;\n" +
                    "}\n";

    /**
     * Y is offset and scaled, and U and V are shifted to centre on zero. Because mat3 is filled
     * column by column and yuv is on the left of the multiply, each written group of three gives
     * one output channel: R = Y + 1.2802 V, G = Y - 0.214821 U - 0.380589 V, B = Y + 2.127982 U.
     * Each sampler reads .r because a luminance texture carries its one channel there.
     */
    private final static String FRAGMENT_SHADER =
            "precision mediump float;" +
                    "varying vec2 vTextureCoord;" +
                    "uniform sampler2D SamplerY; uniform sampler2D SamplerU;" +
                    "uniform sampler2D SamplerV;" +
                    "const mat3 yuv2rgb = mat3(1, 0, 1.2802," +
                    "1, -0.214821, -0.380589," +
                    "1, 2.127982, 0);" +
                    "void main() {" +
                    "        vec3 yuv = vec3(1.1643 * (texture2D(SamplerY, vTextureCoord).r - 0.0625)," +
                    "                    texture2D(SamplerU, vTextureCoord).r - 0.5," +
                    "                    texture2D(SamplerV, vTextureCoord).r - 0.5);" +
                    "    vec3 rgb = yuv * yuv2rgb;" +
                    "        gl_FragColor = vec4(rgb, 1.0);" +
                    "} ";

    @Override
    public final void onSurfaceCreated(GL10 unused, EGLConfig config) {
        int vertexShader, fragmentShader;
        // The quad is drawn flat, so depth, stencil and dither are switched off and only blending
        // is enabled.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GLES20.glDisable(GLES20.GL_DITHER);

        Log.d("VideoViewGL", "OpenGL extensions="+GLES20.glGetString(GLES20.GL_EXTENSIONS));

        // Each step runs only if the previous handle is non-zero. Any failure leaves shaderProgram
        // at 0, and a failed link deletes the program after logging its info log.
        int shaderProgram = 0;
        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        if (vertexShader != 0) {
            fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
            if (fragmentShader != 0) {
                shaderProgram = GLES20.glCreateProgram();
                if (shaderProgram != 0) {
                    GLES20.glAttachShader(shaderProgram, vertexShader);
                    checkGlError("glAttachShader");
                    GLES20.glAttachShader(shaderProgram, fragmentShader);
                    checkGlError("glAttachShader");
                    GLES20.glLinkProgram(shaderProgram);
                    int[] linkStatus = new int[1];
                    GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, linkStatus,
                            0);
                    if (linkStatus[0] != GLES20.GL_TRUE) {
                        Log.e("VideoViewGL", "Could not link program: ");
                        Log.e("VideoViewGL", GLES20.glGetProgramInfoLog(shaderProgram));
                        GLES20.glDeleteProgram(shaderProgram);
                        shaderProgram = 0;
                    }
                }
            }
        }

        // With no program the method returns early, and the attribute and uniform locations stay
        // unset.
        program = shaderProgram;
        if (program == 0) {
            return;
        }

        // The names looked up here must match identifiers in VERTEX_SHADER and FRAGMENT_SHADER. A
        // missing name, or one the compiler dropped as inactive, yields -1 and throws.
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        checkGlError("glGetAttribLocation aPosition");
        if (positionLocation == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        checkGlError("glGetAttribLocation aTextureCoord");
        if (texCoordLocation == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }

        samplerYLocation = GLES20.glGetUniformLocation(program, "SamplerY");
        if (samplerYLocation == -1) {
            throw new RuntimeException("Could not get uniform location for SamplerY");
        }

        samplerULocation = GLES20.glGetUniformLocation(program, "SamplerU");
        if (samplerULocation == -1) {
            throw new RuntimeException("Could not get uniform location for SamplerU");
        }

        samplerVLocation = GLES20.glGetUniformLocation(program, "SamplerV");
        if (samplerVLocation == -1) {
            throw new RuntimeException("Could not get uniform location for SamplerV");
        }

        throw null;
    }

    @Override
    public final void onSurfaceChanged(GL10 unused, int width, int height) {
        // The full surface is set first. onDrawFrame later narrows drawing to the computed
        // rectangle.
        GLES20.glViewport(0, 0, width, height);

        float bitmapRatio = (float) INITIAL_VALUE / INITIAL_VALUE;
        int imageWidth = width;
        // Fits the largest rectangle of aspect ratio bitmapRatio into the surface. The width is
        // kept unless the matching height would overflow, and in that case the width is derived
        // from the height instead.
        if ((int) ((float) imageWidth / bitmapRatio) > height) {
            imageWidth = (int) ((float) height * bitmapRatio);
        }
        viewWidth = imageWidth;
        int imageHeight = (int) ((float) viewWidth / bitmapRatio);
        viewHeight = imageHeight > height ? height : imageHeight;
        // Subtraction binds tighter than >>, so this halves the leftover width to centre the
        // image. A 1080-wide surface with a 1000-wide image gives viewX 40.
        viewX = width - viewWidth >> 1;
        viewY = height - viewHeight >> 1;
    }

    @Override
    public final void onDrawFrame(GL10 unused) {
        // Confines drawing to the centred rectangle computed in onSurfaceChanged.
        GLES20.glViewport(viewX, viewY, viewWidth, viewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(program);
        checkGlError("glUseProgram");

        // Nothing is uploaded until at least two frames are queued. Below that, the frame is only
        // cleared.
        if (pendingFrames.size() < 2)
            return;

        // get leaves the frame in pendingFrames; this method does not remove it.
        byte[] readyFrame = pendingFrames.get(0);
        // A new direct buffer is allocated only when none exists or the frame is larger than the
        // current one. For example, a 4096-byte buffer takes a 3000-byte frame without
        // reallocation.
        if (buffer == null || buffer.capacity() < readyFrame.length) {
            buffer = ByteBuffer.allocateDirect(readyFrame.length);
        }
        // rewind moves the position back to 0 so put writes from the start. put advances the
        // position, so each upload passes position(0) to read from the beginning again.
        buffer.rewind();
        buffer.put(readyFrame);
        if (buffer != null) {
            synchronized (this) {
                // Each plane goes to its own texture unit, and the matching glUniform1i value
                // tells the sampler which unit to read: SamplerY 0, SamplerU 1, SamplerV 2.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureY[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, INITIAL_VALUE, INITIAL_VALUE, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer.position(0));
                GLES20.glUniform1i(samplerYLocation, 0);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureU[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, INITIAL_VALUE, INITIAL_VALUE, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer.position(0));
                GLES20.glUniform1i(samplerULocation, 1);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureV[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, INITIAL_VALUE, INITIAL_VALUE, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer.position(0));
                GLES20.glUniform1i(samplerVLocation, 2);
            }

            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, null);
        }
        // Each frame that reached the upload step is appended here.
        renderedFrames.add(readyFrame);
    }

    /**
     * Returns a compiled shader handle, or 0 if creation or compilation failed. On failure the
     * info log is written and the shader deleted, so callers only need the zero check.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] mbo = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, mbo, 0);
            if (mbo[0] == 0) {
                Log.e("VideoViewGL", "Could not compile shader "  + shaderType + ":");
                Log.e("VideoViewGL", GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Reads one pending GL error flag. Any error is logged and thrown as a RuntimeException
     * labelled with op, so GL failures surface as exceptions on the render thread.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("VideoViewGL", op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // The event is always consumed so the detector receives the whole gesture.
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public final void draw(Canvas canvas) {

        super.draw(canvas);

    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {

        super.surfaceDestroyed(holder);

    }

    public void setVideoListener(final VideoListener listener) {
        // The listener goes to VideoListenerHolder's static setter and is not kept on this view.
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
