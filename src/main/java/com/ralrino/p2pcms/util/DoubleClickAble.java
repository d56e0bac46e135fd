/*
 * Reports whether a click arrives within 500 ms of the last accepted click, using one static
 * timestamp shared by all callers.
 */
package com.ralrino.p2pcms.util;

public class DoubleClickAble {
	 private static long lastClickTime=0;
	    private static final int  MIN_CLICK_DELAY_TIME=500;  
	    /**  
	     * 判断是否连续点击 
	     * @return  
	     */  
	    public static boolean isFastDoubleClick() {  
	        boolean flag=false;  
	        long curClickTime =System.currentTimeMillis();  
	        long interval = curClickTime-lastClickTime;  
	        // Clicks at 0, 300 and 600 ms return false, true, false, because a fast click does not
	        // reset lastClickTime.
	        if(interval>0 && interval<MIN_CLICK_DELAY_TIME) {  
	          flag = true;  
	        }else {  
	           lastClickTime = curClickTime;  
	           flag = false;  
	        }  
	        return flag;  
	    } 
}
