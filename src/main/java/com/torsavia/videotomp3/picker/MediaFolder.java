/*
 * Holds one folder's media file list, name, modification time and file count.
 */
package com.torsavia.videotomp3.picker;

import java.util.List;

public class MediaFolder {

    public List<MediaFileInfo> mediaFiles;
    public String folderName;
    public long lastModified;
    public int count;
}
