/*
 * Tracks open activities in one process-wide stack, with the oldest at index 0 and the newest on
 * top. Screens enter through push and leave either finished (popup, popupAll) or unfinished
 * (popupNoFinish), while lookups read by index, top or class without changing the stack.
 */
package com.beldetro.kuaid.base;

import android.app.Activity;
import android.util.Log;

import com.beldetro.kuaid.ui.activity.MyOrderActivity;
import com.beldetro.kuaid.util.AppLog;

import java.util.Stack;

public final class ViewManager {

    public final static ViewManager INSTANCE = new ViewManager();

    private Stack<Activity> activityStack = new Stack<Activity>();


    private ViewManager() {

    }

    /**
     * Index 0 is the oldest pushed activity. An index at or past the size yields null, while a
     * negative one makes elementAt throw.
     */
    public Activity getActivity(int index) {
        Activity ac = null;
        if(activityStack != null &&  index < activityStack.size()) {
            ac = activityStack.elementAt(index);
        }
        return ac;
    }

    public Activity getCurActivity() {
        Activity ac = null;
        if(!activityStack.isEmpty()) {
            ac = activityStack.lastElement();
        }
        return ac;
    }

    public int getSize(){
        return activityStack.size();
    }

    /**
     * Throws EmptyStackException when nothing is tracked, because pop runs without a size check.
     */
    public void popup() {
        Activity activity = activityStack.pop();
        if (activity != null) {
            activity.finish();
        }
    }

    public void popup(Activity ac) {
        if (ac != null) {
            activityStack.removeElement(ac);
            ac.finish();
        }
    }

    /**
     * Finishes each tracked MyOrderActivity, subclasses included through instanceof, but leaves
     * every entry on the stack.
     */
    public void popupMyOrderActivity(){
        //结束掉订单界面
        int size = activityStack.size();
        AppLog.i("当前打开"+size+"个界面。");
        for(int i=0;i<size;i++){
            Activity temp = activityStack.get(i);
            AppLog.i(temp.getClass().getSimpleName());
            if(temp!=null && temp instanceof MyOrderActivity){
                temp.finish();
            }
        }
    }

    public void popupNoFinish(Activity ac) {
        if (ac != null) {
            activityStack.removeElement(ac);
        }
    }

    /**
     * Empties the stack, finishing every popped activity except inAc, then pushes inAc back as the
     * only entry. For example, [A, B, C] with inAc B ends as [B], with A and C finished. inAc is
     * pushed even if it was never tracked.
     */
    public void popupAll(Activity inAc){
        int size = activityStack.size();
        for(int i=0;i<size;i++){
            Activity temp = activityStack.pop();
            if(temp!=null && temp !=inAc){
                temp.finish();
            }
        }
        if(inAc!=null){
            activityStack.push(inAc);
        }
    }

    public void push(Activity ac) {
        if (ac != null) {
            activityStack.push(ac);
        }
    }

    /**
     * 判断是否有此activity，并且不做销毁操作
     * @param clazz
     * @return
     */
    public boolean hasActivity(Class clazz){
        boolean b = false;
        for (int i=0;i<activityStack.size();i++){
            Activity ac = activityStack.get(i);
            // Uses exact class equality, so an instance of a subclass does not count as a match.
            if (ac.getClass().equals(clazz)){
                b = true;
                break;
            }
        }
        return b;
    }

    public void stackTrace() {
        Log.d("ViewManager", activityStack.toString());
    }
}
