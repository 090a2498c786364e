package com.dormenix.kgteacher.bean;

/**
 * Blog detail response: the post as the asking user sees it. VideoActivity reads resData; the
 * presenter itself reads only resCode and resMsg.
 */
public class XiuDetailInfo extends ResBaseInfo {
    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    /**
     * liked and collected are 1 when the asking user has liked or collected the post; replyNum
     * counts replies of both levels.
     */
    public static class ResData {
        private String creatorId;
        private String videoUrl;
        private int likeNum;
        private int liked;
        private int collected;
        private int replyNum;

        public String getCreatorId() {
            return creatorId;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public void setLikeNum(int likeNum) {
            this.likeNum = likeNum;
        }

        public int getLiked() {
            return liked;
        }

        public void setLiked(int liked) {
            this.liked = liked;
        }

        public int getCollected() {
            return collected;
        }

        public void setCollected(int collected) {
            this.collected = collected;
        }

        public int getReplyNum() {
            return replyNum;
        }

        public void setReplyNum(int replyNum) {
            this.replyNum = replyNum;
        }
    }
}
