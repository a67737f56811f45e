/*
 * Owns one GL texture name together with the SurfaceTexture and Surface built on top of it, so
 * that frames written to the Surface reach that texture. The constructor calls setupSurface, which
 * first releases anything already held and then generates a new texture and wraps it. release
 * tears things down in reverse order and resets the id to -1. The GLES20 calls require a current
 * GL context on the calling thread.
 */
package com.jalralin.instashot.videoengine;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ClipSurface
{
    private int textureId = -1;
    private Surface surface;
    private SurfaceTexture surfaceTexture;


    public ClipSurface()
    {
        setupSurface();
    }

    /**
     * 申请一块纹理并创建SurfaceTextture
     */

    public void setupSurface()
    {
        Log.i("ClipSurface", "SurfaceSetup");
        // Releasing first means repeated setup frees the old objects; release also resets
        // textureId to -1, so the branch below always generates a fresh texture.
        release();
        if (this.textureId == -1)
        {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            this.textureId = textures[0];
        }

        this.surfaceTexture = new SurfaceTexture(this.textureId);
        this.surface = new Surface(this.surfaceTexture);
    }

    public int getTextureId()
    {
        return this.textureId;
    }

    public SurfaceTexture getSurfaceTexture()
    {
        return surfaceTexture;
    }

    public Surface getSurface()
    {
        return surface;
    }


    public void release()
    {
        Log.i("ClipSurface", "mSurface && mSurTexture release!");

        if (surface != null)
        {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null)
        {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (textureId != -1)
        {
            // After deletion, the -1 reset below makes a second release call skip this step and
            // only log.
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }

        textureId = -1;
    }

    //监听视频帧事件
    public void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener)
    {
        // surfaceTexture is null after release until setupSurface runs again, so calling this in
        // between throws NullPointerException.
        surfaceTexture.setOnFrameAvailableListener(listener);
    }

}
