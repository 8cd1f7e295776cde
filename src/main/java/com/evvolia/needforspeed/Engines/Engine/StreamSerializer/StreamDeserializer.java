/*
 * Parses the line-based text format into callbacks on a Listener. For each line it tracks whether
 * it is outside a buffer, where it expects comments and buffer heads, or inside one, where it
 * expects value lines up to the E line. Every line is trimmed and blank lines are dropped, so
 * indentation and spacing between items are free. The single reader field is shared between
 * beginFile and finish, so one instance handles one stream at a time.
 */
package com.evvolia.needforspeed.Engines.Engine.StreamSerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the text stream written by StreamSerializer and hands every item to a Listener, in file
 * order: startRead, then comments and buffers, then finishRead. A buffer the listener declines in
 * beginBuffer is skipped up to its end line. Exceptions thrown by the listener reach the caller.
 */
public class StreamDeserializer {

    public enum BufferType {
        Float,
        Int
    }

    public interface Listener {
        void startRead();

        void readComment(String comment, int line);

        /**
         * @return false to skip this buffer
         */
        boolean beginBuffer(String id, BufferType type, int size);

        void appendValue(float value);

        void fill(float value, int count);

        void appendValue(int value);

        void fill(int value, int count);

        void finishBuffer();

        void finishRead();
    }

    /**
     * Held so finish can close the stream; null when no stream is open.
     */
    private BufferedReader reader;

    /**
     * Opens the file and reads it whole. Returns false when the file cannot be opened or read.
     */
    public boolean beginFile(File file, Listener listener) {
        try {
            // The FileInputStream constructor throws FileNotFoundException, an IOException, when
            // the file is missing or cannot be opened; the catch below turns that into false.
            return beginFile(new FileInputStream(file), listener);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the whole stream into the listener. Returns false, with the stream closed, on a read
     * error or a malformed line; otherwise finish closes the stream.
     */
    public boolean beginFile(InputStream inputStream, Listener listener) {
        if (inputStream == null) return false;
        reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        try {
            listener.startRead();
            String line;
            int lineNumber = 0;
            // Null outside a buffer; while inside one, it selects whether value lines parse as
            // floats or ints, until the E line.
            BufferType type = null;
            // Holds the listener's answer to beginBuffer. When it is false, value lines and the E
            // line are still consumed but trigger no callbacks, which is how a buffer is skipped.
            boolean accepted = false;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                line = line.trim();
                if (line.isEmpty()) continue;
                if (type == null) {
                    if (line.startsWith("#")) {
                        // The number is the 1-based physical line with blank lines counted, so it
                        // matches what a text editor shows.
                        listener.readComment(line.substring(1).trim(), lineNumber);
                    } else if (line.startsWith("F ") || line.startsWith("I ")) {
                        // Example: "F pos 12" splits into F, pos and 12. A head with fewer than
                        // three tokens ends in the ArrayIndexOutOfBoundsException catch; a
                        // non-numeric size ends in the NumberFormatException catch.
                        String[] head = line.split("\\s+");
                        type = head[0].equals("F") ? BufferType.Float : BufferType.Int;
                        accepted = listener.beginBuffer(head[1], type, Integer.parseInt(head[2]));
                    } else {
                        System.out.println("StreamDeserializer: unexpected line " + lineNumber + ": " + line);
                        finish();
                        return false;
                    }
                } else if (line.equals("E")) {
                    if (accepted) listener.finishBuffer();
                    type = null;
                } else if (accepted) {
                    readValues(line, type, listener);
                }
            }
            // When the stream ends inside a buffer, no finishBuffer is sent, but finishRead still
            // follows. On this path the reader stays open until finish is called.
            listener.finishRead();
            return true;
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            finish();
            return false;
        } catch (RuntimeException e) {
            // A listener that rejects the data closes the stream too.
            finish();
            throw e;
        }
    }

    /**
     * Each whitespace-separated token is either a plain number or count*value. The test star > 0
     * requires at least one character before the star, so "3*1.5" becomes fill(1.5, 3), while
     * "*1.5" falls to the plain parse and throws NumberFormatException.
     */
    private static void readValues(String line, BufferType type, Listener listener) {
        for (String token : line.split("\\s+")) {
            int star = token.indexOf('*');
            if (type == BufferType.Float) {
                if (star > 0) listener.fill(Float.parseFloat(token.substring(star + 1)), Integer.parseInt(token.substring(0, star)));
                else listener.appendValue(Float.parseFloat(token));
            } else {
                if (star > 0) listener.fill(Integer.parseInt(token.substring(star + 1)), Integer.parseInt(token.substring(0, star)));
                else listener.appendValue(Integer.parseInt(token));
            }
        }
    }

    /**
     * Closes the stream opened by beginFile.
     */
    public void finish() {
        // Returns at once when no stream is open, so repeated calls do nothing.
        if (reader == null) return;
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared even when close failed, so a later finish does not try again.
        reader = null;
    }
}
