/*
 * Gson holder for the downloadable-videos reply: a code string and one entry per video with title,
 * id, address, duration and size info. type and progress have setters so a screen can keep each
 * entry's download state on the entry itself.
 */
package com.tz.liveplayermodule.bean;

import java.util.List;

/**
 * Reply of /Course/getRalationDownloads: the course's downloadable videos. type (0 downloadable,
 * 1 downloading, 2 done) and progress are set by the screen.
 */
public class RalationDownloads {
    private String code;
    private List<ResultBean> result;

    public String getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String title;
        private String video_id;
        private String video_url;
        private String duration;
        private InfoBean info;
        /**
         * Defaults to 0, downloadable, for entries fresh from the reply until setType changes it.
         */
        private int type;
        private String progress;

        public String getTitle() {
            return title;
        }

        public String getVideo_id() {
            return video_id;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getDuration() {
            return duration;
        }

        /**
         * Null when the reply carries no info object, so the size must be read through a check.
         */
        public InfoBean getInfo() {
            return info;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getProgress() {
            return progress;
        }

        public void setProgress(String progress) {
            this.progress = progress;
        }

        public static class InfoBean {
            private double size;

            public double getSize() {
                return size;
            }
        }
    }
}
