/*
 * Declares the recording operations a caller drives: prepare, start, stop and release, plus the
 * output file, a semaphore request and output-size updates.
 */
package com.lm.fucamera.recorder;

import java.io.File;
import java.util.concurrent.Semaphore;

public interface RecordController {

    void prepareRecording();

    File getOutputFile();

    void startRecording();

    void stopRecording();

    void release();

    Semaphore obtainSemaphore(int permits, long timeout, boolean isRecording);

    void onOutputSizeChanged(int outputWidth, int outputHeight);

}
