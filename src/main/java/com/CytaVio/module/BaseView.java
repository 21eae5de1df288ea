/*
 * Declares the generic view side that every Contract.View extends, typed by its own presenter
 * interface.
 */
package com.CytaVio.module;

/**
 * The view half of an MVP pair. The presenter hands itself over through setPresenter in its
 * constructor, and may hand over null when it unsubscribes.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
