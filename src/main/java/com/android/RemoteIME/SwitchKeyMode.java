/*
 * A Key that also carries a key-mode value, which SendThread reads for CMD_SEND_KEY_MODE.
 */
package com.android.RemoteIME;

public class SwitchKeyMode extends Key
{
    private int keymode = -1;
    
    public SwitchKeyMode(Service mService, int action, int keycode, int mode)
    {
        super(mService, action, keycode);
        keymode = mode;
    }
    
    public int getKeymode()
    {
        return keymode;
    }
}
