/*
 * Defines how an activity learns which BackBaseFragment should receive its back presses.
 */
package com.CytaVio.module;

/**
 * Implemented by the host activities. The fragment now on screen registers itself in onStart, so
 * the activity's back key or back button can call its popStack.
 */
public interface BackListener {

    void setFragment(BackBaseFragment fragment);
}
