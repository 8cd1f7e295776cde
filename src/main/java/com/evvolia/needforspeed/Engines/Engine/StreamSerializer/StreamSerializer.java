/*
 * Writes NativeFloatBuffer and NativeIntBuffer contents in the text format, compressing repeated
 * values into count*value tokens and wrapping long value lines. beginFile must succeed before any
 * append, because every write goes through writeLine, which throws when no writer is open. Output
 * may sit in the BufferedWriter until finish flushes and closes it.
 */
package com.evvolia.needforspeed.Engines.Engine.StreamSerializer;

import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.function.IntFunction;

/**
 * Writes comments and named number buffers as a plain text stream that StreamDeserializer reads
 * back. The layout, one item per line:
 * <pre>
 * # a comment
 * F id size        begins a float buffer of size values (I for an int buffer)
 * 1.5 2.0 12*0.0   values separated by spaces; count*value repeats a value count times
 * E                ends the buffer
 * </pre>
 * A null buffer is not written at all.
 */
public class StreamSerializer {

    /**
     * At most this many tokens per value line; a count*value token counts as one.
     */
    private static final int VALUES_PER_LINE = 24;
    /**
     * Runs shorter than this stay plain. Example: five zeros become 5*0.0, while three stay 0.0
     * 0.0 0.0.
     */
    private static final int MIN_RUN = 4;

    private BufferedWriter writer;

    /**
     * Opens (and truncates) the file. Returns false when it cannot be opened.
     */
    public boolean beginFile(File file) {
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            writer = null;
            return false;
        }
    }

    public void appendComment(String comment) {
        // A comment spans one line, so line breaks inside it are flattened.
        writeLine("# " + comment.replace('\n', ' ').replace('\r', ' '));
    }

    public void append(String id, NativeFloatBuffer buffer) {
        if (buffer == null) return;
        FloatBuffer data = buffer.toFloatBuffer();
        // Values are read by absolute index from 0 to capacity - 1, so the FloatBuffer's position
        // is not moved.
        appendBuffer("F " + id, buffer.capacity(), data::get);
    }

    public void append(String id, NativeIntBuffer buffer) {
        if (buffer == null) return;
        IntBuffer data = buffer.toIntBuffer();
        appendBuffer("I " + id, buffer.capacity(), data::get);
    }

    /**
     * Writes the head, the values (a run of at least MIN_RUN equal values as count*value) and the
     * end line.
     */
    private void appendBuffer(String head, int size, IntFunction<Object> valueAt) {
        writeLine(head + " " + size);
        StringBuilder line = new StringBuilder();
        int inLine = 0;
        // i advances inside the body, by the run length or by one.
        for (int i = 0; i < size; ) {
            Object value = valueAt.apply(i);
            int run = 1;
            while (i + run < size && valueAt.apply(i + run).equals(value)) run++;
            if (run >= MIN_RUN) {
                // Example: values 0, 0, 0, 0, 0, 1 in a float buffer give "5*0.0 1.0".
                line.append(run).append('*').append(value).append(' ');
                i += run;
            } else {
                line.append(value).append(' ');
                i++;
            }
            // Counts tokens, not values, so a long run takes a single slot on the line.
            if (++inLine >= VALUES_PER_LINE) {
                writeLine(line.toString().trim());
                line.setLength(0);
                inLine = 0;
            }
        }
        // Writes the last partial line. A buffer of size 0 gets only its head and the E line.
        if (line.length() > 0) writeLine(line.toString().trim());
        writeLine("E");
    }

    /**
     * Flushes and closes the file.
     */
    public void finish() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared even when close fails, so later appends throw IllegalStateException instead of
        // writing to a closed writer.
        writer = null;
    }

    private void writeLine(String line) {
        if (writer == null) throw new IllegalStateException("beginFile was not called or failed");
        try {
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            // IO errors surface as unchecked exceptions from the append methods, which therefore
            // declare no throws clause.
            throw new RuntimeException(e);
        }
    }
}
