/*
 * Holds what is known about one remote server: its IP, its screen size as numbers and as a "WxH"
 * string, a connection-state string, and a boolean mark. Both constructors fall back to 800x600
 * when the size given is not positive or cannot be parsed. The mark string counts as true only
 * when it equals "true", and must not be null.
 */
package com.android.RemoteIME;

import java.util.StringTokenizer;

public class Service
{
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    
    /**
     * Values expected in the connected field. The setter does not check them.
     */
    public static final String SERVER_IDLE = "idle";
    public static final String SERVER_USED = "used";
    public static final String SERVER_CONNECTED = "connected";
    
    private String ip = null;
    private String resolution = null;
    private String connected = null;
    private boolean mark = false;
    private int width = 0;
    private int height = 0;
    
    public Service(String ip, int width, int height, String connected, String mark)
    {
        this.ip = ip;
        if (width > 0 && height > 0)
        {
            this.width = width;
            this.height = height;
        }
        else
        {
            this.width = 800;
            this.height = 600;
        }
        // For example, width 0 and height 768 fails the check, so the resolution becomes
        // "800x600".
        this.resolution = this.width + "x" + this.height;
        this.connected = connected;
        this.mark = mark.equals(TRUE);
    }
    
    public Service(String ip, String resolution, String connected, String mark)
    {
        this.ip = ip;
        this.connected = connected;
        // If parsing fails, width and height stay 0, so the else branch applies the default. For
        // example, "1280x" gives one token, getWH returns false, and the result is 800x600.
        this.getWH(resolution);
        
        if (width > 0 && height > 0)
        {
            // Keeps the caller's original string as given.
            this.resolution = resolution;
        }
        else
        {
            this.width = 800;
            this.height = 600;
            this.resolution = this.width + "x" + this.height;
        }
        
        this.mark = mark.equals(TRUE);
    }
    
    /**
     * Splits on 'x', so "1024x768" gives width 1024 and height 768. It only sets width and height
     * and leaves the resolution string unchanged. A token that is not a number throws
     * NumberFormatException.
     */
    public boolean getWH(String resolution)
    {
        /*    to retrieve width and height from Resolution, for example 1024x768  */
        StringTokenizer st = new StringTokenizer(resolution, "x");
        
        // A wrong token count leaves width and height unchanged and returns false.
        if (st.countTokens() != 2)
        {
            return false;
        }
        
        this.width  = Integer.valueOf(st.nextToken());
        this.height = Integer.valueOf(st.nextToken());
        return true;
    }
    
    public String getIp()
    {
        return this.ip;
    }
    
    public String getResolution()
    {
        return this.resolution;
    }
    
    public int getWidth()
    {
        return this.width;
    }
    
    public int getHeigt()
    {
        return this.height;
    }
    
    public String getConnected()
    {
        return this.connected;
    }
    
    public void setConnected(String connected)
    {
        this.connected = connected;
    }
    
    public boolean getMark()
    {
        return this.mark;
    }
    
    public void setMark(String mark)
    {
        this.mark = mark.equals(TRUE);
    }
    
    public void setMark(boolean mark)
    {
        this.mark = mark;
    }
}
