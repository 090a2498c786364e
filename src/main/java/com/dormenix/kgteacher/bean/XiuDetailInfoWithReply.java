/*
 * Models a paged list of replies under ResBaseInfo: resData holds a page number, a page total and
 * a list of ReplyInfo, and each ReplyInfo can carry a list of TwoReplyInfo beneath it. A
 * TwoReplyInfo has no list of its own, so the model stops at two levels. Both reply classes define
 * equality and hash codes by id alone, so collections treat two objects with the same id as one
 * reply even when their other fields differ. A TwoReplyInfo can also hold its parent's id and a
 * reference to the parent ReplyInfo, but nothing here fills them in.
 */
package com.dormenix.kgteacher.bean;

import android.text.TextUtils;

import java.util.List;

public class XiuDetailInfoWithReply extends ResBaseInfo {
    /**
     * Null until set, so callers must check it before reading the page fields or the list.
     */
    private ResData resData;

    public ResData getResData() {
        return resData;
    }

    public void setResData(ResData resData) {
        this.resData = resData;
    }

    public static class ResData{
        /**
         * pageNum and pageTotal are stored as given, and nothing here checks that pageNum stays
         * within pageTotal or derives either value from resultList.
         */
        private int pageNum;
        private int pageTotal;
        /**
         * Holds the replies of this page. Because ReplyInfo equality is by id, contains, indexOf
         * and remove on this list match any object with the same id, not only the same instance.
         */
        private List<ReplyInfo> resultList;

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageTotal() {
            return pageTotal;
        }

        public void setPageTotal(int pageTotal) {
            this.pageTotal = pageTotal;
        }

        public List<ReplyInfo> getResultList() {
            return resultList;
        }

        public void setResultList(List<ReplyInfo> resultList) {
            this.resultList = resultList;
        }

        /**
         * One top-level reply with creator, target, subject and display fields, plus its own list
         * of TwoReplyInfo entries.
         */
        public static class ReplyInfo {
            /**
             * A ready-made time description string; the class holds no raw timestamp that replies
             * could be ordered by.
             */
            private String createTimeDesc;
            private String creatorId;
            private String headImageUrl;
            private String id;
            private String replyContent;
            private String replyShowName;
            /**
             * An int flag rather than a boolean, whose values are set by whoever fills the object.
             */
            private int replyerIsPublisher;
            /**
             * subjectCreatorId and creatorId are separate fields, and nothing here compares them
             * to set replyerIsPublisher.
             */
            private String subjectCreatorId;
            private String subjectId;
            private String subjectName;
            private String subjectType;
            private String toPersonId;
            private String toReplyId;
            private String toReplyName;
            /**
             * A count stored apart from twoLevelReplyList, and nothing ties it to the list's size.
             * For example, a count of 5 alongside a list of 2 entries is a state this class
             * allows.
             */
            private int twoLevelReplyNumber;
            /**
             * Holds TwoReplyInfo entries, the same type that TwoReplyWrap carries in its resData;
             * the field is null until set.
             */
            private List<TwoReplyInfo> twoLevelReplyList;
            /**
             * Only stored; nothing here derives it from twoLevelReplyNumber or from the list.
             */
            private boolean hasMore;

            public String getId() {
                return id;
            }

            /**
             * Since equality and hash code follow the id, changing the id of an object already
             * held in a hash-based set or map changes its hash, and lookups will then miss it.
             */
            public void setId(String id) {
                this.id = id;
            }

            public String getSubjectType() {
                return subjectType;
            }

            public void setSubjectType(String subjectType) {
                this.subjectType = subjectType;
            }

            public String getSubjectId() {
                return subjectId;
            }

            public void setSubjectId(String subjectId) {
                this.subjectId = subjectId;
            }

            public String getSubjectName() {
                return subjectName;
            }

            public void setSubjectName(String subjectName) {
                this.subjectName = subjectName;
            }

