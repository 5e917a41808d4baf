/*
 * Parses dotted IPv4 text into four numbers and lists the other host addresses that share its
 * first three numbers.
 */
package com.android.RemoteIME;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class IP {
    private int IpAddr[] = new int[4];
    private String ip = null;

    /**
     * On invalid text getIp stays null and the parts are reset to zero, since CheckIPAddress may
     * already have stored some parts before failing.
     */
    public IP(String ip){
        if (CheckIPAddress(ip) == true) {
            this.ip = ip;
        } else {
            IpAddr[0]=0;
            IpAddr[1]=0;
            IpAddr[2]=0;
            IpAddr[3]=0;
        }
    }

    /**
     * Valid only with exactly four dot-separated parts, each from 0 to 253. A non-numeric part
     * makes Integer.valueOf throw NumberFormatException out to the caller. Accepted parts are
     * stored in IpAddr as a side effect.
     */
    public boolean CheckIPAddress(String ip) {
        boolean valid = false; 
        StringTokenizer st = new StringTokenizer(ip, ".");
        int count = st.countTokens(); 
        if (count == 4) { 
            int temp;
            for (int i=0; i<count; i++) {
                temp = Integer.valueOf(st.nextToken()); 
                if ((temp < 254) && (temp >= 0)) { 
                    IpAddr[i] = temp; 
                } else { 
                    return valid; 
                } 
            } // for 
            valid = true;                     
        } // if        
        return valid; 
    }
    public List<String> getSegmentIps(){
        String ipaddr;
        List<String> ips = new ArrayList<String>();
        for (int i=2; i<255; i++) {
            if (i != IpAddr[3]) {
                ipaddr = IpAddr[0]+"."
                +IpAddr[1]+"."
                +IpAddr[2]+"."+i;
                ips.add(ipaddr);
            }
        }
        return ips;
    }

    public String getIp(){
        return ip;
    }
}
