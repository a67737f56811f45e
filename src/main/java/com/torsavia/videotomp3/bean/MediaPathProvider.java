/*
 * Supplies the file path of a media item through a single getter.
 */
package com.torsavia.videotomp3.bean;

public interface MediaPathProvider {
  
  String getPath();
}
