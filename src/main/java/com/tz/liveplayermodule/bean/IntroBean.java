package com.tz.liveplayermodule.bean;

import java.util.List;

/**
 * Reply of Course&a=getIntro (PPT image URLs); also read for checkPrivilegeIsFree's code.
 */
public class IntroBean {
    private Integer code;
    private ResultBean result;

    public Integer getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<String> images;

        public List<String> getImages() {
            return images;
        }
    }
}
