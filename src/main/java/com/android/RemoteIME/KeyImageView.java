/*
 * An ImageView with the same behaviour as KeyButton: it reads the handler name, key type, key
 * description and send value from the KeyButton styleable, so both views take the same layout
 * attributes. If a handler name is set, each touch is forwarded by reflection to the public method
 * of that name on the context, taking a View and a MotionEvent. The stored values are exposed
 * through getters.
 */
package com.android.RemoteIME;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyImageView extends ImageView{
    private final String onTouchEvent;
    private final String keyType;
    private final String keyDescription;
    private final Integer sendValue;

    public KeyImageView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public KeyImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        // Reuses R.styleable.KeyButton; indexes 0 to 3 follow its declared order, and sendValue
        // defaults to -1.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KeyButton, defStyle, 0);
        onTouchEvent = typedArray.getString(0);
        keyType = typedArray.getString(1);
        keyDescription = typedArray.getString(2);
        sendValue = typedArray.getInteger(3,-1);
        if(onTouchEvent != null){
            setOnTouchListener( new OnTouchListener(){
                private Method mHandler;
                
                // getMethod runs on the first touch only and its result is cached. When the
                // context has no public method with that name and signature, an
                // IllegalStateException is thrown, including the view's resource id name when it
                // has one.
                public boolean onTouch(View v, MotionEvent event){
                    // Look up the handler named in the layout on the hosting context once
                    if(mHandler == null){
                        try{
                            mHandler = getContext().getClass().getMethod(onTouchEvent, 
                            new Class[]{View.class,MotionEvent.class});
                        }catch (NoSuchMethodException e){
                            int id = getId();
                            String idText = id == NO_ID ? "" : " with id '"+ getContext().getResources().getResourceEntryName(id) +"'";
                            throw new IllegalStateException("Could not find a method " + onTouchEvent+ "(View) in the activity "
                                + getContext().getClass() + " for onTouch handler"+ " on KeyButton " + KeyImageView.this.getClass() + idText,e);
                        }
                    }
                  
                    try{
                        mHandler.invoke(getContext(),new Object[]{v,event});
                        // False lets the ImageView's default touch handling continue after the
                        // handler returns; a handler's own exception comes back wrapped and is
                        // rethrown as IllegalStateException.
                        return false;
                    }catch (IllegalAccessException e){
                        throw new IllegalStateException("Could not execute non " + "public method of the activity", e);
                    }catch (InvocationTargetException e){
                        throw new IllegalStateException("Could not execute " + "method of the activity",e);
                    }
                }
            });
        }
        
        // Recycled last, once all four values sit in final fields that the listener can read
        // later.
        typedArray.recycle();
    }

    public String getKeyType(){
        return keyType;
    }
    
    public String getKeyDescription(){
        return keyDescription;
    }
    
    public Integer getSendValue(){
        return sendValue;
    }
}
