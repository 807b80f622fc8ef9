/*
 * Saves six child profiles through DbManager's child DAO and checks what comes back. queryChildren
 * returns five of them in order from child1 up. getCurrentChild follows the id stored in shared
 * preferences and falls back to child1 when no id is stored or the id matches no row. The cached
 * DbManager is cleared before each test.
 */
package com.melnodex.child.story.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.melnodex.child.story.base.db.helper.ChildDataDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import model.ChildData;

/** Child profiles written and read back through DbManager's greenDAO session. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /**
     * Dropping the cached instance makes getInstance open its session again inside this test's
     * application.
     */
    @Before
    public void freshDatabase() throws Exception {
        Field f = DbManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void setCurrentChild(long id) {
        // Writes the id under the key the DAO reads for the current child; commit() makes it
        // visible at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("child_age", Context.MODE_PRIVATE)
                .edit().putLong("cur_child_id", id).commit();
    }

    @Test
    public void childrenRoundTripOldestFiveAndTheCurrentOne() {
        ChildDataDbHelper children = DbManager.getInstance().getChildDao();
        assertNull(children.getCurrentChild());
        // Profiles are saved in reverse, child6 first, yet the list below comes back from child1.
        // The order is therefore not insertion order.
        for (int i = 6; i >= 1; i--) {
            children.saveChild(new ChildData(null, 1000L * i, i, i % 2, "child" + i, 2020, i, 0));
        }

        List<ChildData> five = children.queryChildren();
        assertEquals(5, five.size());
        // For example, entry 0 must be child1 with age 1 and sex 1, and entry 1 child2 with age 2
        // and sex 0.
        for (int i = 0; i < 5; i++) {
            assertEquals("child" + (i + 1), five.get(i).getName());
            assertEquals(i + 1, five.get(i).getAge());
            assertEquals((i + 1) % 2, five.get(i).getSex());
        }

        assertEquals("child1", children.getCurrentChild().getName());
        // five.get(3) is child4, so its id selects that row; 9999 matches no row, and child1 comes
        // back.
        setCurrentChild(five.get(3).getId());
        assertEquals("child4", children.getCurrentChild().getName());
        setCurrentChild(9999);
        assertEquals("child1", children.getCurrentChild().getName());
    }
}
