package com.torsavia.videotomp3.bean;

/**
 * Size, width and height can be set, while duration is only read.
 */
public interface MediaInfoSource {
  
  void setSize(long length);
  
  void setWidth(int width);
  
  void setHeight(int height);
  
  long getDuration();
  
  int getWidth();
  
  long getSize();
  
  int getHeight();
}
