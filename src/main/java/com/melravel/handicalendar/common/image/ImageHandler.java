/*
 * Static dispatcher that routes image requests to an ImageHandlerClient chosen by path prefix,
 * falling back to a FileSystemImageHandler created at class load. A null path returns null without
 * reaching any client. The prefixes are scanned in HashMap order, so when several registered
 * prefixes match, which one wins is not fixed.
 */
package com.melravel.handicalendar.common.image;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ImageHandler {
	private static Map<String,ImageHandlerClient> mImageClients = new HashMap<String,ImageHandlerClient>();
	private static FileSystemImageHandler mDefaultClient = new FileSystemImageHandler();

	public static Bitmap getThumbnail(String path){
		if(path == null){
			return null;
		}
		return getClientFor(path).getThumbnail(path);
	}
	
	public static Bitmap getBitmap(String path, int width, int height){
		if(path == null){
			return null;
		}

		return getClientFor(path).getBitmap(path, width, height);
	}

	/**
	 * Registering the same protocol again replaces the earlier client.
	 */
	public static void registerImageHandlerClient(ImageHandlerClient client, String protocol){
		mImageClients.put(protocol, client);
	}

	private static ImageHandlerClient getClientFor(String path){
		for(String protocol: mImageClients.keySet()){
			if(path.startsWith(protocol)){
				return mImageClients.get(protocol);
			}
		}
		
		return mDefaultClient;
	}
}
