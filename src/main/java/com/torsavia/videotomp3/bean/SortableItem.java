/*
 * Holds one list entry's title, path, subtitle, icon, timestamp and checked flag, and defines how
 * entries order when sorted. Subtitle starts empty and sortOrder starts at -1.
 */
package com.torsavia.videotomp3.bean;

import android.graphics.drawable.Drawable;

public class SortableItem implements Comparable<SortableItem> {
  
  private String title;
  private String path;
  private String subtitle = "";
  private Drawable icon;
  private long timestamp;
  private boolean checked;
  private int sortOrder = -1;
  
  public SortableItem(String title, String path) {
    this.title = title;
    this.path = path;
  }
  
  public String getPath() {
    return path;
  }
  
  public long getTimestamp() {
    return timestamp;
  }
  
  public Drawable getIcon() {
    return icon;
  }
  
  public String getSubtitle() {
    return subtitle;
  }
  
  public String getTitle() {
    return title;
  }
  
  public boolean isChecked() {
    return checked;
  }
  
  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }
  
  public void setIcon(Drawable icon) {
    this.icon = icon;
  }
  
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
  
  public void setChecked(boolean checked) {
    this.checked = checked;
  }
  
  // Higher sort order first, then newest timestamp first
  @Override
  public int compareTo(SortableItem sortableItem) {
    if (sortableItem.sortOrder == sortOrder) {
      // Arguments are swapped so the larger timestamp ranks first: this 10 against other 20 gives
      // compare(20, 10) = 1, placing this entry after.
      return Long.compare(sortableItem.timestamp, timestamp);
    }
    // Never returns 0 here: sortOrder 2 against 5 returns 1, so this entry follows.
    return sortOrder < sortableItem.sortOrder ? 1 : -1;
  }
}
