/*
 * Stand-in for com.gu:option (not served here), which the directory chooser library needs.
 */
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
