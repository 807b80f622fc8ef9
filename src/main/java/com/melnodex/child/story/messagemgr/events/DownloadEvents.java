/*
 * Event classes for the audio and video download list. Three carry no data and are told apart only
 * by their class; the finish and progress events carry the CommonBean concerned.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

/** Events of the audio/video download list. */
public class DownloadEvents {

    /**
     * Marker event with no fields; receivers learn only that a download was added.
     */
    public static class DownloadAddEvent {
    }

    public static class DownDelEvent {
    }

    public static class DownloadDeletingEvent {
    }

    /**
     * Carries the bean that finished downloading, as passed to the constructor.
     */
    public static class DownloadFinishEvent {
        private final CommonBean bean;

        public DownloadFinishEvent(CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }

    public static class DownloadProgressEvent {
        private final CommonBean bean;

        public DownloadProgressEvent(CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }
}
