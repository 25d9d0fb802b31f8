/*
 * Gson holder that reaches the MP4 play address through result, urls and mp4; a level missing from
 * the reply stays null.
 */
package com.tz.liveplayermodule.bean;

/**
 * Reply of Course&a=getAlimedia: the play URLs of one media id.
 */
public class GetVideoUrl {
    private String code;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private UrlsBean urls;

        public UrlsBean getUrls() {
            return urls;
        }

        public static class UrlsBean {
            private String mp4;

            public String getMp4() {
                return mp4;
            }
        }
    }
}
