/*
 * Converts a CommonBean to and from a fastjson string for the entity classes' data columns. Both
 * directions answer null on null input or when fastjson throws a runtime exception, so every
 * caller needs its own fallback bean.
 */
package entities;

import com.alibaba.fastjson.JSON;
import com.melnodex.child.story.data.CommonBean;

/** Stores a whole CommonBean in one TEXT column as JSON. */
final class BeanJson {
    private BeanJson() {
    }

    static String write(CommonBean bean) {
        try {
            return bean == null ? null : JSON.toJSONString(bean);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static CommonBean read(String json) {
        try {
            return json == null ? null : JSON.parseObject(json, CommonBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
