/*
 * Holds the event for an album (package) download update, carrying the CommonBean passed in.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

/** Events of album (package) downloads. */
public class DownloadPackageEvents {

    /**
     * The bean is final and set only by the constructor.
     */
    public static class DownloadPackageUpdateEvent {
        private final CommonBean bean;

        public DownloadPackageUpdateEvent(CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }
}
