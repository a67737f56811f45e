/*
 * Mutable record of one clip's timing, playback, audio and drawing settings, plus a copy
 * constructor. Time fields are long microsecond values. The two 16-float arrays hold the display
 * and texture matrices, the size of a 4x4 OpenGL matrix. Most members are plain getters and
 * setters. copyFrom copies the matrix contents into this clip's own arrays, but shares the
 * fileInfo and transform objects with the source.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.PointF;

import unnamed.ClipTransform;

public class VideoClip
{
    /**
     * Kept apart from the float speed field: it starts at 1.0 in the default constructor, and
     * setPlaybackRate and copyFrom overwrite it.
     */
    protected double playbackRate;

    protected VideoFileInfo fileInfo;
    protected long startTimeUs = 0;; //开始时间
    protected long endTimeUs = 0;  //结束时间
    protected long playTimeUs = 0;  //当前播放时间
    protected long trimStartUs = 0;
    protected long trimEndUs = 0;
    protected long presentationTimeUs = 0;
    protected long lastFrameUs = 0;
    protected long seekTimeUs = 0;
    protected float speed = 1.0f;
    protected ClipTransform transform = new ClipTransform();
    //Display矩阵
    protected float[] displayMatrix = new float[16];
    //Texture矩阵
    protected float[] textureMatrix = new float[16];
    protected int layerIndex = 0;
    protected boolean muted = false;
    protected boolean looping = false;
    protected float volume = 1.0f;
    protected int filterType = 0;
    /**
     * Starts at -1 and changes only through setTextureIndex or copyFrom.
     */
    protected int textureIndex = -1;
    protected int drawOrder = -1;
    protected int blendMode = 0;

    public VideoClip()
    {
        new PointF();
        playbackRate = 1.0f;
    }

    // 复制
    public VideoClip(VideoClip clip)
    {
        new PointF();
        this.copyFrom(clip);
    }

    public void setTextureIndex(int textureIndex)
    {
        this.textureIndex = textureIndex;
    }

    public void setLayerIndex(int layerIndex)
    {
        this.layerIndex = layerIndex;
    }

    public int getTextureIndex()
    {
        return this.textureIndex;
    }

    public double getPlaybackRate()
    {
        return playbackRate;
    }

    public long getLastFrameUs()
    {
        return lastFrameUs;
    }

    public long getEndTimeUs()
    {
        return endTimeUs;
    }

    public ClipTransform getTransform()
    {
        return transform;
    }

    /**
     * Unlike getTrackIndex, this dereferences fileInfo directly, so it throws NullPointerException
     * when no file info is set.
     */
    public int getVideoHeight()
    {
        return this.fileInfo.getHeight();
    }

    public int getLayerIndex()
    {
        return layerIndex;
    }

    public int getTrackIndex()
    {
        int trackIndex = 0;
        // Falls back to track 0 when fileInfo is null, so it can be called on a clip with no file.
        if (this.fileInfo != null)
        {
            trackIndex = fileInfo.getTrackIndex();
        }
        return trackIndex;
    }

    public long getStartTimeUs()
    {
        return startTimeUs;
    }

    public int getBlendMode()
    {
        return blendMode;
    }

    public VideoFileInfo getFileInfo()
    {
        return fileInfo;
    }

    /**
     * Returns the live array rather than a copy, so writing into it changes this clip's matrix.
     */
    public float[] getDisplayMatrix()
    {
        return displayMatrix;
    }

    public float getSpeed()
    {
        return speed;
    }

    /**
     * Throws NullPointerException when fileInfo is null, in the same way as getVideoHeight.
     */
    public int getVideoWidth()
    {
        return this.fileInfo.getWidth();
    }

    public int getDrawOrder()
    {
        return drawOrder;
    }

    public float[] getTextureMatrix()
    {
        return textureMatrix;
    }

    public void setPlaybackRate(double playbackRate)
    {
        this.playbackRate = playbackRate;
    }

    private void copyFrom(VideoClip clip)
    {
        this.playbackRate = clip.playbackRate;
        this.fileInfo = clip.fileInfo;
        this.seekTimeUs = clip.seekTimeUs;
        this.startTimeUs = clip.startTimeUs;
        this.endTimeUs = clip.endTimeUs;
        this.playTimeUs = clip.playTimeUs;
        this.trimStartUs = clip.trimStartUs;
        this.trimEndUs = clip.trimEndUs;
        this.presentationTimeUs = clip.presentationTimeUs;
        this.lastFrameUs = clip.lastFrameUs;
        this.speed = clip.speed;
        this.layerIndex = clip.layerIndex;
        this.muted = clip.muted;
        this.looping = clip.looping;
        this.volume = clip.volume;
        this.textureIndex = clip.textureIndex;
        this.drawOrder = clip.drawOrder;
        this.blendMode = clip.blendMode;
        // The transform is assigned by reference, so changes made through either clip's
        // getTransform are visible in both.
        this.transform = clip.transform;
        // Copies this.displayMatrix.length entries, which is 16, so the source array must hold at
        // least that many; the same holds for the texture matrix.
        System.arraycopy(clip.displayMatrix, 0, this.displayMatrix, 0, this.displayMatrix.length);
        System.arraycopy(clip.textureMatrix, 0, this.textureMatrix, 0, this.textureMatrix.length);
    }
}
