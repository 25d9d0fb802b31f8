/*
 * Gson holder for the signing reply: a code string and a result with the sign string and the
 * entering user's id, nickname and avatar, all kept as sent.
 */
package com.tz.liveplayermodule.bean;

/**
 * Reply of Baijia&a=sign: the room signature and the user who enters.
 */
public class SignBean {
    private String code;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String sign;
        /**
         * Null when the reply has no user object, so getUser's result needs a check before its
         * fields are read.
         */
        private UserBean user;

        public String getSign() {
            return sign;
        }

        public UserBean getUser() {
            return user;
        }

        public static class UserBean {
            private String id;
            private String nickname;
            private String avatar;

            public String getId() {
                return id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
