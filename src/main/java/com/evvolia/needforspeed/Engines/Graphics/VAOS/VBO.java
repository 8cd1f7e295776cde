/*
 * Wraps one OpenGL array buffer and tracks every instance so its GL buffer can be freed after the
 * Java object is garbage-collected. Each constructor adds a weak VBOReference to bufferReferences.
 * The static block registers a low-priority task that runs lpUpdate, which moves references whose
 * VBO is gone into toDeleteBuffers. update then deletes a batch of those buffers, and blockUpdate
 * lets it run at most once per lpUpdate pass. destroy frees one buffer at once, and lostContext
 * drops all bookkeeping without calling GL.
 */
package com.evvolia.needforspeed.Engines.Graphics.VAOS;

import android.opengl.GLES20;

import com.evvolia.needforspeed.Engines.Engine.LowPriorityTask.LPTask;
import com.evvolia.needforspeed.Engines.Engine.LowPriorityTask.LPTaskController;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Native.Base.NativeFloatBuffer;
import com.evvolia.needforspeed.Engines.Utils.ListUtils.ListTryGet;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VBO{
    /**
     * The synchronized wrapper locks each single call, but the index loops in lpUpdate and destroy
     * run call by call; a null from ListTryGet.tryGet is skipped there.
     */
    public static List<VBOReference> bufferReferences = Collections.synchronizedList(new LinkedList<VBOReference>());
    /**
     * Appended to by lpUpdate and drained from the head by update.
     */
    public static List<VBOReference> toDeleteBuffers = new LinkedList<>();
    public static AtomicBoolean blockUpdate = new AtomicBoolean(false);
    static { LPTaskController.addTask(new LPTask() { @Override public void lpExecute() { lpUpdate(); }}); }

    private int vboID;
    private int capacity;

    public static void update(){
        // Runs only if the flag was false and leaves it true, so later calls do nothing until
        // lpUpdate clears it at the end of its pass.
        if(blockUpdate.compareAndSet(false , true)) {
            if (!toDeleteBuffers.isEmpty()) {
                // Integer division by 100: 250 queued gives 2, and 50 queued gives 0, which is
                // then passed to Mathf.clampMin together with 1.
                int deleteCount = Mathf.clampMin(1 , toDeleteBuffers
                        .size() / 100);
                for (int i = 0; i < deleteCount; i++) {
                    // Guards each removal in case the queue empties before deleteCount is reached.
                    if (!toDeleteBuffers.isEmpty()) {
                        // Deletes the oldest queued GL buffer, then drops its entry from the head
                        // of the list.
                        GL.glDeleteBuffers(1, new int[]{toDeleteBuffers.get(0).pointer}, 0);
                        toDeleteBuffers.remove(0);
                    }
                }
            }
        }
    }

    /**
     * Scans every reference and collects those whose VBO has been collected. It queues them for
     * update and removes them in one removeAll after the loop, so the indices being walked do not
     * shift during the scan.
     */
    public static void lpUpdate(){
        if(!bufferReferences.isEmpty()){
            VBOReference vboReference;
            List<VBOReference> delete = new LinkedList<>();
            for(int i=0; i < bufferReferences.size(); i++){
                vboReference = ListTryGet.tryGet(i , bufferReferences);
                if(vboReference != null){
                    if(vboReference.validate()){
                        continue;
                    }
                    toDeleteBuffers.add(vboReference);
                    delete.add(vboReference);
                }
            }
            if(!delete.isEmpty()){
                bufferReferences.removeAll(delete);
                delete.clear();
            }
        }
        // Cleared even when nothing was tracked, so the next update can run.
        blockUpdate.set(false);
    }

    public static void lostContext(){
        bufferReferences.clear();
        toDeleteBuffers.clear();
        blockUpdate.set(false);
    }

    public VBO(int vboID){
        this.vboID = vboID;
        // Only a weak reference is stored, so this registration does not keep the VBO alive.
        bufferReferences.add(new VBOReference(this , vboID));
    }

    /**
     * The target must already be bound to GL_ARRAY_BUFFER, as VBOController does before calling
     * this. The byte size is capacity times 4 because each float takes four bytes.
     */
    public void storeVertices(NativeFloatBuffer buffer){
        FloatBuffer floatBuffer = buffer.toFloatBuffer();
        capacity = buffer.capacity();
        GL.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * 4, floatBuffer, GLES20.GL_STATIC_DRAW);
        ((Buffer) floatBuffer).clear();
    }

    public void storeVertices(FloatBuffer buffer){
        capacity = buffer.capacity();
        GL.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * 4, buffer, GLES20.GL_STATIC_DRAW);
    }

    /**
     * Integers are uploaded to GL_ARRAY_BUFFER as well, at four bytes each.
     */
    public void storeVertices(IntBuffer buffer){
        capacity = buffer.capacity();
        GL.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * 4, buffer, GLES20.GL_STATIC_DRAW);
    }

    public int getVboID(){
        return vboID;
    }

    /**
     * Finds this VBO's own reference by identity, removes it and deletes the GL buffer at once.
     * Removing it means lpUpdate never queues that id a second time. The loop stops at the first
     * match; if nothing matches, nothing is deleted.
     */
    public void destroy(){
        VBOReference vboReference;
        for(int i=0; i < bufferReferences.size(); i++){
            vboReference = ListTryGet.tryGet(i , bufferReferences);
            if(vboReference != null){
                if(vboReference.weakTest()){
                    if(vboReference.weakVBO.get() == this){
                        bufferReferences.remove(vboReference);

                        GL.glDeleteBuffers(1, new int[]{vboReference.pointer}, 0);

                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts elements, not bytes; getCapacity returns the same value.
     */
    public int capacity() {
        return capacity;
    }

    public int getCapacity() {
        return capacity;
    }
}
