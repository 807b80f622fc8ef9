/*
 * Event classes for favourite changes. FavEvent holds a bean and a target Class as given;
 * FavAddEvent and FavDelEvent add nothing, so whether an entry was added or removed is known from
 * the event's class.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

/** Favourite added or removed. */
public class FavEvents {

    public static class FavEvent {
        private final CommonBean bean;
        /**
         * Stored as given and never checked or used here.
         */
        private final Class<?> targetClass;

        public FavEvent(CommonBean bean, Class<?> targetClass) {
            this.bean = bean;
            this.targetClass = targetClass;
        }

        public CommonBean getBean() {
            return bean;
        }

        public Class<?> getTargetClass() {
            return targetClass;
        }
    }

    /**
     * Used when a favourite is added.
     */
    public static class FavAddEvent extends FavEvent {
        public FavAddEvent(CommonBean bean, Class<?> targetClass) {
            super(bean, targetClass);
        }
    }

    public static class FavDelEvent extends FavEvent {
        public FavDelEvent(CommonBean bean, Class<?> targetClass) {
            super(bean, targetClass);
        }
    }
}
