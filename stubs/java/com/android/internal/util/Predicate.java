/*
 * Stand-in for the platform interface that Android removed at API 30 and that the crash
 * reporter (ACRA 4.9) still loads in ACRA.init.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
