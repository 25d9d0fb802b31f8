/*
 * Mutable row shared by the lesson lists: Gson fills it from chapter, playback and child entries,
 * and the setters let a live lesson's fields be copied into a new row whose type the caller picks.
 * type is what tells the row kinds apart once they share one list.
 */
package com.tz.liveplayermodule.bean;

/**
 * One row of the lesson tree: a chapter item (type 2), a live lesson (0), its playback (3) or its
 * child (4). The server sends the fields; the screens set type and copy lessons in.
 */
public class PlayBackListBean {
    /**
     * Defaults to 0, the live-lesson value, until the JSON or setType sets it, so rows of the
     * other kinds need it set explicitly.
     */
    private int type;
    private String id;
    private String title;
    private String course_id;
    /**
     * videoid, video_url, url and audio_url are separate fields; a row holds whichever of them the
     * reply sends, the rest staying null.
     */
    private String videoid;
    private String video_url;
    private String url;
    private String audio_url;
    private String start_time;
    private String end_time;
    private String start_time2;
    private String end_time2;
    private String duration;
    /**
     * time has a getter only, so its value comes from the JSON alone.
     */
    private String time;
    private String free;
    private String room_id;
    private String open_applet_camera;
    private String year;
    /**
     * An int like GetLiveRoomAppBean's is_live, so a lesson's value copies across through
     * setIs_live without parsing.
     */
    private int is_live;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getUrl() {
        return url;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setStart_time2(String start_time2) {
        this.start_time2 = start_time2;
    }

    public void setEnd_time2(String end_time2) {
        this.end_time2 = end_time2;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setOpen_applet_camera(String open_applet_camera) {
        this.open_applet_camera = open_applet_camera;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getIs_live() {
        return is_live;
    }

    public void setIs_live(int is_live) {
        this.is_live = is_live;
    }
}
