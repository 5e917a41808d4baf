/*
 * A Button that reads four custom layout attributes: the name of a touch handler, a key type, a
 * key description and an integer value to send. When a handler name is given, each touch is passed
 * by reflection to the public method of that name on the view's context, which takes a View and a
 * MotionEvent. The other three attributes are only stored and exposed through getters for the code
 * that hosts the button.
 */
package com.android.RemoteIME;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyButton extends Button{
    private final String onTouchEvent;
    private final String keyType;
    private final String keyDescription;
    private final Integer sendValue;

    public KeyButton(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public KeyButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        // Attributes are read by position 0 to 3 in the KeyButton styleable, so these indexes must
        // match its declared order. sendValue falls back to -1 when the attribute is unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
        R.styleable.KeyButton, defStyle, 0);
        onTouchEvent = typedArray.getString(0);
        keyType = typedArray.getString(1);
        keyDescription = typedArray.getString(2);
        sendValue = typedArray.getInteger(3, -1);

        if (onTouchEvent != null ) {
            setOnTouchListener(new OnTouchListener(){
                private Method mHandler;
                
                // The handler is resolved on the first touch and cached in mHandler, so later
                // touches skip the lookup. A missing method throws IllegalStateException that
                // names the view's resource id when it has one.
                public boolean onTouch(View v, MotionEvent event){
                    // Look up the handler named in the layout on the hosting context once
                    if (mHandler == null) {
                        try{
                            mHandler = getContext().getClass().getMethod(onTouchEvent,
                            new Class[]{View.class,MotionEvent.class});
                        } catch (NoSuchMethodException e) {
                            int id = getId();
                            String idText = id == NO_ID ? "" :
                            " with id '"+getContext().getResources().getResourceEntryName(id)+"'";
                            throw new IllegalStateException("Could not find a method "+
                                onTouchEvent+"(View) in the activity "
                                +getContext().getClass()+" for onTouch handler"
                                +" on KeyButton "+KeyButton.this.getClass()+idText, e);
                        }
                    }

                    // Exceptions thrown inside the handler arrive wrapped in
                    // InvocationTargetException and are rethrown as IllegalStateException.
                    try {
                        mHandler.invoke(getContext(), new Object[]{v,event});
                        // Returning false leaves the event unconsumed, so the Button's own press
                        // and click handling still runs after the handler.
                        return false;
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("Could not execute non "
                            +"public method of the activity", e);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException("Could not execute "
                            +"method of the activity", e);
                    }
                }
            });
        }

        // The array is recycled only after every value was copied into fields. The listener reads
        // the handler name field, not the array.
        typedArray.recycle();
    }

    public String getKeyType() {
        return keyType;
    }

    public String getKeyDescription(){
        return keyDescription;
    }
    
    public Integer getSendValue(){
        return sendValue;
    }
}