            public String getReplyContent() {
                return replyContent;
            }

            public void setReplyContent(String replyContent) {
                this.replyContent = replyContent;
            }

            public String getToReplyId() {
                return toReplyId;
            }

            public void setToReplyId(String toReplyId) {
                this.toReplyId = toReplyId;
            }

            public String getToPersonId() {
                return toPersonId;
            }

            public void setToPersonId(String toPersonId) {
                this.toPersonId = toPersonId;
            }

            public String getToReplyName() {
                return toReplyName;
            }

            public void setToReplyName(String toReplyName) {
                this.toReplyName = toReplyName;
            }

            public String getCreatorId() {
                return creatorId;
            }

            public void setCreatorId(String creatorId) {
                this.creatorId = creatorId;
            }

            public String getReplyShowName() {
                return replyShowName;
            }

            public void setReplyShowName(String replyShowName) {
                this.replyShowName = replyShowName;
            }

            public String getCreateTimeDesc() {
                return createTimeDesc;
            }

            public void setCreateTimeDesc(String createTimeDesc) {
                this.createTimeDesc = createTimeDesc;
            }

            public String getHeadImageUrl() {
                return headImageUrl;
            }

            public void setHeadImageUrl(String headImageUrl) {
                this.headImageUrl = headImageUrl;
            }

            public String getSubjectCreatorId() {
                return subjectCreatorId;
            }

            public void setSubjectCreatorId(String subjectCreatorId) {
                this.subjectCreatorId = subjectCreatorId;
            }

            public int getTwoLevelReplyNumber() {
                return twoLevelReplyNumber;
            }

            public void setTwoLevelReplyNumber(int twoLevelReplyNumber) {
                this.twoLevelReplyNumber = twoLevelReplyNumber;
            }

            public int getReplyerIsPublisher() {
                return replyerIsPublisher;
            }

            public void setReplyerIsPublisher(int replyerIsPublisher) {
                this.replyerIsPublisher = replyerIsPublisher;
            }

            public List<TwoReplyInfo> getTwoLevelReplyList() {
                return twoLevelReplyList;
            }

            public void setTwoLevelReplyList(List<TwoReplyInfo> twoLevelReplyList) {
                this.twoLevelReplyList = twoLevelReplyList;
            }

            public boolean isHasMore() {
                return hasMore;
            }

            public void setHasMore(boolean hasMore) {
                this.hasMore = hasMore;
            }

            /**
             * Two ReplyInfo objects are equal when their ids match through TextUtils.equals, which
             * also counts two null ids as equal; every other field is ignored. For example,
             * replies with id "r1" but different replyContent are equal, so list.remove with a
             * fresh ReplyInfo whose id is "r1" removes the stored one. A TwoReplyInfo never equals
             * a ReplyInfo, even with the same id, since neither class extends the other.
             */
            @Override
            public boolean equals(Object o) {
                if (o instanceof ReplyInfo) {
                    ReplyInfo temp = (ReplyInfo) o;
                    return TextUtils.equals(temp.getId(), this.id);
                }

                return false;
            }

            /**
             * From the id alone, so replies that equals matches hash alike.
             */
            @Override
            public int hashCode() {
                // A null id hashes to 0, which fits equals treating any two null-id replies as
                // equal.
                return id == null ? 0 : id.hashCode();
            }

            /**
             * A second-level reply with the same fields as ReplyInfo, minus the count, the list
             * and hasMore, plus parentId and a parentReply reference.
             */
            public static class TwoReplyInfo {
                private String createTimeDesc;
                private String creatorId;
                private String headImageUrl;
                private String id;
                private String replyContent;
                private String replyShowName;
                private int replyerIsPublisher;
                private String subjectCreatorId;
                private String subjectId;
                private String subjectName;
                private String subjectType;
                private String toPersonId;
                private String toReplyId;
                private String toReplyName;
                /**
                 * Stored as given; nothing here checks that it matches parentReply's id when both
                 * are set.
                 */
                private String parentId;
                /**
                 * If this points to a ReplyInfo whose twoLevelReplyList contains this object, the
                 * two objects reference each other, so any code that walks the fields recursively
                 * must stop at this link.
                 */
                private ReplyInfo parentReply;

