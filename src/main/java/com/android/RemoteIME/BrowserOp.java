/*
 * Keeps two string settings, a checked flag and a sort mode, in a small text file and mirrors them
 * in fields. The constructor loads the file. When loading fails or either value is missing, it
 * fills the absent values with defaults and writes the file back. getData and setData route a key
 * name to the matching getter or setter. Each setter rewrites the whole file at once, so every
 * change is written straight away.
 */
package com.android.RemoteIME;

import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class BrowserOp{
    private static final String TAG = "BrowserOp";
    private static final String IS_CHECKED = "is_checked";
    private static final String SORT_MODE = "sort_mode";

    public static final String TRUE = "true";
    public static final String FALSE= "false";

    public static final String BY_NAME = "by_name";
    
    /**
     * Absolute path inside the app's private data directory; save creates the parent folders if
     * they are missing.
     */
    private static final String CONFIG_PATH = "/data/data/com.android.RemoteIME/files/browser.cfg";
    private File mFile;
    private String is_checked;
    private String sort_mode;


    public BrowserOp(){
        mFile = new File(CONFIG_PATH);
        int ret = load();
        // load returns 1 only when both values were parsed. Any other result keeps what was parsed
        // and fills only the null fields. For example, is_checked present but sort_mode absent
        // gives sort_mode by_name, and the file is rewritten.
        if (ret < 0) {
            if (is_checked == null) {
                is_checked = FALSE;
            }
            if (sort_mode == null) {
                sort_mode = BY_NAME;
            }
            save();
        }
    }

    /**
     * Returns null for a null or unknown key rather than throwing.
     */
    public String getData(String type){
        if (null != type) {
            if (type.equals(IS_CHECKED)) {
                return getChecked();
            }else if (type.equals(SORT_MODE)) {
                return getSortMode();
            }
        }
        return null;
    }

    /**
     * A null key, a null value or an unknown key is ignored, so nothing is saved.
     */
    public void setData(String type, String data){
        if (type !=null && data!=null) {
            if (type.equals(IS_CHECKED)) {
                setChecked(data);
            }else if(type.equals(SORT_MODE)){
                setSortMode(data);
            }
        }
    }


    public String getChecked(){
        return is_checked;
    }

    public String getSortMode(){
        return sort_mode;
    }

    public void setChecked(String is_checked){
        this.is_checked = is_checked;
        save();
    }

    public void setSortMode(String sort_mode){
        this.sort_mode = sort_mode;
        save();
    }

    /**
     * A missing file is first created empty. The file is read with a single read of at most 100
     * characters, so content past that is never parsed. Returns -1 on any failure and 1 when both
     * keys were found.
     */
    public int load(){
        int status = -1;
        String r_string = null;
        if (mFile.exists() == false) {
            try {
                mFile.createNewFile();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage().toString());
                return status;
            }
        }

        FileReader fr = null;
        try {
            fr = new FileReader(mFile);
            char[] buf = new char[100];
            int len = fr.read(buf);
            r_string = new String(buf, 0, len);
            Log.d(TAG, "load string is " + r_string);
            is_checked = getString(r_string, IS_CHECKED);
            sort_mode = getString(r_string, SORT_MODE);
            fr.close();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage().toString());
            try { if (fr != null) fr.close(); } catch (Exception c) { }
            return status;
        }

        if (is_checked !=null && sort_mode != null) {
            status = 1;
        }
        
        return status;
    }

    /**
     * Overwrites the file with both values in the form is_checked:<value>;sort_mode:<value>; which
     * getString parses back; a null field is written as the text null.
     */
    public boolean save(){
        boolean saved = false;
        if (mFile.getParentFile().exists() == false) {
            mFile.getParentFile().mkdirs();
        }
        if (mFile.exists() == false) {
            try {
                mFile.createNewFile();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage().toString());
                return saved;
            }
        }

        String s_string = IS_CHECKED+":"+is_checked+";"+SORT_MODE+":"+sort_mode+";";
        Log.d(TAG, "save string is "+s_string);
        try{
            FileWriter fw = new FileWriter(mFile);
            fw.write(s_string);
            fw.close();
            saved = true;
        } catch (Exception e){
            Log.e(TAG, e.getMessage().toString());
        }
        return saved;
    }

    /**
     * Returns the text between key: and the next ';', or null when the key is absent, so a value
     * cannot contain ';'. For key sort_mode in is_checked:true;sort_mode:by_name; indexOf gives 16
     * and start moves past the key and colon to 26. The scan then stops at the ';' at 33, and
     * substring(26, 33) is by_name.
     */
    private String getString(String res_str, String start_str){
        int start, end, len;
        int count=0;
        String return_str = null;
        len = res_str.length();
        start = res_str.indexOf(start_str+":");
        if (start >= 0) {
            start = start+start_str.length()+1;
            while (res_str.charAt(start+count) != ';') {
                count++;
            }
            end = start+count;
            if(start<len && end<len){
                Log.d(TAG, start_str+", start:"+Integer.toString(start)+",end:"+Integer.toString(end));
                return_str = res_str.substring(start, end);
                Log.d(TAG, "load "+start_str+" is "+return_str);
            }else{
                Log.e(TAG, "index error, when get "+start_str);
            }
        }
        return return_str;
    }
}
