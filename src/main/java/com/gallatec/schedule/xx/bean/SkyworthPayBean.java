/*
 * Holds a reply of status, message and callback URL around one nested order record. Every field is
 * public and, apart from the record, a String; no methods check or convert values.
 */
package com.gallatec.schedule.xx.bean;

public class SkyworthPayBean {
    public jsonPayData data;
    public String status;
    public String callbackUrl;
    public String msg;
    public class jsonPayData{
        public String id;
        public String price;
        public String uid;
        public String order_source;
        public String remark;
        public String codes;//系统编号
        public String other_codes;//第三方订单号
        public String state;//订单状态
        public String appid;
        public String order_time;
        public String begin_time;
        public String end_time;
        public String names;//课件名
        public String courseware_code;//课包code， 若购买的是课包就传课包code， 若是单独购买一节课就传课件code

        public String months;

        public String product_code;//购买的课程对应的商品code
    }
}
