/*
 * Wraps one OpenGL element-array (index) buffer together with the triangle count supplied at
 * upload, and tracks every instance so its GL buffer can be freed after the Java object is
 * collected. Each constructor adds a weak VIOReference to bufferReferences. The registered
 * low-priority task runs lpUpdate, which moves references to collected VIOs into toDeleteBuffers.
 * update then deletes a batch of those buffers, and blockUpdate lets it run at most once per
 * lpUpdate pass. destroy frees one buffer at once, and lostContext forgets everything without
 * calling GL.
 */
package com.evvolia.needforspeed.Engines.Graphics.VAOS;

import android.opengl.GLES20;

import com.evvolia.needforspeed.Engines.Engine.LowPriorityTask.LPTask;
import com.evvolia.needforspeed.Engines.Engine.LowPriorityTask.LPTaskController;
import com.evvolia.needforspeed.Engines.Graphics.OGL.GL;
import com.evvolia.needforspeed.Engines.Native.Base.NativeIntBuffer;
import com.evvolia.needforspeed.Engines.Utils.ListUtils.ListTryGet;
import com.evvolia.needforspeed.Engines.Utils.Mathematicals.Mathf;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VIO{
    /**
     * Each single call is locked by the wrapper; the index loops below skip nulls from
     * ListTryGet.tryGet.
     */
    public static List<VIOReference> bufferReferences = Collections.synchronizedList(new LinkedList<VIOReference>());
    public static List<VIOReference> toDeleteBuffers = new LinkedList<>();
    public static AtomicBoolean blockUpdate = new AtomicBoolean(false);
    static { LPTaskController.addTask(new LPTask() { @Override public void lpExecute() { lpUpdate(); }}); }

    private int capacity = 0;
    private int triangleCount;

    public static void update(){
        // Sets the flag and leaves it set, so update stays idle until lpUpdate finishes its next
        // pass.
        if(blockUpdate.compareAndSet(false , true)) {
            if (!toDeleteBuffers.isEmpty()) {
                // Integer division by 100: 450 queued gives 4, and 30 queued gives 0, which is
                // passed to Mathf.clampMin together with 1.
                int deleteCount = Mathf.clampMin(1 , toDeleteBuffers
                        .size() / 100);
                for (int i = 0; i < deleteCount; i++) {
                    if (!toDeleteBuffers.isEmpty()) {
                        GL.glDeleteBuffers(1, new int[]{toDeleteBuffers.get(0).pointer}, 0);
                        toDeleteBuffers.remove(0);
                    }
                }
            }
        }
    }

    /**
     * Collects references whose VIO has been collected, queues them for deletion and removes them
     * from the tracked list in one removeAll after the loop, so the indices being walked stay
     * stable.
     */
    public static void lpUpdate(){
        if(!bufferReferences.isEmpty()){
            VIOReference intBufferReference;
            List<VIOReference> delete = new LinkedList<>();
            for(int i=0; i < bufferReferences.size(); i++){
                intBufferReference = ListTryGet.tryGet(i , bufferReferences);
                if(intBufferReference != null){
                    if(intBufferReference.validate()){
                        continue;
                    }
                    toDeleteBuffers.add(intBufferReference);
                    delete.add(intBufferReference);
                }
            }
            if(!delete.isEmpty()){
                bufferReferences.removeAll(delete);
                delete.clear();
            }
        }
        // Always cleared at the end of a pass, which reopens update.
        blockUpdate.set(false);
    }

    public static void lostContext(){
        bufferReferences.clear();
        toDeleteBuffers.clear();
        blockUpdate.set(false);
    }

    private int vioID;

    public VIO(int vioID){
        this.vioID = vioID;
        // The weak reference keeps the VIO collectable while remembering its GL id.
        bufferReferences.add(new VIOReference(this , vioID));
    }

    /**
     * The target must already be bound to GL_ELEMENT_ARRAY_BUFFER. The byte size is capacity times
     * 4, for four-byte ints.
     */
    public void storeIndices(NativeIntBuffer buffer , int triangleCount){
        IntBuffer intBuffer = buffer.toIntBuffer();
        int bc = buffer.capacity();
        GL.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, bc * 4, intBuffer, GLES20.GL_STATIC_DRAW);
        ((Buffer) intBuffer).clear();
        // Stored as given; it is not checked against the number of indices.
        this.triangleCount = triangleCount;
        capacity = bc;
    }

    public void storeIndices(IntBuffer buffer , int triangleCount){
        ((Buffer) buffer).position(0);
        int bc = buffer.capacity();
        GL.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, bc * 4, buffer, GLES20.GL_STATIC_DRAW);
        this.triangleCount = triangleCount;
        capacity = bc;
    }

    public int getVioID(){
        return vioID;
    }

    public int getTriangleCount(){
        return triangleCount;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Removes this VIO's own reference, matched by identity, and deletes its GL buffer
     * immediately, so lpUpdate never queues the same id again; the loop stops at the first match.
     */
    public void destroy(){
        VIOReference vioReference;
        for(int i=0; i < bufferReferences.size(); i++){
            vioReference = ListTryGet.tryGet(i , bufferReferences);
            if(vioReference != null){
                if(vioReference.weakTest()){
                    if(vioReference.weakVIO.get() == this){
                        bufferReferences.remove(vioReference);

                        GL.glDeleteBuffers(1, new int[]{vioReference.pointer}, 0);

                        break;
                    }
                }
            }
        }
    }
}
