/*
 * Shows video frames on a GLSurfaceView placed inside an inflated layout, and forwards taps on
 * that layout's container to a listener. Construction runs initView, which creates the player,
 * builds the surface and installs an inner renderer. After that, each requestRender call makes the
 * GL thread run onDrawFrame, which asks the player to draw at the size last reported by
 * onSurfaceChanged. Click handling and touch enabling both act on the same container view.
 */
package com.jalralin.mvp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.DefaultVideoPlayer;
import unnamed.Logger;
import unnamed.VideoPlayer;

@TargetApi(14)
public class VideoView extends FrameLayout implements View.OnClickListener {
    private VideoPlayer videoPlayer;
    private GLSurfaceView glSurfaceView;
    private RelativeLayout controlContainer;

    private OnClickListener clickListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Sets the EGL options before setRenderer and the render mode after it, because GLSurfaceView
     * rejects configuration calls once a renderer is set and needs a renderer before
     * setRenderMode.
     */
    public void initView(Context context) {
        videoPlayer = new DefaultVideoPlayer();

        LayoutInflater.from(context).inflate(R.layout.gb, this);
        controlContainer = (RelativeLayout) findViewById(R.id.x9);
        glSurfaceView = new GLSurfaceView(context);
        controlContainer.addView(glSurfaceView);

        glSurfaceView.setVisibility(View.VISIBLE);
        glSurfaceView.setEGLContextClientVersion(2);
        // Asks for 8-bit red, green, blue and alpha, a 16-bit depth buffer and no stencil,
        // matching the RGBA_8888 surface format set next.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setRenderer(new FrameRenderer());
        // Frames are drawn only when requestRender is called, not continuously.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * GLSurfaceView.requestRender may be called from any thread; the null check makes this a no-op
     * if the surface is missing.
     */
    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(VideoView.this);
        }
    }

    /**
     * View.setOnClickListener marks a view clickable, so calling this with false before
     * setOnClickListener is undone by that call.
     */
    public void setEnabledTouch(boolean enabled) {
        if (controlContainer != null) {
            controlContainer.setClickable(enabled);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        controlContainer.setOnClickListener(l == null ? null : this);
    }

    private class FrameRenderer implements GLSurfaceView.Renderer {
        int renderWidth;
        int renderHeight;

        @Override
        public void onDrawFrame(GL10 gl) {
            // Locks on the VideoView class, not the instance, so every VideoView in the process,
            // and any other code locking that class, shares one lock with each frame draw.
            synchronized (VideoView.class) {
                if (videoPlayer != null) {
                    try {
                        videoPlayer.renderFrame(renderWidth, renderHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Logger.log("VideoView", "width:" + width + ",height:" + height);
            // Stored for onDrawFrame, which passes them to the player. They stay 0 until the first
            // surface change.
            renderWidth = width;
            renderHeight = height;
            GLES20.glViewport(0, 0, width, height);
        }
    }

}
