package com.lemon.faceu.sdk.media;

import io.reactivex.Observable;

/**
 * MediaException is unchecked, so the throws clauses here only mark which calls may fail; callers
 * are not forced to catch it.
 */
public interface MediaDecoder {
    /* ================================ status =================================== */
    boolean isEndOfStream();

    /* ================================ params =================================== */
    int getVideoWidth();

    int getVideoHeight();

    long getDuration();

    int getTrackCount();

    TrackInfo getTrackInfo(int trackIndex) throws MediaException;

    /* ================================ function =================================== */
    void init() throws MediaException;

    void prepare() throws MediaException;

    void seek(long seek) throws MediaException;

    boolean hasTrack(int trackType);

    /**
     * 选中并读取帧
     *
     * @param trackIndexes，可以用于控制 选中的 track 包括 trackIndex 和 type ,至于选哪一个取决于优先级
     */
    Observable<Integer> selectTracks(int... trackIndexes);

    void clearBuffers();

    /* ================================ 读取帧 =================================== */

    int[] getFrameIndexes() throws MediaException;

    FrameInfo getFrameInfo(int trackIndex);

    /**
     * 读取 media
     *
     * @param count 读取帧的个数
     * @param flag  读取的类型
     */
    void readFrames(int[] inputbufferIndexes, int count, int flag) throws MediaException;

    /**
     * 释放选中的帧
     *
     * @param trackIndex 通道
     */
    void remove(int trackIndex);

    void stop();
}
