package com.aliyun.demo.crop.media;

import java.util.List;

/**
 * A folder of videos: its name and path, the video shown as its cover and the videos in it. Two
 * folders are equal when their paths are, so VideoDataSource finds a folder's group by path.
 */
public class VideoFolder {
    private String name;
    private String path;
    private MediaInfo cover;
    private List<MediaInfo> images;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public MediaInfo getCover() {
        return cover;
    }

    public void setCover(MediaInfo cover) {
        this.cover = cover;
    }

    public List<MediaInfo> getImages() {
        return images;
    }

    public void setImages(List<MediaInfo> images) {
        this.images = images;
    }

    /** The number of videos in the folder. */
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoFolder && path.equals(((VideoFolder) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
