package com.dranovio.cpc.android.interfaces;

/**
 * Result of an asynchronous call: e is null on success.
 */
public interface DoneCallback<T> {
    void done(T result, Exception e);
}
