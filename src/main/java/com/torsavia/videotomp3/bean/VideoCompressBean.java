/*
 * Holds the settings and source facts for one video compression job and carries them between
 * Android components as a Parcelable. Callers fill it through setters, the base class supplies the
 * duration and shared fields, and copy() gives an independent snapshot through the private copy
 * constructor. writeToParcel and the Parcel constructor must keep the same field order, with base
 * fields first, because a Parcel is read back by position. The output format is fixed to mp4,
 * progress is not stored, and the progress maximum comes from the base duration.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import unnamed.MediaOutput;
import unnamed.MediaUtils2;

public class VideoCompressBean extends BaseMediaBean implements MediaOutput {
   /**
    * Lets Android rebuild instances from a Parcel through the private Parcel constructor; newArray
    * only allocates an empty array of the requested length.
    */
   public static final Creator<VideoCompressBean> CREATOR = new Creator<VideoCompressBean>() {
      public VideoCompressBean createFromParcel(Parcel parcel) {
         return new VideoCompressBean(parcel);
      }

      public VideoCompressBean[] newArray(int n) {
         return new VideoCompressBean[n];
      }
   };
   /**
    * The audio and video encoders to use.
    */
   private String audioCodec;
   private String videoCodec;
   /**
    * 1 small, 2 medium, 3 large, 4 custom.
    */
   private int sizeMode;
   private long clipDuration;
   /**
    * Holds the source rotation in degrees, as the media info gives it.
    */
   private int frameRate;
   private int height;
   private boolean keepAudio;
   private long lastModified;
   /**
    * Starts at 100 for beans made with the no-arg constructor; the Parcel and copy constructors
    * overwrite it.
    */
   private int quality = 100;
   /**
    * The source video bitrate in b/s; the compressed bitrate never goes above it.
    */
   private int targetSize;
   /**
    * The output video bitrate in kb/s.
    */
   private int videoBitrate;
   private int width;
   private int targetWidth;
   private int targetHeight;

   public VideoCompressBean() {
   }

   /**
    * Reads fields in exactly the order writeToParcel writes them, after the base class has
    * consumed its own part; swapping any two reads would shift every later value.
    */
   private VideoCompressBean(Parcel parcel) {
      super(parcel);
      this.audioCodec = parcel.readString();
      this.videoCodec = parcel.readString();
      this.width = parcel.readInt();
      this.height = parcel.readInt();
      this.videoBitrate = parcel.readInt();
      this.targetWidth = parcel.readInt();
      this.targetHeight = parcel.readInt();
      this.frameRate = parcel.readInt();
      boolean flag;
      // keepAudio travels as one byte: any nonzero value reads as true, so the 1 written by
      // writeToParcel round-trips.
      if (parcel.readByte() != 0) {
         flag = true;
      } else {
         flag = false;
      }

      this.keepAudio = flag;
      this.clipDuration = parcel.readLong();
      this.lastModified = parcel.readLong();
      this.targetSize = parcel.readInt();
      this.sizeMode = parcel.readInt();
      this.quality = parcel.readInt();
   }

   /**
    * Field-by-field copy used by copy(); the strings are shared, which is harmless because String
    * is immutable, and every other field is a primitive.
    */
   private VideoCompressBean(VideoCompressBean source) {
      super(source);
      this.audioCodec = source.audioCodec;
      this.videoCodec = source.videoCodec;
      this.width = source.width;
      this.height = source.height;
      this.videoBitrate = source.videoBitrate;
      this.targetWidth = source.targetWidth;
      this.targetHeight = source.targetHeight;
      this.frameRate = source.frameRate;
      this.keepAudio = source.keepAudio;
      this.clipDuration = source.clipDuration;
      this.lastModified = source.lastModified;
      this.targetSize = source.targetSize;
      this.sizeMode = source.sizeMode;
      this.quality = source.quality;
   }

   public int describeContents() {
      return 0;
   }

   @Override
   public String getOutputFormat() {
      // The extension is fixed at mp4.
      return "mp4";
   }

   public String getDurationText() {
      // Formatting of the base-class duration is left to MediaUtils2, so the text form is decided
      // there.
      return MediaUtils2.formatDuration(getDuration());
   }

   public String getAudioCodec() {
      return this.audioCodec;
   }

   public String getVideoCodec() {
      return this.videoCodec;
   }

   public int getHeight() {
      return this.height;
   }

   /**
    * Progress is not kept on this bean: this getter is a constant 0, and setProgress and
    * setProgressMax discard their argument.
    */
   public int getProgress() {
      return 0;
   }

   public int getWidth() {
      return this.width;
   }

   public int getQuality() {
      return this.quality;
   }

   @Override
   public byte getType() {
      // Type tag for this output kind; VideoMergeBean returns 8 from the same method.
      return 11;
   }

   @Override
   public boolean isLossless() {
      // keepAudio has no setter, so this returns true only for a bean read from a Parcel or copied
      // from a bean that already had it set.
      return this.keepAudio;
   }

   @Override
   public boolean isStreamable() {
      return false;
   }

   @Override
   public boolean isVariableBitrate() {
      return false;
   }

   @Override
   public boolean isVideo() {
      return true;
   }

   @Override
   public VideoCompressBean copy() {
      // Returns a new bean built by the copy constructor, so later setter calls on either object
      // leave the other unchanged.
      return new VideoCompressBean(this);
   }

   public int getFrameRate() {
      return this.frameRate;
   }

   public int getTargetWidth() {
      return this.targetWidth;
   }

   public int getTargetHeight() {
      return this.targetHeight;
   }

   public int getSizeMode() {
      return this.sizeMode;
   }

   public long getClipDuration() {
      return this.clipDuration;
   }

   public int getVideoBitrate() {
      return this.videoBitrate;
   }

   public int getTargetSize() {
      return this.targetSize;
   }

   public void setAudioCodec(String audioCodec) {
      this.audioCodec = audioCodec;
   }

   public void setVideoCodec(String videoCodec) {
      this.videoCodec = videoCodec;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   public void setProgress(int progress) {

   }

   public void setProgressMax(int progressMax) {

   }

   public void setQuality(int quality) {
      this.quality = quality;
   }

   public void setFrameRate(int frameRate) {
      this.frameRate = frameRate;
   }

   public void setTargetWidth(int targetWidth) {
      this.targetWidth = targetWidth;
   }

   public void setTargetHeight(int targetHeight) {
      this.targetHeight = targetHeight;
   }

   public void setSizeMode(int sizeMode) {
      this.sizeMode = sizeMode;
   }

   public void setClipDuration(long clipDuration) {
      this.clipDuration = clipDuration;
   }

   public void setVideoBitrate(int videoBitrate) {
      this.videoBitrate = videoBitrate;
   }

   public void setTargetSize(int targetSize) {
      this.targetSize = targetSize;
   }

   public void setWidth(int width) {
      this.width = width;
   }

   /**
    * Writes the base fields first, then this class's fields in the order the Parcel constructor
    * reads them; a new field must be added at the same position in both methods.
    */
   public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeString(this.audioCodec);
      parcel.writeString(this.videoCodec);
      parcel.writeInt(this.width);
      parcel.writeInt(this.height);
      parcel.writeInt(this.videoBitrate);
      parcel.writeInt(this.targetWidth);
      parcel.writeInt(this.targetHeight);
      parcel.writeInt(this.frameRate);
      // Booleans go out as one byte, 1 for true and 0 for false.
      parcel.writeByte((byte) (this.keepAudio ? 1 : 0));
      parcel.writeLong(this.clipDuration);
      parcel.writeLong(this.lastModified);
      parcel.writeInt(this.targetSize);
      parcel.writeInt(this.sizeMode);
      parcel.writeInt(this.quality);
   }

   public int getProgressMax() {
      // The progress maximum is the base duration narrowed to int by a cast, so any fractional
      // part or any range beyond int is lost.
      return (int) getDuration();
   }
}