                public String getId() {
                    return id;
                }

                /**
                 * As in ReplyInfo, changing the id of an object already held in a hash-based set
                 * or map changes its hash, and lookups will then miss it.
                 */
                public void setId(String id) {
                    this.id = id;
                }

                public String getSubjectType() {
                    return subjectType;
                }

                public void setSubjectType(String subjectType) {
                    this.subjectType = subjectType;
                }

                public String getSubjectId() {
                    return subjectId;
                }

                public void setSubjectId(String subjectId) {
                    this.subjectId = subjectId;
                }

                public String getSubjectName() {
                    return subjectName;
                }

                public void setSubjectName(String subjectName) {
                    this.subjectName = subjectName;
                }

                public String getReplyContent() {
                    return replyContent;
                }

                public void setReplyContent(String replyContent) {
                    this.replyContent = replyContent;
                }

                public String getToReplyId() {
                    return toReplyId;
                }

                public void setToReplyId(String toReplyId) {
                    this.toReplyId = toReplyId;
                }

                public String getToPersonId() {
                    return toPersonId;
                }

                public void setToPersonId(String toPersonId) {
                    this.toPersonId = toPersonId;
                }

                public String getToReplyName() {
                    return toReplyName;
                }

                public void setToReplyName(String toReplyName) {
                    this.toReplyName = toReplyName;
                }

                public String getCreatorId() {
                    return creatorId;
                }

                public void setCreatorId(String creatorId) {
                    this.creatorId = creatorId;
                }

                public String getReplyShowName() {
                    return replyShowName;
                }

                public void setReplyShowName(String replyShowName) {
                    this.replyShowName = replyShowName;
                }

                public String getCreateTimeDesc() {
                    return createTimeDesc;
                }

                public void setCreateTimeDesc(String createTimeDesc) {
                    this.createTimeDesc = createTimeDesc;
                }

                public String getHeadImageUrl() {
                    return headImageUrl;
                }

                public void setHeadImageUrl(String headImageUrl) {
                    this.headImageUrl = headImageUrl;
                }

                public String getSubjectCreatorId() {
                    return subjectCreatorId;
                }

                public void setSubjectCreatorId(String subjectCreatorId) {
                    this.subjectCreatorId = subjectCreatorId;
                }

                public String getParentId() {
                    return parentId;
                }

                public void setParentId(String parentId) {
                    this.parentId = parentId;
                }

                public int getReplyerIsPublisher() {
                    return replyerIsPublisher;
                }

                public void setReplyerIsPublisher(int replyerIsPublisher) {
                    this.replyerIsPublisher = replyerIsPublisher;
                }

                public ReplyInfo getParentReply() {
                    return parentReply;
                }

                /**
                 * Stores the reference as given without copying, so later changes to the parent
                 * are visible through getParentReply.
                 */
                public void setParentReply(ReplyInfo parentReply) {
                    this.parentReply = parentReply;
                }

                /**
                 * Equal to another TwoReplyInfo when the ids match by TextUtils.equals, null ids
                 * included, regardless of parent or content. So the same id under two different
                 * parents counts as one entry in a set.
                 */
                @Override
                public boolean equals(Object o) {
                    if (o instanceof TwoReplyInfo) {
                        TwoReplyInfo temp = (TwoReplyInfo) o;
                        return TextUtils.equals(temp.getId(), this.id);
                    }

                    return false;
                }

                /**
                 * From the id alone, as in ReplyInfo.
                 */
                @Override
                public int hashCode() {
                    // A null id hashes to 0, which fits equals treating two null ids as equal.
                    return id == null ? 0 : id.hashCode();
                }
            }
        }
    }
}
