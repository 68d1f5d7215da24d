package com.lm.camerabase.event;

/**
 * 事件对象，支持池化
 */
public class EventMessage {


    /**
     * Caps the free list at 50; a message recycled while the pool is full is simply dropped for
     * the GC.
     */
    private static final int MAX_POOL_SIZE = 50;

    private static final Object POOL_LOCK = new Object();
    /**
     * Head of a singly linked free list threaded through next; poolSize counts its nodes, and both
     * are only touched under POOL_LOCK.
     */
    private static EventMessage pool;
    private static int poolSize = 0;

    private EventMessage next;

    /**
     * What用来区分事件类型
     */
    public int what;
    /**
     * arg1和arg2是整型参数，你可以用来传递一些整型参数
     */
    public int arg1;
    public int arg2;
    /**
     * obj用来传递任意对象
     */
    public Object obj;
    /**
     * 事件发布的时间，开机到现在的毫秒数
     */
    public long when;

    /**
     * Pushes this message onto the pool head without clearing fields. After this call the caller
     * must not use the message, since obtain can hand it out again.
     */
    void recycle() {
        synchronized (POOL_LOCK) {
            if (poolSize < MAX_POOL_SIZE) {
                next = pool;
                pool = this;
                poolSize++;
            }
        }
    }

    /**
     * Returns an EventMessage from the pool, or a new one if the pool is empty.
     */
    public static EventMessage obtain() {
       return obtain(0);
    }


    /**
     * Same as {@link #obtain()}, but sets the value for the <em>what</em> member
     * on the message returned.
     *
     * @param what The value to set for the <em>what</em> member on the message returned.
     */
    public static EventMessage obtain(int what) {
        return obtain(what, 0);
    }

    /**
     * Same as {@link #obtain(int)}, but also sets the <em>obj</em> member on the message.
     *
     * @param what The value to set for the <em>what</em> member on the message.
     * @param data The value to set for the <em>obj</em> member on the message.
     */
    public static EventMessage obtain(int what, Object data) {
        return obtain(what, 0, 0, data);
    }

    /**
     * Same as {@link #obtain(int)}, but also sets the <em>arg1</em> member on the message.
     *
     * @param what The value to set for the <em>what</em> member on the message.
     * @param arg1 The value to set for the <em>arg1</em> member on the message.
     */
    public static EventMessage obtain(int what, int arg1) {
        return obtain(what, arg1, 0);
    }

    /**
     * Same as {@link #obtain(int)}, but sets the values for the
     * <em>what</em>, <em>arg1</em>, and <em>arg2</em> members on the message.
     *
     * @param what The value to set for the <em>what</em> member on the message.
     * @param arg1 The value to set for the <em>arg1</em> member on the message.
     * @param arg2 The value to set for the <em>arg2</em> member on the message.
     */
    public static EventMessage obtain(int what, int arg1, int arg2) {
        return obtain(what, arg1, arg2, null);
    }

    /**
     * Same as {@link #obtain(int)}, but sets the values for the
     * <em>what</em>, <em>arg1</em>, <em>arg2</em> and <em>obj</em> members of the
     * message.
     *
     * @param what The value to set for the <em>what</em> member on the message.
     * @param arg1 The value to set for the <em>arg1</em> member on the message.
     * @param arg2 The value to set for the <em>arg2</em> member on the message.
     * @param data An object to set as the <em>obj</em> member on the message.
     */
    public static EventMessage obtain(int what, int arg1, int arg2, Object data) {
        // Fields are set outside the lock because the popped message is no longer reachable from
        // the pool. when is not reset here and keeps its previous value until post stamps it.
        EventMessage msg;
        synchronized (POOL_LOCK) {
            if (poolSize > 0) {
                msg = pool;
                pool = pool.next;
                poolSize--;
            } else {
                msg = new EventMessage();
            }
            // Detaches the node so the returned message keeps no link into the free list.
            msg.next = null;
        }
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = data;
        return msg;
    }



}
