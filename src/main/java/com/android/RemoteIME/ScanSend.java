/*
 * Sends one UDP packet, through the shared RemoteClient, to each address of the local IP segment
 * in turn. The scan position is static, so it is shared by every ScanSend object. A new run
 * carries on from where the last one stopped, and starts again at the first address once the list
 * has been fully walked.
 */
package com.android.RemoteIME;

import android.util.Log;

import java.util.List;

public class ScanSend extends Thread
{
    /**
     * Static, so a new ScanSend object keeps the previous scan's position rather than starting at
     * 0.
     */
    private static int current = 0; //当前扫描位置
    private static String TAG = "ScanSend";
    private RemoteClient client = null;
    private List<String> ips = null;
    private int count = 0;
    
    public ScanSend(RemoteClient client, IP ip)
    {
        if (client == null || ip == null)
        {
            Log.d(TAG, "client object is null or ip object is null!");
        }
        
        this.client = client;
        // With no IP object or no segment list, ips stays null and count becomes 0, so run() sends
        // nothing.
        this.ips = (ip == null) ? null : ip.getSegmentIps();
        
        if (ips == null)
        {
            Log.d(TAG, "the ip of same segment is not find!");
        }
        
        count = (ips == null) ? 0 : ips.size();
    }

    public void run()
    {
        Log.d(TAG, "current:" + current + " count" + count);
        // Wraps round after a full pass. For example, with count 254 and current 254 left by an
        // earlier run, current is reset to 0 and all 254 addresses are scanned again.
        if (current >= count)
        {
            current = 0;
        }
        while(current < count)
        {
            String ip_addr = ips.get(current);
            if (ip_addr != null)
            {
                client.UdpIpsend(ip_addr);
            }
            current++;
        }
    }
}
