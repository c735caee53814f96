/*
 * An ImageView that a caller moves by passing it touch events through autoMouse. Move events place
 * the view's bottom-left corner at the touch point, and releasing snaps it to a spot derived from
 * its own size.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MoveImageView extends ImageView {   
	public MoveImageView(Context context) {   
	    super(context);   
	}   
	public MoveImageView(Context context, AttributeSet attrs) {   
	    this(context, attrs, 0);   
	}   
	public MoveImageView(Context context, AttributeSet attrs, int defStyle) {   
	    super(context, attrs, defStyle);   
	}   
	
	public void setLocation(int x ,int y){   
	    // Keeps the current size and makes (x, y) the bottom-left corner; for a 40 by 30 view,
	    // (100, 200) gives the frame 100, 170, 140, 200.
	    this.setFrame(x, y-this.getHeight(), x+this.getWidth(), y);   
	}   
	public boolean autoMouse(MotionEvent event) {  
		boolean flag = false; 
		
		// getAction is not masked, so multi-pointer actions match no case and return false.
		switch (event.getAction()) {  
		case MotionEvent.ACTION_CANCEL: 
			Log.d("temp", "++++++++c++++++++++");
			break;  
		case MotionEvent.ACTION_DOWN: 
			Log.d("temp", "++++++++b++++++++++");
			break;  
		case MotionEvent.ACTION_MOVE:
			setLocation((int)event.getX(),(int)event.getY());
			Log.d("temp", event.getX()+"++++++++="+"++++++++++"+event.getY());
			// Only move events report the event as handled.
			flag = true;
			break;  
		case MotionEvent.ACTION_UP:
			// The target is half the view's own size, not a parent position: a 40 by 30 view goes
			// to (20, 15), giving the frame 20, -15, 60, 15.
			setLocation(getWidth()/2, getHeight()/2);
			Log.d("temp", "++++++++d++++++++++");
			break;
			
		}  
		return flag;  
	}   

	
}
