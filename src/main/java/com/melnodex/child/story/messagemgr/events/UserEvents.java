/*
 * User state messages: most are empty markers whose class alone is the message. The follow event
 * carries a user id, and the video-play event carries a user id, a nickname and an avatar.
 */
package com.melnodex.child.story.messagemgr.events;

/** User state events. */
public class UserEvents {

    public static class InfoChangedEvent {
    }

    public static class UserInfoChangedAltEvent {
    }

    public static class OnlineEvent {
    }

    public static class OfflineEvent {
    }

    public static class LoginoutEvent {
    }

    /** The grade/age configuration arrived from the server. */
    public static class GradeConfigEvent {
    }

    public static class UserFollowEvent {
        /**
         * The user id is a long here, unlike the Integer ids in LoginEvents.UserLoginEvent.
         */
        private final long userId;

        public UserFollowEvent(long userId) {
            this.userId = userId;
        }

        public long getUserId() {
            return userId;
        }
    }

    public static class UserVideoPlayEvent {
        private final long userId;
        /**
         * The nickname and avatar are stored as given; nothing here checks them for null.
         */
        private final String nickname;
        private final String avatar;

        public UserVideoPlayEvent(long userId, String nickname, String avatar) {
            this.userId = userId;
            this.nickname = nickname;
            this.avatar = avatar;
        }

        public long getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
