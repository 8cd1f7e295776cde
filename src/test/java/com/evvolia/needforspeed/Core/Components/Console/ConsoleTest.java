/*
 * Checks that console messages are only queued when logged, and reach the Android log read by
 * Game.console when a frame or a direct Console.lpUpdate flushes them. It also checks how many
 * entries each queue keeps and where printed stacks are cut. The console is static, so each test
 * first clears ShadowLog and flushes leftovers from earlier tests.
 */
package com.evvolia.needforspeed.Core.Components.Console;

import com.evvolia.needforspeed.Activities.Main.Game;
import com.evvolia.needforspeed.Activities.Main.Host;
import com.evvolia.needforspeed.Activities.Main.MainActivity;
import com.evvolia.needforspeed.Core.Components.JCompiler.JavaJar;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    /**
     * A stack frame placed in script code, printed as Script.repeat(Script.java:3).
     */
    private static final StackTraceElement SCRIPT = new StackTraceElement("Script", "repeat", "Script.java", 3);

    @Test
    public void queuedMessagesReachTheAndroidLogAtTheNextFrame() {
        MainActivity activity = Host.start(null);
        Host.frames(activity, 1);
        ShadowLog.clear();
        Console.clear();
        JAVARuntime.Console.log("from a script");
        Console.logError("bad lap");
        Console.logMessage(42);
        Console.log(new Log("tag", "Title", "body", ""));
        IllegalStateException e = new IllegalStateException("boom");
        e.setStackTrace(new StackTraceElement[]{SCRIPT});
        Console.log(e);
        assertTrue(Game.console().isEmpty());

        Host.frames(activity, 1);
        // The flush writes titled logs and exceptions first, then messages, with errors last; an
        // exception is printed as its class name, then >= and its trace.
        assertEquals(Arrays.asList("Title >= body", "java.lang.IllegalStateException >= java.lang.IllegalStateException: boom\n\tat Script.repeat(Script.java:3)\n",
                "from a script", "42", "bad lap"), Game.console());
        // The console keeps what it wrote.
        assertEquals(5, Console.logsCount());
        assertEquals("body", Console.logAt(0).message);
        assertEquals("bad lap", Console.logAt(4).message);
    }

    @Test
    public void eachQueueKeepsItsNewestEntries() {
        Console.lpUpdate();
        ShadowLog.clear();
        for (int i = 0; i < 60; i++)
            Console.log("m" + i);
        for (int i = 0; i < 12; i++)
            Console.log(new RuntimeException("e" + i));
        Console.lpUpdate();
        List<String> out = Game.console();
        assertEquals(60, out.size());
        assertTrue(out.get(0).contains("e2"));
        assertEquals("m10", out.get(10));
        Console.lpUpdate();
        // Still 60 with no new lines, so a flush empties the queues.
        assertEquals(60, Game.console().size());
    }

    @Test
    public void stacksStopAtTheScriptHost() {
        Console.lpUpdate();
        ShadowLog.clear();
        StackTraceElement host = new StackTraceElement(JavaComponent.class.getName(), "update", "JavaComponent.java", 9);
        StackTraceElement jar = new StackTraceElement(JavaJar.class.getName(), "execute", "JavaJar.java", 5);
        StackTraceElement engine = new StackTraceElement("Engine", "onDrawFrame", "Engine.java", 700);
        Error error = new Error("script broke");
        error.setStackTrace(new StackTraceElement[]{SCRIPT, host, engine});
        // The printed trace stops before the JavaComponent frame, so the engine frame below it is
        // left out as well.
        Console.log(error);
        Console.logStack("Trace", new StackTraceElement[]{SCRIPT, SCRIPT, jar, engine});
        Console.lpUpdate();

        List<String> out = Game.console();
        // The stack stops at the JavaJar frame, and its two script lines are joined by newlines
        // after the title. It is printed before the error.
        assertEquals("Trace >= Script.repeat(Script.java:3)\nScript.repeat(Script.java:3)", out.get(0));
        assertTrue(out.get(1).contains("Script.repeat"));
        assertFalse(out.get(1).contains("JavaComponent") || out.get(1).contains("Engine"));
    }
}
