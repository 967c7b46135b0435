package com.android.internal.util;

/**
 * Stand-in for the hidden framework interface that Fresco 0.x calls; android-all 15 (SDK 35)
 * no longer has it.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
