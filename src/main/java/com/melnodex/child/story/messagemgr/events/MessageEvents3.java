/*
 * Purchase result messages: the coin and VIP events are empty markers, while a study purchase
 * carries its list of StudyBean items, stored as given and not copied.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.gson.StudyBean;

import java.util.List;

/** Purchase results. */
public class MessageEvents3 {

    public static class BuyCoinEvent {
    }

    public static class PayVipEvent {
    }

    public static class BuyStudyEvent {
        private final List<StudyBean> studyList;

        public BuyStudyEvent(List<StudyBean> studyList) {
            this.studyList = studyList;
        }

        public List<StudyBean> getStudyList() {
            return studyList;
        }
    }
}
