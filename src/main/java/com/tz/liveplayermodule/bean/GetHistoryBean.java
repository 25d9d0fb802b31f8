/*
 * Gson maps the watch-history reply into these fields by name: a code string and one entry per
 * course with its title, cover picture, lesson counts, progress and an int read from the JSON key
 * new.
 */
package com.tz.liveplayermodule.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of live&a=getHistory: the courses the user has watched.
 */
public class GetHistoryBean {
    private String code;
    private List<ResultBean> result;

    public String getCode() {
        return code;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String course_id;
        private String title;
        private String titlepic;
        /**
         * Counts and progress stay strings as sent; nothing here parses them.
         */
        private String count;
        private String current_count;
        private String progress;
        /**
         * The JSON key is new, a Java keyword, so the field takes another name and the annotation
         * maps the key onto it.
         */
        @SerializedName("new")
        private int newX;

        public String getCourse_id() {
            return course_id;
        }

        public String getTitle() {
            return title;
        }

        public String getTitlepic() {
            return titlepic;
        }

        public String getCount() {
            return count;
        }

        public String getCurrent_count() {
            return current_count;
        }

        public String getProgress() {
            return progress;
        }

        public int getNewX() {
            return newX;
        }
    }
}
