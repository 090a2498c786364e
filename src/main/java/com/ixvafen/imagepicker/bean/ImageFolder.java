/*
 * Holds one image folder's name, path, cover image, image list and count, and gives folders value
 * equality so that collections can find a folder again by its path and name.
 */
package com.ixvafen.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder of images: its name, path, cover and images. Two folders are equal when path and name
 * match.
 */
public class ImageFolder implements Serializable {
    private String name;  //当前文件夹的名字
    private String path;  //当前文件夹的路径
    private ImageItem cover;   //当前文件夹需要要显示的缩略图，默认为最近的一次图片
    private ArrayList<ImageItem> images;  //当前文件夹下所有图片的集合
    private int count;    //图片数量

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageFolder) {
            ImageFolder other = (ImageFolder) o;
            // Both fields are compared ignoring case; path and name must be non-null here, or this
            // throws.
            return path.equalsIgnoreCase(other.path) && name.equalsIgnoreCase(other.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only the path is hashed, lowercased to agree with the case-blind equals; folders that
        // share a path but differ in name land in the same bucket and are then told apart by
        // equals.
        return path.toLowerCase().hashCode();
    }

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

    public ImageItem getCover() {
        return cover;
    }

    public void setCover(ImageItem cover) {
        this.cover = cover;
    }

    public ArrayList<ImageItem> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
