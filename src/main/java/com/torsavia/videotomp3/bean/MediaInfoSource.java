package com.torsavia.videotomp3.bean;

/**
 * Size, width and height can be set, while duration is only read. The cut range (start and end in
 * ms) is what CutController edits.
 */
public interface MediaInfoSource {
  
  void setSize(long length);
  
  void setWidth(int width);
  
  void setHeight(int height);
  
  long getDuration();
  
  int getWidth();
  
  long getSize();
  
  int getHeight();

  int getStartTime();

  int getEndTime();

  void setStartTime(int startTime);

  void setEndTime(int endTime);
}
