/*
 * Plays a view animation and tells a listener when it ends, by way of a shared static Handler.
 * Each method stores the listener in the view's tag, starts the animation, and on its end posts a
 * ROTATE_ANIM message carrying the view. The handler reads the tag back and calls onAnimFinish, so
 * the view's tag must not be replaced while the animation runs.
 */
package com.dravovik.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

@SuppressLint("NewApi")
public class AnimUtils {
    
    /**
     * This is the only message code; rotateAnim and downAnim both send it, so the handler treats
     * them alike.
     */
    private static final int ROTATE_ANIM=0;

    public static void rotateAnim(Context mContext,final View view,int downAnimId,final OnAnimFinishListener listener){
        
        // downAnimId is an animation resource id loaded with the given context, whereas downAnim
        // takes an Animation that is already built.
        Animation animation = AnimationUtils.loadAnimation(mContext, downAnimId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                animation.cancel();
                sendMessage(ROTATE_ANIM, view);
            }
        });
        view.setTag(listener);
        view.startAnimation(animation);
       
    }
    
    /**
     * 下滑动画效果
     * @param view
     * @param animation
     * @param listener
     */
    public static void downAnim(final View view,Animation animation,final OnAnimFinishListener listener){
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                animation.cancel();
                sendMessage(ROTATE_ANIM, view);
            }
        });
        view.setTag(listener);
        view.startAnimation(animation);
        }
    
    
    
   
    /**
     * The 5 ms delay posts the callback to the handler's thread instead of calling it from inside
     * onAnimationEnd.
     */
    private static void sendMessage(int doWhat,View view) {
        Message msg = handler.obtainMessage();
        msg.obj = view;
        msg.what = doWhat;
        handler.sendMessageDelayed(msg, 5L);
    }
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that first loads
     * this class; that thread must have one.
     */
    private static Handler handler= new Handler() {

        @Override
        public void handleMessage(Message msg) {
          
            int doWhat=msg.what;
            View view=(View) msg.obj;
            switch (doWhat) {
            case ROTATE_ANIM:
                // The tag must still be the OnAnimFinishListener set before the animation started;
                // any other object fails the cast, and null fails the call.
                OnAnimFinishListener finish=(OnAnimFinishListener) view.getTag();
                finish.onAnimFinish(view);
                break;

            default:
                break;
            }
        }
    
    };
    public interface OnAnimFinishListener{
        void onAnimFinish(View view);
    }
}
