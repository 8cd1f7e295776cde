/*
 * Writes a Vertex's nine named arrays to a text stream through StreamSerializer, and rebuilds a
 * Vertex from such a stream through a StreamDeserializer listener. Saving writes two header
 * comments, then the eight float arrays and the int triangle array, then a comment carrying the
 * UV-paint flag. Loading creates an empty Vertex and hands the deserializer the callback object
 * from getListener. That object allocates a native buffer for each recognised buffer header,
 * installs it on the vertex at once, and fills it value by value while reporting progress. Each
 * deserializeFile overload returns the filled vertex, or null when beginFile fails or anything
 * throws.
 */
package com.evvolia.needforspeed.Engines.Engine.Vertex.Data;

import com.evvolia.needforspeed.Activities.Main.Main;
import com.evvolia.needforspeed.Core.Components.ProjectController.ProjectController;
import com.evvolia.needforspeed.Engines.Engine.StreamSerializer.StreamDeserializer;
import com.evvolia.needforspeed.Engines.Engine.StreamSerializer.StreamSerializer;
import com.evvolia.needforspeed.Engines.Engine.Vertex.Vertex;
import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;
import com.evvolia.needforspeed.Engines.Utils.StringFunctions.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VertexSerializer {

    /**
     * Resolves path against the loaded project's folder and normalises it with fixPath, then
     * creates any missing parent folders and an empty file. If createNewFile throws, the exception
     * is only printed and the File is returned anyway.
     */
    public static File prepareProjectFile(String path) {
        String fullPath = ProjectController.getLoadedProjectLocation(Main.getContext());
        fullPath += "/" + path;
        fullPath = StringUtils.fixPath(fullPath);

        String folder = StringUtils.getFileFolder(fullPath);
        {
            File folderFile = new File(folder);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
        }
        File dest = new File(fullPath);
        if (!dest.exists()) {
            try {
                dest.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dest;
    }

    /**
     * A null vertex throws before anything is written. Returns false when beginFile refuses the
     * file, and true once finish has run. The header comment must come first because the loader
     * rejects any buffer that arrives before it.
     */
    public static boolean serializeToFile(File file, Vertex vertex) {
        if (vertex == null) {
            throw new NullPointerException("vertex can't be null");
        }
        StreamSerializer serializer = new StreamSerializer();
        if (serializer.beginFile(file)) {
            serializer.appendComment("ITsMagic vertex data file");
            serializer.appendComment("Version 1.0");

            serializer.append("vertices", vertex.getVertices());
            serializer.append("normals", vertex.getNormals());
            serializer.append("uvs", vertex.getUVs());
            serializer.append("tangents", vertex.getTangents());
            serializer.append("bitangents", vertex.getBiTangents());
            serializer.append("colors", vertex.getColors());
            serializer.append("joints", vertex.getJoints());
            serializer.append("weights", vertex.getWeights());
            serializer.append("triangles", vertex.getTriangles());

            // Stored as a comment rather than a buffer, so the loader reads it in readComment;
            // there only the text "1" after the prefix sets the flag.
            serializer.appendComment("isUVPaintPrepared:" + (vertex.isUVPaintPrepared ? 1 : 0));

            serializer.finish();
            return true;
        }
        return false;
    }

    /**
     * The Vertex passed in receives each buffer as soon as its header is read, so a load that
     * throws midway leaves it partly filled. The listener may be null, and then no progress is
     * reported.
     */
    public static StreamDeserializer.Listener getListener(final Vertex vertex, final VertexSerializer.DeserializeProgress listener) {
        return new StreamDeserializer.Listener() {

            // Set by the header comment; beginBuffer throws if any buffer arrives while this is
            // still false.
            private boolean isCorrectFormat = false;

            // Only one of the two reading buffers is in use at a time, matching the current
            // header's type. currentBufferLoaded counts values put into it and loadedBuffers
            // counts finished buffers.
            private NativeFloatBuffer readingBuffer;
            private NativeIntBuffer readingBufferInt;
            private int totalBuffers;
            private int loadedBuffers;
            private int currentBufferLoaded;

            @Override
            public void startRead() {
                // Fixed to the nine arrays the writer emits, so progress moves in ninths even if a
                // file holds fewer buffers.
                this.totalBuffers = 9;
            }

            @Override
            public void readComment(String comment, int line) {
                // The flag comment is checked first and returns early, so it never counts as the
                // format header. For example "isUVPaintPrepared:1" leaves "1" after the prefix and
                // sets the flag.
                String prefix = "isUVPaintPrepared:";
                if (comment.contains(prefix)) {
                    String substring = comment.substring(comment.indexOf(prefix) + prefix.length());
                    if (substring.equals("1")) {
                        vertex.isUVPaintPrepared = true;
                    }
                    return;
                }
                if (!isCorrectFormat && comment.contains("ITsMagic vertex data file")) {
                    this.isCorrectFormat = true;
                }
            }

            @Override
            public boolean beginBuffer(String id, StreamDeserializer.BufferType type, int size) {
                // A buffer before the header comment means the stream is not in this format, and
                // the exception aborts the whole load.
                if (!isCorrectFormat)
                    throw new UnsupportedFileException("Corrupted file or is not a Vertex data file!");

                // Ids match ignoring case. Each accepted buffer is allocated at the declared size,
                // positioned at 0 and installed on the vertex before its values arrive.
                if (type == StreamDeserializer.BufferType.Float) {

                    if (id.equalsIgnoreCase("vertices")) {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setVertices(readingBuffer);
                        return true;
                    }

                    if (id.equalsIgnoreCase("normals")) {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setNormals(readingBuffer);
                        return true;
                    }

                    if (id.equalsIgnoreCase("uvs")) {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setUVs(readingBuffer);
                        return true;
                    }

                    if (id.equalsIgnoreCase("tangents")) {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setTangents(readingBuffer);
                        return true;
                    }

                    if (id.equalsIgnoreCase("bitangents")) {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setBiTangents(readingBuffer);
                        return true;
                    }

                    if (id.equalsIgnoreCase("colors")) {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setColors(readingBuffer);
                        return true;
                    }

                    if (id.equalsIgnoreCase("joints")) {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setJoints(readingBuffer);
                        return true;
                    }

                    if (id.equalsIgnoreCase("weights")) {
                        readingBuffer = new NativeFloatBuffer(size);
                        readingBuffer.position(0);
                        vertex.setWeights(readingBuffer);
                        return true;
                    }

                } else if (type == StreamDeserializer.BufferType.Int) {

                    if (id.equalsIgnoreCase("triangles")) {
                        readingBufferInt = new NativeIntBuffer(size);
                        readingBufferInt.position(0);
                        vertex.setTriangles(readingBufferInt);
                        return true;
                    }

                }

                // Unknown ids, or a known id with the other element type, return false to decline
                // the buffer.
                return false;
            }

            @Override
            public void appendValue(float value) {
                // Progress is the finished share plus this buffer's fraction scaled to one ninth.
                // With 3 buffers done and 50 of 200 floats read: 3/9 + (1/9)(50/200) ≈ 0.361.
                this.readingBuffer.put(value);
                this.currentBufferLoaded += 1;
                if (listener != null) {
                    float p = this.loadedBuffers / (float) this.totalBuffers;
                    float b = 1f / this.totalBuffers;
                    float c = this.currentBufferLoaded / (float) this.readingBuffer.capacity();
                    listener.setProgress(p + b * c);
                }
            }

            @Override
            public void fill(float value, int count) {
                // A run of count equal values is written at once, so progress jumps by count with
                // the same formula.
                this.readingBuffer.putFill(value, count);
                this.currentBufferLoaded += count;
                if (listener != null) {
                    float p = this.loadedBuffers / (float) this.totalBuffers;
                    float b = 1f / this.totalBuffers;
                    float c = this.currentBufferLoaded / (float) this.readingBuffer.capacity();
                    listener.setProgress(p + b * c);
                }
            }

            @Override
            public void appendValue(int value) {
                // Same formula, using the int buffer's capacity for the current fraction.
                this.readingBufferInt.put(value);
                this.currentBufferLoaded += 1;
                if (listener != null) {
                    float p = this.loadedBuffers / (float) this.totalBuffers;
                    float b = 1f / this.totalBuffers;
                    float c = this.currentBufferLoaded / (float) this.readingBufferInt.capacity();
                    listener.setProgress(p + b * c);
                }
            }

            @Override
            public void fill(int value, int count) {
                this.readingBufferInt.putFill(value, count);
                this.currentBufferLoaded += count;
                if (listener != null) {
                    float p = this.loadedBuffers / (float) this.totalBuffers;
                    float b = 1f / this.totalBuffers;
                    float c = this.currentBufferLoaded / (float) this.readingBufferInt.capacity();
                    listener.setProgress(p + b * c);
                }
            }

            @Override
            public void finishBuffer() {
                // Nulling both fields stops writes to the finished buffer, which the vertex still
                // holds; the counter reset makes the next buffer's fraction start at 0.
                readingBuffer = null;
                readingBufferInt = null;
                this.loadedBuffers += 1;
                this.currentBufferLoaded = 0;
                if (listener != null) {
                    float p = this.loadedBuffers / (float) this.totalBuffers;
                    listener.setProgress(p);
                }
            }

            @Override
            public void finishRead() {
                // Jumps to full progress even if fewer than nine buffers were finished.
                this.loadedBuffers = this.totalBuffers;
                if (listener != null) {
                    listener.setProgress(1f);
                }
            }
        };
    }

    /**
     * Prints the exception and returns null if beginFile returns false or anything throws,
     * including the listener's format check.
     */
    public static Vertex deserializeFile(InputStream inputStream, final VertexSerializer.DeserializeProgress listener) {
        final Vertex vertex = new Vertex();
        StreamDeserializer deserializer = new StreamDeserializer();
        try {
            if (deserializer.beginFile(inputStream, getListener(vertex, listener))) {
                deserializer.finish();
                return vertex;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as the InputStream overload; this overload is chosen when the argument's static
     * type is FileInputStream.
     */
    public static Vertex deserializeFile(FileInputStream inputStream, final VertexSerializer.DeserializeProgress listener) {
        final Vertex vertex = new Vertex();
        StreamDeserializer deserializer = new StreamDeserializer();
        try {
            if (deserializer.beginFile(inputStream, getListener(vertex, listener))) {
                deserializer.finish();
                return vertex;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A missing file returns null before any Vertex is made; otherwise the deserializer reads from
     * the File directly.
     */
    public static Vertex deserializeFile(File file, final VertexSerializer.DeserializeProgress listener) {
        if (!file.exists())
            return null;
        final Vertex vertex = new Vertex();
        StreamDeserializer deserializer = new StreamDeserializer();
        try {
            if (deserializer.beginFile(file, getListener(vertex, listener))) {
                deserializer.finish();
                return vertex;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Called after every value, every fill run and every finished buffer, so it runs very often on
     * large meshes, and the read ends at 1.
     */
    public static interface DeserializeProgress {
        public void setProgress(float progress);
    }
}
