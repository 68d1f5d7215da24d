/*
 * Extends LinkedList with helpers that hold a private lock, so these calls exclude one another
 * across threads. Only the methods declared here take the lock; other inherited LinkedList methods
 * do not.
 */
package com.draletro.beauty.gallery.cache;

import java.util.LinkedList;

public class SynchronizedLinkedList<E> extends LinkedList<E> {
    static final long serialVersionUID = -162142839183696428L;
    /**
     * A zero-length array serving only as a lock object.
     */
    final byte[] lock = new byte[0];

    public void pushFront(E item) {
        synchronized (lock) {
            super.addFirst(item);
        }
    }

    /**
     * Returns null on an empty list instead of throwing.
     */
    public E takeFirst() {
        synchronized (lock) {
            E first = null;
            if (this.size() > 0) {
                first = super.poll();
            }
            return first;
        }
    }

    public boolean containsItem(E item) {
        synchronized (lock) {
            return super.contains(item);
        }
    }

    public void removeLastItem() {
        synchronized (lock) {
            if (this.size() > 0) {
                super.removeLast();
            }
        }
    }

    public void removeItem(E item) {
        synchronized (lock) {
            // Java locks are reentrant, so calling containsItem and size while already holding
            // lock does not deadlock.
            if (containsItem(item)) {
                super.remove(item);
            }
        }
    }

    public void removeFirstItem() {
        synchronized (lock) {
            if (this.size() > 0) {
                super.removeFirst();
            }
        }
    }

    @Override
    public boolean add(E item) {
        synchronized (lock) {
            return super.add(item);
        }
    }

    @Override
    public int size() {
        synchronized (lock) {
            return super.size();
        }
    }
}
