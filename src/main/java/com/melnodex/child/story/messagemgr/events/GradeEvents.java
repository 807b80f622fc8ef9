/*
 * Message classes for grade and settings changes; all are empty markers except
 * PersonalSettingChangedEvent, which carries whether the setting is enabled.
 */
package com.melnodex.child.story.messagemgr.events;

/** Child grade/age and parents' settings changes. */
public class GradeEvents {

    public static class GradeChangedEvent {
    }

    public static class SettingEvent {
    }

    public static class DloadPathChangedEvent {
    }

    public static class PersonalSettingChangedEvent {
        public final boolean enabled;

        public PersonalSettingChangedEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
