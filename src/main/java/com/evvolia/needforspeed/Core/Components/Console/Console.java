/*
 * Buffers log requests from any thread in separate locked queues: Log objects, exceptions, errors,
 * other throwables, plain messages and error messages. lpUpdate later moves them into a kept list
 * of at most MAX_LOGS entries. The log and logError overloads only enqueue, and only while
 * captureLogs is true; the Force variants skip that check. lpUpdate trims each queue to its
 * pending cap and turns throwables and strings into Log objects. It writes each one to the Android
 * log and appends it to logs, then drops the oldest kept entries. Readers such as logAt and
 * logsCount lock per call, so an index can shift between calls.
 */
package com.evvolia.needforspeed.Core.Components.Console;

import com.evvolia.needforspeed.Core.Components.JCompiler.JavaJar;
import com.evvolia.needforspeed.Engines.Engine.ComponentsV2.JavaComponent.JavaComponent;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The "Console" utility.
 * Queues pending logs, messages and throwables and flushes them
 * to the Android log on each update. */
public class Console {

    /** Tags of the Logs.
     * They can be used to classify each Log into a category. */
    public static final String ERROR_TAG = "error";
    /**
     * Tag given to Logs built from plain messages in lpUpdate; ERROR_TAG marks those built from
     * error strings.
     */
    public static final String MESSAGE_TAG = "message";

    /** The maximum number of logs kept in the Console. */
    public static final int MAX_LOGS = 99;

    /**
     * Writes at debug level under the tag "CONSOLE Log". When a title is set it is prefixed as
     * "title >= message". The log is then kept in logs, under that list's lock only.
     */
    private static void internalAddLog(Log l){
        // Called only from lpUpdate, so the kept list grows on the updating thread alone while
        // readers synchronise on the same list.
        if (l.tittle!= null)
        android.util.Log.d("CONSOLE Log", l.tittle.toString()+" >= "+l.message);
        else android.util.Log.d("CONSOLE Log", l.message);
        synchronized (logs){
            logs.add(l);
        }
    }


    /**
     * Kept entries, oldest first; keepInLimit removes from the front, so index 0 is the oldest
     * surviving Log.
     */
    private static final LinkedList<Log> logs = new LinkedList<>();
    /**
     * Each pending queue is its own lock; producers add at the tail while lpUpdate trims and
     * drains from the head, so order within a queue is kept.
     */
    private static final LinkedList<Log> appends = new LinkedList<>();
    private static final LinkedList<Exception> appendExceptions = new LinkedList<>();
    private static final LinkedList<Error> appendErrors = new LinkedList<>();
    private static final LinkedList<Throwable> appendThrowable = new LinkedList<>();
    private static final LinkedList<String> appendMessage = new LinkedList<>();
    private static final LinkedList<String> appendMessageErrors = new LinkedList<>();
    /**
     * Filled by logErrorForce regardless of captureLogs, and merged into appendMessageErrors only
     * when lpUpdate runs with capture on.
     */
    private static final LinkedList<String> forcedAppendMessageErrors = new LinkedList<>();


    /**
     * Backlog limits applied per update: anything older than the newest N pending entries is
     * dropped unwritten.
     */
    private static final int MAX_APPENDS_PENDING = 20;
    private static final int MAX_EXCEPTION_PENDING = 10;
    private static final int MAX_ERROR_PENDING = 10;
    private static final int MAX_THROWABLE_PENDING = 10;
    /**
     * Shared cap for both the plain message queue and the error message queue.
     */
    private static final int MAX_MESSAGES_PENDING = 50;

    /**
     * Starts true; while false, non-Force enqueues are skipped and lpUpdate discards the pending
     * queues.
     */
    private static final AtomicBoolean captureLogs = new AtomicBoolean(true);

