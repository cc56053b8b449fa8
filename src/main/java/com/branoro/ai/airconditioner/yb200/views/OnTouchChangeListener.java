/*
 * Callback pair for slide-down and slide-up, registered on FuntionView.
 */
package com.branoro.ai.airconditioner.yb200.views;

public interface OnTouchChangeListener {


    public void slideDown();
    public void slideUp();
}
