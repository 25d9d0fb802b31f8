package com.tz.liveplayermodule.bean;

/**
 * Course list reply; the screens only keep an empty list of its rows.
 */
public class ClassListBean {

    public static class ResultBean {

        public static class ListBean {
        }
    }
}
