/*
 * Declares the two lifecycle hooks that every presenter in these MVP contracts implements; neither
 * takes arguments or returns anything.
 */
package com.CytaVio.module;

/**
 * Presenter lifecycle hooks: the fragment calls subscribe in onResume and unsubscribe in
 * onDestroy, where the presenter drops its running requests.
 */
public interface BasePresenter {

    void subscribe();

    void unsubscribe();
}
