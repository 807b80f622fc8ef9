/*
 * Message class for a user login, carrying the list of user ids stored as given and not copied.
 */
package com.melnodex.child.story.messagemgr.events;

import java.util.List;

/** Login events. */
public class LoginEvents {

    public static class UserLoginEvent {
        private final List<Integer> userIds;

        public UserLoginEvent(List<Integer> userIds) {
            this.userIds = userIds;
        }

        public List<Integer> getUserIds() {
            return userIds;
        }
    }
}
