package com.dormenix.kgteacher.bean;

import java.util.List;

/**
 * Class types of one school. resData is null until set; callers add entries to it, so it must be
 * a mutable list.
 */
public class StudentClassInfo extends ResBaseInfo {
    private List<ResData> resData;

    public List<ResData> getResData() {
        return resData;
    }

    public void setResData(List<ResData> resData) {
        this.resData = resData;
    }

    /**
     * One class type. The id is a string and may be empty or a special value set by the caller.
     */
    public static class ResData {
        private String classTypeId;
        private String classTypeName;

        public ResData() {
        }

        public String getClassTypeId() {
            return classTypeId;
        }

        public void setClassTypeId(String classTypeId) {
            this.classTypeId = classTypeId;
        }

        public String getClassTypeName() {
            return classTypeName;
        }

        public void setClassTypeName(String classTypeName) {
            this.classTypeName = classTypeName;
        }
    }
}