    /**
     * Drains every pending queue to the Android log and the kept logs. When capture is off, the
     * queues are emptied without being written; forcedAppendMessageErrors is not cleared there.
     */
    public static void lpUpdate(){
        // logMessageForce and logStackForce put entries into appendMessage and appends, so this
        // branch discards those too; only forced error strings survive it.
        if (captureLogs.get() == false){
            synchronized (appends){
                appends.clear();
            }
            synchronized (appendExceptions){
                appendExceptions.clear();
            }
            synchronized (appendErrors){
                appendErrors.clear();
            }
            synchronized (appendThrowable){
                appendThrowable.clear();
            }
            synchronized (appendMessage){
                appendMessage.clear();
            }
            synchronized (appendMessageErrors){
                appendMessageErrors.clear();
            }
            return;
        }

        //Discard Old regular Logs.
        {
            // max is how many oldest entries exceed the cap, zero or negative when within it.
            // Example: 27 pending gives max 7, so the first 7 go and the newest 20 stay.
            int max = 0;
            synchronized (appends) {
                max = appends.size() - MAX_APPENDS_PENDING;
            }
            int i = 0;
            // The lock is retaken per removal, so producers may add in between; the count comes
            // from the earlier size snapshot and never counts those late arrivals.
            while(i < max){
                synchronized (appends){
                    appends.removeFirst();
                    i += 1;
                }
            }

            int more = 0;
            synchronized (appends){
                more = appends.isEmpty() == false ? 1 : 0;
            }
            int c = 0;
            // Each entry is popped under the lock but logged outside it, so Android logging never
            // blocks producers. The counter breaks after the 21st entry (c becomes 21 > 20),
            // bounding work when producers keep adding during the drain.
            while(more != 0){
                Log l = null;
                synchronized (appends){
                    // Only lpUpdate removes from appends, so the non-empty result read just before
                    // still holds here provided lpUpdate never runs on two threads at once.
                    l = appends.removeFirst();
                }
                if (l != null)
                    internalAddLog(l);// Takes no queue lock.

                c += 1;
                if (c > MAX_APPENDS_PENDING)
                    break;

                synchronized (appends){
                    more =  appends.isEmpty() == false ? 1 : 0;
                }
            }
        }

        //Discard Old Exceptions.
        {
            // Same trim-then-drain pattern with a cap of 10, ending after at most 11 drained
            // entries.
            int max = 0;
            synchronized (appendExceptions) {
                max = appendExceptions.size() - MAX_EXCEPTION_PENDING;
            }
            int i = 0;
            while(i < max){
                synchronized (appendExceptions){
                    appendExceptions.removeFirst();
                    i += 1;
                }
            }

            int more = 0;
            synchronized (appendExceptions){
                more = appendExceptions.isEmpty() == false ? 1 : 0;
            }
            int c = 0;
            while(more != 0){
                Exception l = null;
                synchronized (appendExceptions){
                    l = appendExceptions.removeFirst();
                }
                if (l != null){
                    // Rendering the stack trace happens here, outside the queue lock.
                    Log log = convertThrowableToLog(l);
                    internalAddLog(log);// Takes no queue lock.
                }

                c += 1;
                if (c > MAX_EXCEPTION_PENDING)
                    break;

                synchronized (appendExceptions){
                    more =  appendExceptions.isEmpty() == false ? 1 : 0;
                }
            }
        }

        //Discard Old Throwable.
        {
            // Throwables queued through the Throwable overload follow the same pattern with a cap
            // of 10.
            int max = 0;
            synchronized (appendThrowable) {
                max = appendThrowable.size() - MAX_THROWABLE_PENDING;
            }
            int i = 0;
            while(i < max){
                synchronized (appendThrowable){
                    appendThrowable.removeFirst();
                    i += 1;
                }
            }

            int more = 0;
            synchronized (appendThrowable){
                more = appendThrowable.isEmpty() == false ? 1 : 0;
            }
            int c = 0;
            while(more != 0){
                Throwable l = null;
                synchronized (appendThrowable){
                    l = appendThrowable.removeFirst();
                }
                if (l != null){
                    Log log = convertThrowableToLog(l);
                    internalAddLog(log);// Takes no queue lock.
                }

                c += 1;
                if (c > MAX_THROWABLE_PENDING)
                    break;

                synchronized (appendThrowable){
                    more =  appendThrowable.isEmpty() == false ? 1 : 0;
                }
            }
        }

        //Discard Old Errors.
        {
            // Errors follow the same pattern with a cap of 10.
            int max = 0;
            synchronized (appendErrors) {
                max = appendErrors.size() - MAX_ERROR_PENDING;
            }
            int i = 0;
            while(i < max){
                synchronized (appendErrors){
                    appendErrors.removeFirst();
                    i += 1;
                }
            }

            int more = 0;
            synchronized (appendErrors){
                more = appendErrors.isEmpty() == false ? 1 : 0;
            }
            int c = 0;
            while(more != 0){
                // Typed as Throwable so the shared conversion serves Error entries.
                Throwable l = null;
                synchronized (appendErrors){
                    l = appendErrors.removeFirst();
                }
                if (l != null){
                    Log log = convertThrowableToLog(l);
                    internalAddLog(log);// Takes no queue lock.
                }

                c += 1;
                if (c > MAX_ERROR_PENDING)
                    break;

                synchronized (appendErrors){
                    more = appendErrors.isEmpty() == false ? 1 : 0;
                }
            }
        }

        //Discard Old Messages.
        {
            // Up to 50 plain strings are kept. Each becomes a Log tagged MESSAGE_TAG with an empty
            // link, and that constructor cuts messages of 500 characters or more to exactly 500.
            int max = 0;
            synchronized (appendMessage) {
                max = appendMessage.size() - MAX_MESSAGES_PENDING;
            }
            int i = 0;
            while(i < max){
                synchronized (appendMessage){
                    appendMessage.removeFirst();
                    i += 1;
                }
            }

            int more = 0;
            synchronized (appendMessage){
                more = appendMessage.isEmpty() == false ? 1 : 0;
            }
            int c = 0;
            while(more != 0){
                String l = null;
                synchronized (appendMessage){
                    l = appendMessage.removeFirst();
                }
                // log(String) accepts null, so null entries can reach this point and are skipped.
                if (l != null){

                    Log log = new Log(MESSAGE_TAG, l,"");
                    internalAddLog(log);// Takes no queue lock.
                }

                c += 1;
                if (c > MAX_MESSAGES_PENDING)
                    break;

                synchronized (appendMessage){
                    more =  appendMessage.isEmpty() == false ? 1 : 0;
                }
            }
        }


        //Discard Old Messages errors.
        {
            // Forced error strings are appended after the regular ones before trimming, so they
            // share the cap of 50 and, being newest, outlast older regular entries when the front
            // is cut.
            int max = 0;
            synchronized (appendMessageErrors) {
                // Lock order is appendMessageErrors then forcedAppendMessageErrors; logErrorForce
                // takes only the inner lock, and new code taking both must keep this order.
                synchronized (forcedAppendMessageErrors){
                    appendMessageErrors.addAll(forcedAppendMessageErrors);
                    forcedAppendMessageErrors.clear();
                }
                max = appendMessageErrors.size() - MAX_MESSAGES_PENDING;
            }
            int i = 0;
            while(i < max){
                synchronized (appendMessageErrors){
                    appendMessageErrors.removeFirst();
                    i += 1;
                }
            }

            int more = 0;
            synchronized (appendMessageErrors){
                more = appendMessageErrors.isEmpty() == false ? 1 : 0;
            }
            int c = 0;
            while(more != 0){
                String l = null;
                synchronized (appendMessageErrors){
                    l = appendMessageErrors.removeFirst();
                }
                if (l != null){

                    // Error strings are tagged ERROR_TAG and cut to 500 characters by the
                    // constructor.
                    Log log = new Log(ERROR_TAG, l,"");
                    internalAddLog(log);// Takes no queue lock.
                }

                c += 1;
                if (c > MAX_MESSAGES_PENDING)
                    break;

                synchronized (appendMessageErrors){
                    more =  appendMessageErrors.isEmpty() == false ? 1 : 0;
                }
            }
        }

        //Remove all old log.
        keepInLimit();
    }

