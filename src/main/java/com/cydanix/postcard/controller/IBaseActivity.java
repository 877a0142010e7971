package com.cydanix.postcard.controller;

import android.os.Message;

/**
 * This is BaseActivity for all activity Implement
 *
 */
public interface IBaseActivity {
    public void initView();
    public void init();
    /**
     * Receives messages from setMessageToActivityByName on the caller's thread.
     */
    public void refreshView(Message message);
}
