/*
 * Saves a bitmap as a JPEG on external storage and can register the saved file with the media
 * store. saveJpegUnique picks an unused timestamped name and hands the write to saveJpeg. The File
 * it returns can be passed to insertImageToMediaStore, and deleteImageFromMediaStore later removes
 * the Uri that insert returns.
 */
package com.obmevia.photo.manhua4panel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapExporter 
{
	/**
	 * Creates the directory chain if needed and writes only when createNewFile makes a new file.
	 * If the name already exists, nothing is written and the existing File is still returned. On
	 * any exception the file is deleted, but the File object is returned anyway.
	 */
	public static File saveJpeg(Bitmap bm, String path, String picName) 
	{
	    File file = null;
	    File dirs = new File(path);
		if(!dirs.exists())
		{
			dirs.mkdirs();
		}
		
		file = new File(path, picName);

	    try 
	    {
	        if (file.createNewFile()) 
	        {
	            FileOutputStream fos = new FileOutputStream(file);
	            // Quality 60 on the library's 0–100 JPEG scale.
	            bm.compress(Bitmap.CompressFormat.JPEG, 60, fos);    	
		        fos.close();	       
	        } 
	    }
	    catch (Exception e) 
	    {
	        Log.w("BitmapExporter", e);
	        e.printStackTrace();
	        file.delete();
	    }
	        
	    return file;
	}
	
	public static File saveJpegUnique(Bitmap bitmap, String folder)
	{
	    File file = null;
	    // Each try recomputes the timestamp and appends the attempt index, such as
	    // "<timestamp>_0.jpg" and then "<timestamp>_1.jpg". It returns on the first name not
	    // already present.
	    for(int i=0; i<20; i++)
	    {
	    	String path = getStoragePath(folder);
	    	String picName = getTimestampName()+"_"+i+".jpg";
	    	if(!fileExists(path, picName))
	    	{
	    		file = saveJpeg(bitmap, path, picName);
	    	    return file;
	    	}
	    }
	    // After 20 taken names it falls back to the bare timestamp name, which saveJpeg leaves
	    // untouched if that name also exists.
	    file = saveJpeg(bitmap, getStoragePath(folder), getTimestampName()+".jpg");
	    return file;
	}

	
	private static boolean fileExists(String path, String name)
	{
		File file = new File(path, name);
		return file.exists();
	}
	
	public static String getStoragePath(String folder)
	{
		return Environment.getExternalStorageDirectory().toString()+"/"+folder;
	}
	
	public static String getTimestampName()
	{
		return DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()).toString();
	}


	public static Uri insertImageToMediaStore(ContentResolver resolver, File file) 
	{
	    ContentValues values = new ContentValues(7);
	    
	    values.put(MediaStore.Images.Media.TITLE, file.getName());
	    values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
	    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
	    values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

	    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    
	    return uri;
	}
	
	public static int deleteImageFromMediaStore(ContentResolver resolver, Uri uri)
	{
		return resolver.delete(uri, null, null);
	}
	
}