    /** Returns true if there is no Log entries, false otherwise. */
    public static boolean isEmpty(){
        synchronized (logs) {
            return logs.isEmpty();
        }
    }

    /** The number of "Log" entries, capped at MAX_LOGS. */
    public static int logsCount (){
        synchronized (logs){
            // During lpUpdate the list can briefly exceed MAX_LOGS between internalAddLog calls
            // and keepInLimit, which is what the cap hides from readers.
            return Mathf.min(logs.size(), MAX_LOGS);
        }
    }

    /** Returns the Log of the Console at a certain position. */
    public static Log logAt(int idx){
        synchronized (logs) {
            // Throws IndexOutOfBoundsException outside 0 to size-1. keepInLimit may drop the
            // oldest entries between a logsCount call and this one, so an earlier index can shift.
            // LinkedList.get walks the list, so reading every entry this way costs quadratic time.
            return logs.get(idx);
        }
    }

    /** Erases all the current logs of the Console. */
    public static void clear(){
        synchronized (logs){
            logs.clear();
        }
    }

    /**
     * The message is the filtered stack-trace chunks concatenated and the title is the throwable's
     * class name. Because the text is appended after construction, it escapes the 500-character
     * cut that the constructors apply.
     */
    private static Log convertThrowableToLog(Throwable e){
        List<String> outputs = throwableToStringList(e);
        Log ltr = new Log("JavaError","","");
        for (int i = 0; i < outputs.size(); i++){
            String f = outputs.get(i);
            ltr.message += f;
        }
        try{
            ltr.tittle = e.getClass().getName();
        }catch(Exception ex){}
        return ltr;
    }


