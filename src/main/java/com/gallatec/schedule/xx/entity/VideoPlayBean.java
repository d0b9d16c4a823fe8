/*
 * Mutable holder for one playback request: source URL and title, list index, full-screen and live
 * flags, position and size, times and type, and three string fields. Each field is package-private
 * with a plain getter and setter; nothing validates or derives values, so unset ints read 0 and
 * unset strings read null.
 */
package com.gallatec.schedule.xx.entity;

public class VideoPlayBean {
    String videoUrl,names;//视频地址和title
    /**
     * isFullScreen is an int, so callers pass a code; this class gives its values no meaning.
     */
    int playIndex,isFullScreen;
    String room_id;
    boolean isLivePlay;
    String videoCodes;
    /**
     * These default to 0 until set; nothing checks that width or height is positive.
     */
    int video_x,video_y,video_width,video_height;
    int times,type;
    /**
     * Kept as strings and null until set, so callers must parse them and handle null themselves.
     */
    String is_order,free_count,free_second;
    boolean loadingStatus= false;

    public int getIsFullScreen() {
        return isFullScreen;
    }

    public void setIsFullScreen(int isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public boolean isLivePlay() {
        return isLivePlay;
    }

    public void setLivePlay(boolean livePlay) {
        isLivePlay = livePlay;
    }

    public String getVideoCodes() {
        return videoCodes;
    }

    public void setVideoCodes(String videoCodes) {
        this.videoCodes = videoCodes;
    }

    public int getVideo_x() {
        return video_x;
    }

    public void setVideo_x(int video_x) {
        this.video_x = video_x;
    }

    public int getVideo_y() {
        return video_y;
    }

    public void setVideo_y(int video_y) {
        this.video_y = video_y;
    }

    public int getVideo_width() {
        return video_width;
    }

    public void setVideo_width(int video_width) {
        this.video_width = video_width;
    }

    public int getVideo_height() {
        return video_height;
    }

    public void setVideo_height(int video_height) {
        this.video_height = video_height;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getIs_order() {
        return is_order;
    }

    public void setIs_order(String is_order) {
        this.is_order = is_order;
    }

    public String getFree_count() {
        return free_count;
    }

    public void setFree_count(String free_count) {
        this.free_count = free_count;
    }

    public String getFree_second() {
        return free_second;
    }

    public void setFree_second(String free_second) {
        this.free_second = free_second;
    }

    /**
     * Uses the get prefix, unlike isLivePlay, so code reading booleans by name must look for
     * getLoadingStatus.
     */
    public boolean getLoadingStatus() {
        return loadingStatus;
    }

    public void setLoadingStatus(boolean loadingStatus) {
        this.loadingStatus = loadingStatus;
    }
}
