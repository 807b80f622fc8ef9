/*
 * Event classes for game downloads, all built on DownloadProgressEvent. Each event carries either
 * a GameDownload row or a list position with its bean, depending on which constructor made it. The
 * subclasses add no data, so receivers tell them apart by class.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.story.data.CommonBean;

/** Events of game downloads (named GameDownloadEvents in the subscriber index). */
public class DownloadEvents2 {

    /** Base of every game download event: the download row, or a list position and its bean. */
    public static class DownloadProgressEvent {
        /**
         * Only one of the two sets is filled. An event built from a download has position 0 and
         * bean null; one built from a position has download null.
         */
        private GameDownload download;
        private int position;
        private CommonBean bean;

        public DownloadProgressEvent(GameDownload download) {
            this.download = download;
        }

        public DownloadProgressEvent(int position, CommonBean bean) {
            this.position = position;
            this.bean = bean;
        }

        public GameDownload getDownload() {
            return download;
        }

        public int getPosition() {
            return position;
        }

        public CommonBean getBean() {
            return bean;
        }
    }

    /**
     * Subclasses below only re-expose the base constructors, so the event's class is what marks an
     * update, an error, a deletion or a finish.
     */
    public static class DownloadUpdateEvent extends DownloadProgressEvent {
        public DownloadUpdateEvent(GameDownload download) {
            super(download);
        }
    }

    public static class DownloadErrorEvent extends DownloadProgressEvent {
        public DownloadErrorEvent(GameDownload download) {
            super(download);
        }
    }

    public static class GameDownloadDelEvent extends DownloadProgressEvent {
        public GameDownloadDelEvent(GameDownload download) {
            super(download);
        }
    }

    public static class DownloadFinishEvent2 extends DownloadProgressEvent {
        public DownloadFinishEvent2(GameDownload download) {
            super(download);
        }

        /**
         * Unlike the others, DownloadFinishEvent2 accepts either form, so a receiver must check
         * which getter is non-null.
         */
        public DownloadFinishEvent2(int position, CommonBean bean) {
            super(position, bean);
        }
    }

    /** A game finished downloading from a list at a position. */
    public static class DownloadFinishEvent extends DownloadProgressEvent {
        /**
         * A separate class from DownloadFinishEvent2 and from DownloadEvents.DownloadFinishEvent,
         * so subscribers to one of those do not match it by type.
         */
        public DownloadFinishEvent(int position, CommonBean bean) {
            super(position, bean);
        }
    }
}
