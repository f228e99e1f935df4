package by.soldalio.ideal.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

    @Test
    public void unreadableOrMissingTextGivesEmptyArray() {
        assertEquals(0, JSONUtil.toArray("{not json").length());
        assertEquals(0, JSONUtil.toArray(null).length());
    }
}
