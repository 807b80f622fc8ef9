package com.melnodex.child.story.ui.util.child;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.child.story.App;
import com.melnodex.child.story.base.db.DbManager;

import model.ChildData;

/**
 * The child's age group and sex as chosen in the age/sex picker. Age ids 0..5 stand for the
 * groups 0-1 .. 5-6 years, -1 for all ages, -2 for not chosen yet; sex 0 girl, 1 boy, -1 not chosen.
 */
public class ChildAgeUtil {
    private static final String PREFS = "child_age";
    private static final String KEY_AGE = "age_id";
    private static final String KEY_SEX = "sex_id";
    private static final String KEY_CHILD = "cur_child_id";

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getAgeId() {
        return prefs().getInt(KEY_AGE, -2);
    }

    public static void setAgeId(int ageId) {
        prefs().edit().putInt(KEY_AGE, ageId).apply();
    }

    public static int getSexId() {
        return prefs().getInt(KEY_SEX, -1);
    }

    public static void setSexId(int sexId) {
        prefs().edit().putInt(KEY_SEX, sexId).apply();
    }

    /** The age id; -1 all ages, -2 not chosen. */
    public static int getGrade() {
        return getAgeId();
    }

    public static int getSex() {
        return getSexId();
    }

    public static int getGender() {
        return getSexId();
    }

    /** Lower bound in years of the chosen group, -1 when no group is chosen. */
    public static int getMinAge() {
        int id = getAgeId();
        return id >= 0 ? id : -1;
    }

    /** Upper bound in years of the chosen group, -1 when no group is chosen. */
    public static int getMaxAge() {
        int id = getAgeId();
        return id >= 0 ? id + 1 : -1;
    }

    /** "2-3岁" for age id 2, "全年龄" without a group. */
    public static String getAgeLabel() {
        int min = getMinAge();
        return min < 0 ? "全年龄" : min + "-" + getMaxAge() + "岁";
    }

    /** Sex and age group for display, e.g. "男孩 2-3岁". */
    public static String getDisplayText() {
        int sex = getSexId();
        String prefix = sex == 0 ? "女孩 " : sex == 1 ? "男孩 " : "";
        return prefix + getAgeLabel();
    }

    public static long getCurrentChildId() {
        return prefs().getLong(KEY_CHILD, 0);
    }

    /** The current child's record with the chosen age and sex, ready to be saved. */
    public static ChildData getChildData() {
        ChildData data = DbManager.getInstance().getChildDao().getCurrentChild();
        if (data == null) {
            data = new ChildData();
            data.setCreateTimeMil(System.currentTimeMillis());
        }
        data.setAge(getAgeId());
        data.setSex(getSexId());
        return data;
    }
}
