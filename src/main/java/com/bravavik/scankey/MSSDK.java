/*
 * Static entry points that forward unchanged to the same-named Utils methods for USB scanning,
 * checking the MS USB connection, and input-method setup.
 */
package com.bravavik.scankey;

import android.content.Context;

import com.bravavik.scankey.util.Utils;

public class MSSDK extends Utils{
		
	  /**支持USB方式扫码
	   */
	   public static void scanByUsb(Context context){
		   Utils.scanByUsb(context);
	   }
	   /**
	    * 检测MS 通过USB连接是否连接
	    */
	  public static boolean isMSUsbDevice(Context context ){
		  return Utils.isMSUsbDevice(context);
	  }
	  /**
	   * 检测通过USB连接没有连接，并且开启输入法
	   */
	  public static void checkAndSetImm(Context context){
		  Utils.checkAndSetImm(context);
	  }
	   
}
