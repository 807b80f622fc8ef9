/*
 * Navigation message that carries only the Class of the target to show, with no arguments.
 */
package com.melnodex.child.story.messagemgr.events;

/** Navigation messages. */
public class MessageEvents2 {

    public static class ShowFragEvent {
        private final Class<?> targetClass;

        public ShowFragEvent(Class<?> targetClass) {
            this.targetClass = targetClass;
        }

        public Class<?> getTargetClass() {
            return targetClass;
        }
    }
}
