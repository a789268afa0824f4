package cn.teltator.win.silentwind.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    static class Point {
        int x, y;
    }

    @Test
    public void storesObjectsByClassAndByType() {
        Context context = RuntimeEnvironment.getApplication();
        Point p = new Point();
        p.x = 3;
        p.y = 4;
        Utils.putObject(context, p);
        assertEquals(4, Utils.getObject(context, Point.class).y);
        Utils.removeObject(context, Point.class);
        assertNull(Utils.getObject(context, Point.class));

        Type names = new TypeToken<List<String>>() {}.getType();
        Utils.putObject(context, Arrays.asList("a", "b"), names);
        assertEquals(Arrays.asList("a", "b"), Utils.getObject(context, names));
        Utils.removeObject(context, names);
        assertNull(Utils.getObject(context, names));
    }

    @Test
    public void unparsableValueGivesNull() {
        Context context = RuntimeEnvironment.getApplication();
        Utils.putString(context, Utils.getKey(Point.class), "{not json");
        assertNull(Utils.getObject(context, Point.class));
    }
}
