/*
 * Holds one touch event that does not change after construction: the target Service, an action
 * code and the x,y position. SendThread hands it to RemoteClient.sendTouchVaule for
 * CMD_SEND_TOUCH.
 */
package com.android.RemoteIME;

public class Touch
{
    private Service mService = null;
    private int action = -1;
    private int x = 0, y = 0;

    public Touch(Service mService, int action, int x, int y)
    {
        this.mService = mService;
        this.action = action;
        this.x = x;
        this.y = y;
    }
    
    public Service getService()
    {
        return this.mService;
    }
    
    public int getAction()
    {
        return this.action;
    }
    
    public int getTouchX()
    {
        return this.x;
    }
    
    public int getTouchY()
    {
        return this.y;
    }
}
