package com.dormenix.kgteacher.bean;

import java.util.List;

/**
 * The user's collect folders. resData is null until set.
 */
public class CollectFolderInfo extends ResBaseInfo {
    private List<FolderInfo> resData;

    public List<FolderInfo> getResData() {
        return resData;
    }

    public void setResData(List<FolderInfo> resData) {
        this.resData = resData;
    }

    /**
     * One folder. imageUrlList may be null or empty; only its first entry is shown.
     */
    public static class FolderInfo {
        private String id;
        private String folderName;
        private String[] imageUrlList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFolderName() {
            return folderName;
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        public String[] getImageUrlList() {
            return imageUrlList;
        }

        public void setImageUrlList(String[] imageUrlList) {
            this.imageUrlList = imageUrlList;
        }
    }
}
