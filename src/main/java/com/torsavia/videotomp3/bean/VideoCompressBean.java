package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import unnamed.MediaUtils2;
import unnamed.Resizable;

/**
 * Settings for compressing one video. The bean travels as a Parcelable, so the Parcel constructor
 * and writeToParcel must keep an identical field order.
 */
public class VideoCompressBean extends BaseMediaBean implements Resizable {
   public static final Creator<VideoCompressBean> CREATOR = new Creator<VideoCompressBean>() {
      public VideoCompressBean createFromParcel(Parcel parcel) {
         return new VideoCompressBean(parcel);
      }

      public VideoCompressBean[] newArray(int n) {
         return new VideoCompressBean[n];
      }
   };
   private int audioBitrate;
   private int bitrate;
   private String fileName;
   private String filePath;
   private int frameRate;
   private int height;
   private boolean keepAudio;
   private long lastModified;
   private String outputPath;
   /**
    * The default of 100 applies only to beans built with the no-argument constructor. The Parcel
    * and copy constructors overwrite it.
    */
   private int quality = 100;
   private int targetSize;
   private long videoDuration;
   private int videoBitrate;
   private int width;

   public VideoCompressBean() {
   }

   /**
    * Reads the superclass part first, then each field in exactly the order writeToParcel writes
    * them. Adding, dropping or reordering a field on one side only shifts every later read.
    * keepAudio arrives as one byte, and any nonzero byte reads as true.
    */
   private VideoCompressBean(Parcel parcel) {
      super(parcel);
      this.filePath = parcel.readString();
      this.outputPath = parcel.readString();
      this.width = parcel.readInt();
      this.height = parcel.readInt();
      this.videoBitrate = parcel.readInt();
      this.audioBitrate = parcel.readInt();
      this.frameRate = parcel.readInt();
      boolean flag;
      if (parcel.readByte() != 0) {
         flag = true;
      } else {
         flag = false;
      }

      this.keepAudio = flag;
      this.videoDuration = parcel.readLong();
      this.lastModified = parcel.readLong();
      this.targetSize = parcel.readInt();
      this.fileName = parcel.readString();
      this.bitrate = parcel.readInt();
      this.quality = parcel.readInt();
   }

   /**
    * Field-by-field copy used by copy(). lastModified has no accessor but is still carried here
    * and in the parcel, so a new field has to be added here, in the Parcel constructor and in
    * writeToParcel together.
    */
   private VideoCompressBean(VideoCompressBean source) {
      super(source);
      this.filePath = source.filePath;
      this.outputPath = source.outputPath;
      this.width = source.width;
      this.height = source.height;
      this.videoBitrate = source.videoBitrate;
      this.audioBitrate = source.audioBitrate;
      this.frameRate = source.frameRate;
      this.keepAudio = source.keepAudio;
      this.videoDuration = source.videoDuration;
      this.lastModified = source.lastModified;
      this.targetSize = source.targetSize;
      this.fileName = source.fileName;
      this.bitrate = source.bitrate;
      this.quality = source.quality;
   }

   public int describeContents() {
      return 0;
   }

   @Override
   public String getDisplayName() {
      // The extension is fixed at mp4, whatever outputPath holds.
      return "mp4";
   }

   public String getDurationText() {
      return MediaUtils2.formatDuration(this.videoDuration);
   }

   public String getFilePath() {
      return this.filePath;
   }

   public int getHeight() {
      return this.height;
   }

   @Override
   public int getProgress() {
      return 0;
   }

   public int getWidth() {
      return this.width;
   }

   public String getOutputPath() {
      return this.outputPath;
   }

   public int getQuality() {
      return this.quality;
   }

   @Override
   public byte getType() {
      // Fixed type code. VideoMergeBean returns 8.
      return 11;
   }

   @Override
   public boolean isLossless() {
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
      return new VideoCompressBean(this);
   }

   public int getFrameRate() {
      return this.frameRate;
   }

   public int getAudioBitrate() {
      return this.audioBitrate;
   }

   /**
    * Kept apart from videoBitrate. Each has its own setter and its own slot in the parcel.
    */
   public int getBitrate() {
      return this.bitrate;
   }

   public long getDuration() {
      return this.videoDuration;
   }

   public String getFileName() {
      return this.fileName;
   }

   public int getVideoBitrate() {
      return this.videoBitrate;
   }

   public int getTargetSize() {
      return this.targetSize;
   }

   public void setFilePath(String filePath) {
      this.filePath = filePath;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   @Override
   public void setProgress(int progress) {

   }

   @Override
   public void setProgressMax(int progressMax) {

   }

   public void setOutputPath(String outputPath) {
      this.outputPath = outputPath;
   }

   public void setQuality(int quality) {
      this.quality = quality;
   }

   public void setFrameRate(int frameRate) {
      this.frameRate = frameRate;
   }

   public void setAudioBitrate(int audioBitrate) {
      this.audioBitrate = audioBitrate;
   }

   public void setBitrate(int bitrate) {
      this.bitrate = bitrate;
   }

   /**
    * Stores into videoDuration, which getDuration and getDurationText read.
    */
   public void setDuration(long duration) {
      this.videoDuration = duration;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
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
    * The superclass part comes first, and the rest matches the Parcel constructor slot for slot.
    * keepAudio is written as 1 for true and 0 for false.
    */
   public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeString(this.filePath);
      parcel.writeString(this.outputPath);
      parcel.writeInt(this.width);
      parcel.writeInt(this.height);
      parcel.writeInt(this.videoBitrate);
      parcel.writeInt(this.audioBitrate);
      parcel.writeInt(this.frameRate);
      parcel.writeByte((byte) (this.keepAudio ? 1 : 0));
      parcel.writeLong(this.videoDuration);
      parcel.writeLong(this.lastModified);
      parcel.writeInt(this.targetSize);
      parcel.writeString(this.fileName);
      parcel.writeInt(this.bitrate);
      parcel.writeInt(this.quality);
   }

   @Override
   public int getProgressMax() {
      return (int) this.duration;
   }
}