    /**
     * Captures printStackTrace output through an in-memory Writer, each entry being one chunk as
     * PrintWriter wrote it, not necessarily a full line. Chunks are kept in order until the first
     * one naming JavaJar's execute method or the JavaComponent class. That chunk and all later
     * ones are dropped, including any Caused by sections printed after it.
     */
    public static List<String> throwableToStringList(Throwable e){
        List<String> compillerOutputs = new LinkedList<String>();
        Writer writer = new Writer() {
            @Override
            public void write(char[] cbuf, int off, int len) throws IOException {
                String str = new String(cbuf);
                String detectStr = str.substring(off, len);
                compillerOutputs.add(detectStr);
            }

            @Override
            public void flush() throws IOException {

            }

            @Override
            public void close() throws IOException {

            }
        };

        e.printStackTrace(new PrintWriter(writer));

        String jarName = JavaJar.class.getName();
        String javaCompName = JavaComponent.class.getName();

        //Security Filter Stack.
        List<String> safewayStrings = new LinkedList<>();
        for (int i = 0; i < compillerOutputs.size(); i++){
            String line = compillerOutputs.get(i);

            //Do not show my components stack.
            String jarC = jarName+".execute";
            // The frames printed before the cut are the ones deeper in the call than the matching
            // frame.
            if(line.contains(jarC))
                break;
            if(line.contains(javaCompName))
                break;

            safewayStrings.add(line);
        }

        return safewayStrings;
    }


    /**
     * Removes the oldest entries until at most MAX_LOGS remain. Example: 104 kept logs gives
     * overflow 5, removing the first five.
     */
    private static void keepInLimit(){
        //Fix console overflow.
        int overflow = 0;
        synchronized (logs){
            overflow = logs.size() - MAX_LOGS;
        }
        if (overflow > 0){
            for(int i = 0; i < overflow; i+=1){
                synchronized (logs){
                    logs.removeFirst();
                }
            }
        }
    }

    /**
     * Private path for log(Log); the entry is dropped when capture is off.
     */
    private static void addLog (Log log){
        if (captureLogs.get())
        synchronized (appends){
            appends.add(log);
        }
    }



    /** Adds a Log into the Console. */
    public static void log (Log log){
        // Null is rejected before the capture check, so this throws even when capture is off.
        if (log == null)
            throw new NullPointerException("log can't be null");

        addLog(log);
    }

    public static void log (String msg){
        if (captureLogs.get())
            synchronized (appendMessage){
                appendMessage.add(msg);
            }
    }


    public static void log (float num){
        // Converts with string concatenation, so 1.5f is queued as "1.5".
        log(""+num);
    }

    public static void log (boolean bool){
        log(""+(bool? "true" : "false"));
    }

    public static void log (int integer){
        log(""+integer);
    }

    /** Adds a List into the Console. */
    public static void log (List<String> strList){
        // Each element is queued as "LIST n:element". Example: a 60-item list with nothing else
        // pending loses its first 10 items at the next update, since the message cap is 50.
        int c = 0;
        for (int i = 0; i < strList.size(); i++){
            String s = strList.get(i);
            log("LIST "+c+":"+s);
            c += 1;
        }
    }

