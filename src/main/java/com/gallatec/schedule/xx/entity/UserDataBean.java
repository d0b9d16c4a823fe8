package com.gallatec.schedule.xx.entity;

/**
 * 用户信息，按字段名与 json 互转（Gson）
 */
public class UserDataBean {
    public UserInfo userInfo;

    public static class UserInfo {
        String uid;
        String stu_no;
        String app_code;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getStu_no() {
            return stu_no;
        }

        public void setStu_no(String stu_no) {
            this.stu_no = stu_no;
        }

        public String getApp_code() {
            return app_code;
        }

        public void setApp_code(String app_code) {
            this.app_code = app_code;
        }
    }
}
