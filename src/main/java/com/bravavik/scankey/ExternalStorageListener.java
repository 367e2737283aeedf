/*
 * Reacts to system broadcasts about boot and removable USB storage. When boot completes, it starts
 * FloatWindowService with the first-boot extra set. When a USB device whose vendor and product id
 * are both 273 is detached, it passes null to ScanKeyApplicaton.storageMassStorageFile. For any
 * other action it looks for such a device among those currently attached. Only if one is found and
 * the action is a media mount or a media-scanner start or finish does it pass the mounted volume's
 * URI on, skipping the built-in external storage directory. Shutdown is received but does nothing.
 */
package com.bravavik.scankey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import com.bravavik.scankey.service.FloatWindowService;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;

public class ExternalStorageListener extends BroadcastReceiver{


	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		System.out.println("onreceive-----action="+action);
		
		if(action.equals(Intent.ACTION_SHUTDOWN)){
			
		}else if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
			Intent in=new Intent(context,FloatWindowService.class);  
			// Marks this start as coming from boot completion.
			in.putExtra(FloatWindowService.IS_FIRST_BOOT, true); 
	        context.startService(in);  
		}else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)){ 
					 UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					 if(device!=null){
						 if(273==device.getProductId()&&273==device.getVendorId()){
								System.out.println("DETACHED  deviceid = "+device.getProductId()+","+device.getVendorId());
								ScanKeyApplicaton.storageMassStorageFile(null);
							 }
					 }
		}else  {
		//检测的数组-是否插入的有报读的USB设备
		UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);    
		HashMap<String, UsbDevice> devices = mUsbManager.getDeviceList();    
		if(devices.size()>0){
				boolean isTBT=false;
				UsbDevice device=null;
				// Stops at the first attached device whose ids match; if none match, isTBT stays
				// false and nothing is stored.
				Iterator<UsbDevice> iterator=devices.values().iterator();  
				while(iterator.hasNext()){  
					device=iterator.next(); 
					 if(273==device.getProductId()&&273==device.getVendorId()){
						 isTBT=true;
						 break;
					 } 
				 }
				if(isTBT){//确定是报读的设备
		
					 // Any other action reaching this point is ignored, even when the device is
					 // attached.
					 if ( 
							 	 Intent.ACTION_MEDIA_MOUNTED.equals(action)  || 
							 	 Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)  || 
								 Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)){ 
						              
						// Handle externally mounted file system 
								String intentfile=intent.getDataString();
								URI uri =URI.create(intentfile);
								System.out.println("intent11111 file ="+intentfile+"<...>"+Environment.getExternalStorageDirectory().toURI()+"<...>"+URI.create(intentfile));
								  // Skips the built-in external storage directory, compared as a
								  // folder so that a trailing slash in the URI does not matter.
								  if(!Environment.getExternalStorageDirectory().equals(new File(uri.getPath()))){
									  ScanKeyApplicaton.storageMassStorageFile(uri);
								  }
								
					 }
				}

		}
	}
	}
}
