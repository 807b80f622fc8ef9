/*
 * Message classes for play history: the added event carries the CommonBean that was added, and the
 * deleted event is an empty marker.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

/** Play history added or deleted. */
public class HistoryEvents {

    public static class HistoryAddedEvent {
        private final CommonBean bean;

        public HistoryAddedEvent(CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }

    public static class HistoryDeletedEvent {
    }
}
