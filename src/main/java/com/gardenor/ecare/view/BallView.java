/*
 * Draws a half-transparent red circle of radius 20 that follows the user's finger. Each touch
 * stores the touch point as the circle's center and requests a redraw. onDraw then moves the
 * center away from the left and top edges before painting with the single Paint built in the
 * constructor.
 */
package com.gardenor.ecare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BallView extends View {

	private float cx = 50;  
    private float cy = 50;  

    private Paint paint;  
  
    private int radius  = 20;  
    private int EndX;  
    private int EndY;  
  
    public BallView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        initPaint();  
    }  
  
    private void initPaint()  
    {  
        paint = new Paint();  
        paint.setAntiAlias(true); //设置抗锯齿  
        int opacity = 127; //所有像素点的透明值，调整透明度  
        int argb = Color.argb(opacity, 255, 0, 0); //透明度和RGB值  
        paint.setColor(argb);  
    }  
  
    protected void onDraw(Canvas canvas){  
        super.onDraw(canvas);  
        int opacity = 0x00;   
        int argb = Color.argb(opacity, 255, 0, 0);  
        canvas.drawColor(argb);  
      
        
        revise();  
        canvas.drawCircle(cx, cy, radius, paint);  
    }  
  
    /**
     * With radius 20, a touch at x = 5 becomes cx = 20, so the circle's left edge sits on the
     * view's border instead of being cut off.
     */
    private void revise(){  
        if(cx <= radius) cx = radius;  
        if(cy <= radius) cy = radius;              
    }  
  
    @Override  
    public boolean onTouchEvent(MotionEvent event){  
        switch(event.getAction()){  
        case MotionEvent.ACTION_DOWN:  
            // The cast truncates the coordinate, so 12.7 is stored as 12.
            cx = (int)event.getX();  
            cy = (int)event.getY();  
            postInvalidate();  
            break;        
        case MotionEvent.ACTION_MOVE:  
            cx = (int)event.getX();  
            cy = (int)event.getY();  
            postInvalidate();          
        case MotionEvent.ACTION_UP:  
            cx = (int)event.getX();  
            cy = (int)event.getY();            
            EndX = (int)event.getX();  
            EndY = (int)event.getY();  
            postInvalidate();              
            break;         
        }  
        // Returning true, including for ACTION_DOWN, keeps this view receiving the gesture's later
        // move and up events.
        return true;  
    }    
}