    public static void log (Exception e){
        if (captureLogs.get())
        synchronized (appendExceptions){
            appendExceptions.add(e);
        }
    }

    public static void log (Error e){
        if (captureLogs.get())
        synchronized (appendErrors){
            appendErrors.add(e);
        }
    }

    /**
     * Overloads are chosen by static type, so an Exception held in a Throwable variable lands here
     * rather than in appendExceptions.
     */
    public static void log (Throwable e){
        if (captureLogs.get())
        synchronized (appendThrowable){
            appendThrowable.add(e);
        }
    }


    /**
     * Shares the 50-entry cap with forced error strings once they are merged.
     */
    public static void logError(String msg){
        if (captureLogs.get())
            synchronized (appendMessageErrors){
                appendMessageErrors.add(msg);
            }
    }

    public static void logError(float f){
        logError(""+f);
    }

    public static void logError(int f){
        logError(""+f);
    }

    /**
     * Skips the capture check; entries wait in their own queue until an update runs with capture
     * on.
     */
    public static void logErrorForce(String msg){
        synchronized (forcedAppendMessageErrors){
            forcedAppendMessageErrors.add(msg);
        }
    }



    /**
     * Builds the same JavaError Log as logStack but queues it even with capture off. It lands in
     * appends, which lpUpdate clears while capture is off.
     */
    public static void logStackForce(String tittle, StackTraceElement[] elems){
        String jarName = JavaJar.class.getName();
        String javaCompName = JavaComponent.class.getName();

        Log log = new Log("JavaError", "", "");

        // Safeway Stack.
        for (int i = 0; i < elems.length; i++){
            StackTraceElement te = elems[i];

            String f = "";
            // A newline precedes every frame but the first. Example: three frames give "a\nb\nc".
            if (i > 0)
                f += "\n";
            f += te.toString();

            //Do not show my components stack.
            String jarC = jarName+".execute";
            // Stops at the first frame naming JavaJar's execute method or JavaComponent, matching
            // the filter in throwableToStringList.
            if(f.contains(jarC))
                break;
            if(f.contains(javaCompName))
                break;

            log.message+= f;
        }
        log.tittle = tittle;

        synchronized (appends){
            appends.add(log);
        }
    }


    /**
     * The message grows by appending, so it is not cut to 500 characters like constructor-set
     * messages.
     */
    public static void logStack(String tittle, StackTraceElement[] elems){
        if (captureLogs.get()) {
            String jarName = JavaJar.class.getName();
            String javaCompName = JavaComponent.class.getName();

            Log log = new Log("JavaError", "", "");

            // Safeway Stack.
            for (int i = 0; i < elems.length; i++) {
                StackTraceElement te = elems[i];

                String f = "";
                if (i > 0)
                    f += "\n";
                f += te.toString();

                //Do not show my components stack.
                String jarC = jarName + ".execute";
                if (f.contains(jarC))
                    break;
                if (f.contains(javaCompName))
                    break;

                log.message += f;
            }
            log.tittle = tittle;

            synchronized (appends) {
                appends.add(log);
            }
        }
    }

    /**
     * Queues into appendMessage regardless of capture, but that queue is cleared whenever lpUpdate
     * runs with capture off.
     */
    public static void logMessageForce(String msg){
        synchronized (appendMessage){
            appendMessage.add(msg);
        }
    }

    public static void logMessage(String msg){
        if (captureLogs.get())
        synchronized (appendMessage){
            appendMessage.add(msg);
        }
    }

    public static void logMessage(float msg){
        logMessage(""+msg);
    }

    public static void logMessage(long msg){
        logMessage(""+msg);
    }

    public static void logMessage(double msg){
        logMessage(""+msg);
    }

    public static void logMessage(short msg){
        logMessage(""+msg);
    }

    public static void logMessage(byte msg){
        logMessage(""+msg);
    }

    /**
     * The char becomes a one-character string before queueing.
     */
    public static void logMessage(char msg){
        logMessage(""+msg);
    }

    public static void logMessage(int msg){
        logMessage(""+msg);
    }



}
