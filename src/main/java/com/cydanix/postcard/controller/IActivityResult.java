package com.cydanix.postcard.controller;

import android.content.Intent;

/**
 * This is Interface for intent controll of activity result,  the Implemented Fragment will receive the event
 *
 */
public interface IActivityResult {
    /**
     * Called by AppController.OnActivityResult when this fragment is the current one.
     */
    public void iActivityResult(int requestCode, int resultCode, Intent data);
}
