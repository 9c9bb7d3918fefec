/*
 * Defines the visibility callback that BaseFragment receives from the pager.
 */
package com.minovex.common.base;

/** A pager page that is told when it becomes the shown page and when it stops being it. */
public interface PageVisibilityCallback {
    void onVisibilityChanged(boolean visible);
}
