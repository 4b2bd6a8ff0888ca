package com.amazon.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.amazon.redstone.ImeHost;
import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A Lua script reads the keyboard's states and candidates while the keyboard types, and yields between. */
@RunWith(RobolectricTestRunner.class)
public class LuaTestDriverTest {

    private static final String SCRIPT = String.join("\n",
            "seen:add('started')",
            "while seen:size() < 4 do",
            "  coroutine.yield()",
            "  local candidates = driver:getCandidates()",
            "  local first = candidates:size() > 0 and candidates:get(0).mWord or '-'",
            "  seen:add(driver:getShiftState() .. ' ' .. driver:getComposingState() .. ' ' .. first)",
            "end");

    @Test
    public void scriptReadsStatesAndCandidatesWhileTheKeyboardTypes() throws Exception {
        ImeHost host = ImeHost.start();
        Looper engine = ReflectionHelpers.<HandlerThread>getField(ReflectionHelpers.getField(host.ime, "mEngine"),
                "mHandlerThread").getLooper();
        shadowOf(engine).idle();
        List<String> seen = new CopyOnWriteArrayList<>();
        LuaState lua = new LuaState();
        lua.load(new ByteArrayInputStream(SCRIPT.getBytes(StandardCharsets.UTF_8)), "=test", "t");
        lua.newThread();
        lua.pushJavaObject(seen);
        lua.setGlobal("seen");
        LuaTestDriver driver = LuaTestDriver.getInstance();
        driver.start(lua);
        ImeHost.idle();
        assertEquals("[started]", seen.toString());
        for (char c : "the".toCharArray()) {
            host.ime.onCodeInput(c, -1, -1, false);
            shadowOf(engine).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Resumed once after each key, it read what the keyboard shows: the states and the word typed so far as
        // the first candidate.
        String states = driver.getShiftState() + " " + driver.getComposingState();
        assertEquals(Arrays.asList("started", states + " t", states + " th", states + " the"), seen);
        // The script has ended: the driver closed its state and takes no more candidates.
        assertNull(ReflectionHelpers.getField(driver, "luaState"));
        host.stop();
    }
}
