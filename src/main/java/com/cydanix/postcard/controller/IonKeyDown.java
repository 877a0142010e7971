package com.cydanix.postcard.controller;

import android.view.KeyEvent;

/**
 * This is Interface for intent controll of KeyDown event,  the Implemented Fragment will receive the event
 *
 */
public interface IonKeyDown {
    /**
     * BackEvent ignores the return value, so the implementer must go back itself.
     */
    public boolean ionKeyDown(int keyCode,KeyEvent event);
}
