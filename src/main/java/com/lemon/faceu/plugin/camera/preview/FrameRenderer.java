/*
 * Bridges effect-control calls from any thread to the GL render thread and drives the effect
 * engine once per drawn frame. onOutputSizeChanged records the calling thread as the GL thread.
 * enqueue runs a command at once when called on that thread, and otherwise adds it to a
 * synchronized queue. draw feeds the latest frame data to the engine, drains the queue once the
 * engine's resources are ready, and passes camera parameters to the engine. It then unbinds any
 * framebuffer. updateFrame must have supplied frameData before draw is called.
 */
package com.lemon.faceu.plugin.camera.preview;

import android.opengl.GLES20;
import android.util.Pair;

import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lemon.faceu.plugin.camera.middleware.EffectReceiver;
import com.lm.camerabase.detect.FrameData;
import com.lm.camerabase.utils.CameraLog;
import com.lm.fucamera.render.FrameRender;

import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class FrameRenderer implements EffectReceiver, FrameRender
{
    protected EffectEngineController effectEngine;

    private final static String TAG = "FaceuFrameRender";

    /**
     * Uses its own monitor as the lock. Other threads add to it in enqueue, and draw empties it on
     * the GL thread.
     */
    private final Queue<Pair<Integer, Object>> commandQueue;

    /**
     * A value of 1 makes processEffect pass 0.65 instead of 1 as the last argument of
     * updateEffectParam.
     */
    private int faceMode = 0;
    private int phoneDirection;
    private int outputWidth;
    private int outputHeight;

    private FrameData frameData;

    /**
     * Thread ids are positive, so this -1 matches no thread. Until onOutputSizeChanged runs, every
     * command is queued rather than run directly.
     */
    long glThreadId = -1;


    public FrameRenderer(EffectEngineController effectEngine)
    {
        this.effectEngine = effectEngine;
        commandQueue = new LinkedList<>();
    }

    @Override
    public void onOutputSizeChanged(int width, int height)
    {
        outputWidth = width;
        outputHeight = height;

        glThreadId = Thread.currentThread().getId();
    }

    @Override
    public void setPhoneDirection(int phoneDirection)
    {
        // Forwarded to the engine now, and also kept for the per-frame updateEffectParam and
        // setCameraParam calls.
        effectEngine.setDeviceOrientation(phoneDirection);
        this.phoneDirection = phoneDirection;
    }

    @Override
    public void updateFrame(FrameData frameData, int videoWidth, int videoHeight)
    {
        this.frameData = frameData;
    }

    @Override
    public void init()
    {
    }

    @Override
    public boolean isInitialized()
    {
        return true;
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void destroy()
    {
        effectEngine.release();
    }

    @Override
    public void releaseNoGLESRes()
    {
    }

    private void processEffect(int textureId, int textureType, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer)
    {
        // A frame index of 0 skips both the parameter update and the frame processing.
        if (frameData.frameIndex != 0) {
            effectEngine.updateEffectParam(frameData.frameIndex, frameData.frameWidth, frameData.frameHeight, phoneDirection,
                        faceMode == 1 ? 0.65f : 1f);

            effectEngine.processFrame(frameData.buffer, frameData.frameWidth, frameData.frameHeight);
        }
    }

    @Override
    public void draw(int textureId, int textureType, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer)
    {
        // Negative texture ids are clamped to 0 before use.
        if (textureId < 0) {
            textureId = 0;
        }

        processEffect(textureId, textureType, cubeBuffer, textureBuffer);

        if (this.effectEngine.isResourcesReady()) {
            Queue<Pair<Integer, Object>> queue = null;
            // The unlocked size check is a cheap fast path, and the check is repeated under the
            // lock. Copying and clearing inside the lock lets the commands run outside it, so
            // producers are not blocked meanwhile. While resources are not ready, commands stay
            // queued for a later frame.
            if (commandQueue.size() > 0) {
                synchronized (commandQueue) {
                    if (commandQueue.size() > 0) {
                        queue = new LinkedList<>();
                        queue.addAll(commandQueue);
                        commandQueue.clear();
                    }
                }
            }
            runQueued(queue);
        }

        // The time is passed in seconds as a double, for example 1500 ms becomes 1.5.
        this.effectEngine.setCameraParam(textureType,
                (double) System.currentTimeMillis() / 1000,
                outputWidth, outputHeight, phoneDirection);

        drawOverlay(textureId, textureType, cubeBuffer, textureBuffer);

        // Binding framebuffer 0 restores the default framebuffer, so later drawing does not land
        // in one bound during this frame.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }


    private void drawOverlay(int textureId, int textureType, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer)
    {
    }

    @Override
    public void setMode(String path)
    {
    }

    @Override
    public void applyEffect(FilterEffect effect)
    {
        enqueue(1, effect);
    }

    @Override
    public void applyExposure(String effectPath)
    {
        enqueue(2, effectPath);
    }

    @Override
    public void unloadEffect(int effectId)
    {
        enqueue(3, effectId);
    }

    @Override
    public void setEffectEnabled(String key, boolean value)
    {
        // The Boolean is boxed as Object to fit the Pair<Integer, Object> queue; runCommand casts
        // it back to Pair<String, Boolean>.
        enqueue(4, new Pair<>(key, (Object) value));
    }

    @Override
    public void setFloatParam(String key, float value)
    {
        enqueue(5, new Pair<>(key, (Object) value));
    }

    /**
     * Command ids map as 1 apply effect, 2 exposure path, 3 unload effect id, 4 boolean param, 5
     * float param. runCommand must use the same mapping.
     */
    private void enqueue(int cmdId, Object param)
    {
        CameraLog.debug(TAG, "runOnDraw cmdId: " + cmdId + ", param: " + param);
        Pair pair = new Pair<>(cmdId, param);

        // A direct call on the GL thread runs ahead of any commands still waiting in the queue
        // from other threads.
        if (glThreadId == Thread.currentThread().getId()) {
            runCommand(pair);
        } else {
            synchronized (commandQueue) {
                if (1 == cmdId && param instanceof FilterEffect) {
                    if (((FilterEffect)param).getType() == 15) {
                        //如果新加入的是类型15的特效，则把队列中旧的同类型特效移除掉
                        Iterator<Pair<Integer, Object>> iterator = commandQueue.iterator();
                        while (iterator.hasNext()) {
                            Pair<Integer, Object> next = iterator.next();
                            // Only id-1 entries are cast. applyEffect is the one shown caller that
                            // uses id 1, and it always passes a FilterEffect.
                            if (next != null && next.first == cmdId && ((FilterEffect)next.second).getType() == 15) {
                                iterator.remove();
                            }
                        }
                    }
                }
                commandQueue.add(pair);
            }
        }
    }

    private void runQueued(Queue<Pair<Integer, Object>> queue)
    {
        // Null means draw found nothing to drain this frame.
        if (queue == null) {
            return;
        }

        while (!queue.isEmpty()) {
            Pair<Integer, Object> pair = queue.poll();
            runCommand(pair);
        }
    }

    private void runCommand(Pair<Integer, Object> pair)
    {
        CameraLog.debug(TAG, "runAll cmdId: " + pair.first + ", param: " + pair.second);
        switch (pair.first) {

            case 1: {
                runApplyEffect((FilterEffect) pair.second);
                break;
            }

            case 2: {
                runSetEffectPath((String) pair.second);
                break;
            }

            case 3: {
                // Unboxes the Integer stored by unloadEffect.
                runSetEffectId((int) pair.second);
                break;
            }

            case 4: {
                runSetBoolParam((Pair<String, Boolean>) pair.second);
                break;
            }

            case 5: {
                runSetFloatParam((Pair<String, Float>) pair.second);
                break;
            }

            default:
                // Any id outside 1 to 5 throws, so a new command needs both a case here and a
                // caller of enqueue.
                throw new RuntimeException("can't find command");
        }
    }

    private void runSetEffectPath(String path)
    {
        effectEngine.getEffectHandler().applyExposure(path);
    }

    private void runSetFloatParam(Pair<String, Float> pair)
    {
        effectEngine.getEffectHandler().setFloatParam(pair.first, pair.second);
    }

    private void runSetEffectId(int effectId)
    {
        effectEngine.getEffectHandler().unloadEffect(effectId);
    }

    private void runSetBoolParam(Pair<String, Boolean> pair)
    {
        effectEngine.getEffectHandler().setEffectEnabled(pair.first, pair.second);
    }

    private void runApplyEffect(FilterEffect effect)
    {
        effectEngine.getEffectHandler().applyEffect(effect);
    }
}
