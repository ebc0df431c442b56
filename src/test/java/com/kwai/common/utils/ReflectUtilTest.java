package com.kwai.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Methods are found by name and fitting arguments (boxed values for primitives, null for objects),
 * the way LogImpl calls optional back-end methods and DataUtil calls Kanas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReflectUtilTest {

    static class Target {
        private static String sLast;
        private String calls = "";

        private void logException(int type, String tag, String msg, String reason, Map<String, String> extra) {
            calls += type + ":" + tag + ":" + msg + ":" + reason + ":" + extra;
        }

        String name() {
            return "target";
        }

        static Target get() {
            return new Target();
        }

        static void put(String value) {
            sLast = value;
        }
    }

    @Test
    public void callsInstanceMethodsWithBoxedAndNullArguments() {
        Target target = new Target();
        ReflectUtil.callMethod(target, "logException", 4, "tag", "msg", "reason", null);
        assertEquals("4:tag:msg:reason:null", target.calls);
        assertEquals("target", ReflectUtil.callMethod(target, "name"));
    }

    @Test
    public void callsStaticMethodsThroughTheClass() {
        Object made = ReflectUtil.callMethod(Target.class, null, "get");
        assertEquals("target", ReflectUtil.callMethod(Target.class, made, "name"));
        ReflectUtil.callMethod(Target.class, null, "put", new Object[]{"value"});
        assertEquals("value", Target.sLast);
    }

    @Test
    public void missingMethodGivesNull() {
        assertNull(ReflectUtil.callMethod(new Target(), "absent", 1));
        assertNull(ReflectUtil.callMethod(new Target(), "name", "unexpected argument"));
    }
}
