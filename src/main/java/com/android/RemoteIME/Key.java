/*
 * Immutable holder tying an action and a key code to the Service they belong to; all three are
 * fixed at construction.
 */
package com.android.RemoteIME;

public class Key {
    private Service mService = null;
    private int action = -1;
    private int keycode = -1;

    public Key(Service mService, int action, int keycode){
        this.mService = mService;
        this.action = action;
        this.keycode = keycode;
    }

    public Service getService(){
        return mService;
    }

    public int getAction(){
        return action;
    }

    public int getKeyCode(){
        return keycode;
    }
}
