/*
 * Describes a job that merges several selected videos into one output: output size and aspect
 * ratio, audio and video codec strings, play order, merge style, transition length and the list of
 * clips. It extends VideoBean, whose fields are parceled first, and adds its own fields followed
 * by the clip list as a typed list of MultiSelectVideoInfo. copy() goes through the copy
 * constructor, which duplicates the list container. toString turns play order and merge style into
 * names through FilterBuilder.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import java.util.ArrayList;

import unnamed.FilterBuilder;

public class VideoMergeBean extends VideoBean {
   /**
    * Rebuilds beans through the public Parcel constructor; newArray only allocates an empty array
    * of the requested length.
    */
   public static final Creator<VideoMergeBean> CREATOR = new Creator<VideoMergeBean>() {
      public VideoMergeBean createFromParcel(Parcel parcel) {
         return new VideoMergeBean(parcel);
      }

      public VideoMergeBean[] newArray(int n) {
         return new VideoMergeBean[n];
      }
   };
   private int formatIndex;
   private int mergeStyle;
   private int outputHeight;
   private String outputAudioBitrate;
   private String outputAudioCodec;
   private String outputAudioFrequency;
   private String outputVideoCodec;
   private int outputWidth;
   private int playOrder;
   private int ratioHeight;
   private int ratioWidth;
   /**
    * The amix dropout transition, in seconds, when clips play together.
    */
   private int transitionDuration;
   /**
    * The initializer makes the list non-null before any constructor body runs; the Parcel
    * constructor depends on this, because readTypedList fills an existing list.
    */
   private ArrayList<MultiSelectVideoInfo> selectedVideos = new ArrayList<>();

   public VideoMergeBean() {
   }

   /**
    * Reads the base-class part first, then this class's fields in the order writeToParcel writes
    * them, and the clip list last.
    */
   public VideoMergeBean(Parcel p) {
      super(p);
      formatIndex = p.readInt();
      ratioWidth = p.readInt();
      ratioHeight = p.readInt();
      outputWidth = p.readInt();
      outputHeight = p.readInt();
      outputAudioCodec = p.readString();
      outputAudioFrequency = p.readString();
      outputAudioBitrate = p.readString();
      outputVideoCodec = p.readString();
      playOrder = p.readInt();
      mergeStyle = p.readInt();
      transitionDuration = p.readInt();
      // Each clip is recreated through MultiSelectVideoInfo.CREATOR into the list made by the
      // field initializer.
      p.readTypedList(selectedVideos, MultiSelectVideoInfo.CREATOR);
   }

   /**
    * Copies scalars, strings and the clip list; the clips themselves are shared. copy() relies on
    * this constructor.
    */
   public VideoMergeBean(VideoMergeBean src) {
      super(src);
      formatIndex = src.getFormatIndex();
      ratioWidth = src.getRatioWidth();
      ratioHeight = src.getRatioHeight();
      outputWidth = src.getOutputWidth();
      outputHeight = src.getOutputHeight();
      outputAudioCodec = src.getOutputAudioCodec();
      outputAudioFrequency = src.getOutputAudioFrequency();
      outputAudioBitrate = src.getOutputAudioBitrate();
      outputVideoCodec = src.getOutputVideoCodec();
      playOrder = src.getPlayOrder();
      mergeStyle = src.getMergeStyle();
      transitionDuration = src.getTransitionDuration();
      // src.getVideoList() must be non-null here, because the ArrayList copy constructor throws
      // NullPointerException on null.
      selectedVideos = new ArrayList<>(src.getVideoList());
   }

   public void setOutputHeight(int outputHeight) {
      this.outputHeight = outputHeight;
   }

   public byte getType() {
      // Type tag for this output kind; VideoCompressBean returns 11 from the same method.
      return 8;
   }

   public void setOutputVideoCodec(String outputVideoCodec) {
      this.outputVideoCodec = outputVideoCodec;
   }

   public void setOutputWidth(int outputWidth) {
      this.outputWidth = outputWidth;
   }

   public void setPlayOrder(int playOrder) {
      this.playOrder = playOrder;
   }

   public void setRatioHeight(int ratioHeight) {
      this.ratioHeight = ratioHeight;
   }

   public boolean isLossless() {
      return false;
   }

   public void setRatioWidth(int ratioWidth) {
      this.ratioWidth = ratioWidth;
   }

   /**
    * Stores the caller's list itself, not a copy, so later changes to that list show up in this
    * bean; a null list would make toString throw NullPointerException.
    */
   public void setVideoList(ArrayList<MultiSelectVideoInfo> videoList) {
      this.selectedVideos = videoList;
   }

   public boolean isVariableBitrate() {
      return false;
   }

   public boolean isStreamable() {
      return false;
   }

   public boolean isVideo() {
      return true;
   }

   @Override
   public VideoMergeBean copy() {
      return new VideoMergeBean(this);
   }

   public int getFormatIndex() {
      return this.formatIndex;
   }

   public int getMergeStyle() {
      return this.mergeStyle;
   }

   public String getOutputAudioBitrate() {
      return this.outputAudioBitrate;
   }

   public String getOutputAudioCodec() {
      return this.outputAudioCodec;
   }

   public int describeContents() {
      return 0;
   }

   public String getOutputAudioFrequency() {
      return this.outputAudioFrequency;
   }

   public int getOutputHeight() {
      return this.outputHeight;
   }

   public String getOutputVideoCodec() {
      return this.outputVideoCodec;
   }

   public int getOutputWidth() {
      return this.outputWidth;
   }

   public int getPlayOrder() {
      return this.playOrder;
   }

   public int getRatioHeight() {
      return this.ratioHeight;
   }

   public int getRatioWidth() {
      return this.ratioWidth;
   }

   public String toString() {

      // Reports only the number of clips, not their contents, and prints playOrder and mergeStyle
      // as names from FilterBuilder rather than as raw ints.
      return "VideoMergeBean{formatIndex=" + this.formatIndex + ", ratioWidth=" + this.ratioWidth + ", ratioHeight=" + this.ratioHeight + ", outputWidth=" + this.outputWidth + ", outputHeight=" + this.outputHeight + ", video size=" + this.selectedVideos.size() + ", outputAudioCodec='" + this.outputAudioCodec + '\'' + ", outputAudioFrequency='" + this.outputAudioFrequency + '\'' + ", outputAudioBitrate='" + this.outputAudioBitrate + '\'' + ", outputVideoCodec='" + this.outputVideoCodec + '\'' + ", playOrder=" + FilterBuilder.getPlayOrderName(this.playOrder) + ", mergeStyle=" + FilterBuilder.getMergeStyleName(this.mergeStyle) + '}';
   }

   public ArrayList<MultiSelectVideoInfo> getVideoList() {
      // Returns the live list, so callers that add or remove clips change this bean directly.
      return this.selectedVideos;
   }

   public void setMergeStyle(int mergeStyle) {
      this.mergeStyle = mergeStyle;
   }

   public int getTransitionDuration() {
      return this.transitionDuration;
   }

   public void setTransitionDuration(int transitionDuration) {
      this.transitionDuration = transitionDuration;
   }

   @Override
   public void writeToParcel(Parcel parcel, int n) {
      // Base fields go first, then this class's fields, then the clip list; the Parcel constructor
      // reads in exactly this order, so a field added here must be read at the same position.
      super.writeToParcel(parcel, n);
      parcel.writeInt(this.formatIndex);
      parcel.writeInt(this.ratioWidth);
      parcel.writeInt(this.ratioHeight);
      parcel.writeInt(this.outputWidth);
      parcel.writeInt(this.outputHeight);
      parcel.writeString(this.outputAudioCodec);
      parcel.writeString(this.outputAudioFrequency);
      parcel.writeString(this.outputAudioBitrate);
      parcel.writeString(this.outputVideoCodec);
      parcel.writeInt(this.playOrder);
      parcel.writeInt(this.mergeStyle);
      parcel.writeInt(this.transitionDuration);
      // writeTypedList writes the count and then each clip's own parcel form, which readTypedList
      // reverses.
      parcel.writeTypedList(this.selectedVideos);
   }

   public void setOutputAudioBitrate(String outputAudioBitrate) {
      this.outputAudioBitrate = outputAudioBitrate;
   }

   public void setOutputAudioCodec(String outputAudioCodec) {
      this.outputAudioCodec = outputAudioCodec;
   }

   @Override
   public String getOutputFormat() {
      // The merge is encoded with libx264 and aac, so the output is an mp4 whatever formatIndex
      // holds.
      return "mp4";
   }

   public void setOutputAudioFrequency(String outputAudioFrequency) {
      this.outputAudioFrequency = outputAudioFrequency;
   }

}
