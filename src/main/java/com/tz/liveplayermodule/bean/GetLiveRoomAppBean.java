/*
 * Gson holder for the live-room reply: a code string and a result whose list has one entry per
 * live lesson. Each entry keeps ids, titles, both pairs of times, room and flags as strings,
 * is_live as an int, and two lists of PlayBackListBean rows for its playbacks and its children.
 */
package com.tz.liveplayermodule.bean;

import java.util.List;

/**
 * Reply of live&a=getLiveRoomApp: the live lessons with their playbacks and children.
 */
public class GetLiveRoomAppBean {
    /**
     * code is a string here, while GetNodesBean reads its code as an int.
     */
    private String code;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String id;
            private String title;
            private String course_id;
            private String video_id;
            private String start_time;
            private String end_time;
            /**
             * The second start and end times are kept beside the first, as strings, without any
             * parsing or checking.
             */
            private String start_time2;
            private String end_time2;
            private String duration;
            private String free;
            private String room_id;
            private String open_applet_camera;
            private String year;
            /**
             * is_live is the only numeric field of an entry; other flags such as free stay
             * strings.
             */
            private int is_live;
            /**
             * Playbacks and children use the same row type as chapter lessons, so all of them can
             * sit in one list.
             */
            private List<PlayBackListBean> playback;
            private List<PlayBackListBean> children;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getCourse_id() {
                return course_id;
            }

            public String getVideo_id() {
                return video_id;
            }

            public String getStart_time() {
                return start_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public String getStart_time2() {
                return start_time2;
            }

            public String getEnd_time2() {
                return end_time2;
            }

            public String getDuration() {
                return duration;
            }

            public String getFree() {
                return free;
            }

            public String getRoom_id() {
                return room_id;
            }

            public String getOpen_applet_camera() {
                return open_applet_camera;
            }

            public String getYear() {
                return year;
            }

            public int getIs_live() {
                return is_live;
            }

            public List<PlayBackListBean> getPlayback() {
                return playback;
            }

            public List<PlayBackListBean> getChildren() {
                return children;
            }
        }
    }
}
