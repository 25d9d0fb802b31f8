/*
 * Gson holder for the chapter reply: a numeric code and a list of chapters, each a title with its
 * lessons as PlayBackListBean rows.
 */
package com.tz.liveplayermodule.bean;

import java.util.List;

/**
 * Reply of Course&a=getNodes_new: chapters, each with its recorded lessons.
 */
public class GetNodesBean {
    /**
     * An int here, unlike the string code of the other replies, so checks on it compare numbers.
     */
    private int code;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<ListBeanX> list;

        public List<ListBeanX> getList() {
            return list;
        }

        public static class ListBeanX {
            private String title;
            private List<PlayBackListBean> list;

            public String getTitle() {
                return title;
            }

            public List<PlayBackListBean> getList() {
                return list;
            }
        }
    }
}
