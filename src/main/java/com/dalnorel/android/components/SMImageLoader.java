/*
 * Hands ImageViews to DownloadImage tasks one at a time, each with a shared cache directory and a
 * maximum image size. One instance is created at class load and served by getInstance, while the
 * pending queue is static and shared by every instance. The cache directory is on external storage
 * when it is mounted, otherwise picked on first load from the application's cache directory.
 */
package com.dalnorel.android.components;

import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class SMImageLoader {

	public static String TAG =SMImageLoader.class.getSimpleName();
	
    /**
     * Each load call adds one view and removes one while holding the instance lock, so between
     * calls on the shared instance the queue is empty and the view sent on is the one just passed
     * in.
     */
    private static Queue<ImageView> images = new LinkedList<ImageView>();
    private static SMImageLoader instance = new SMImageLoader();
    /**
     * Stays null until external storage is found mounted or a load picks the app cache directory;
     * clearImageCache does nothing while it is null.
     */
    private String CACHE_DIR = null;	
    /**
     * Passed to each DownloadImage task; changing it affects only loads started afterwards.
     */
    public int maxsize=70;
    public SMImageLoader()
    {
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File (sdCard.getAbsolutePath() + "/dalnorel");
            if(!dir.exists())
            {
            	dir.mkdirs();
            }
            CACHE_DIR = dir.getAbsolutePath();
    	}
    }
    
    public synchronized void loadImage(ImageView image) {
        images.add(image);
        // Keeps whatever the view already shows, unlike the other overload, which first sets a
        // resource placeholder.
        image.setImageDrawable(image.getDrawable());

        // Fall back to the app cache directory when no external storage is mounted
        if(CACHE_DIR == null){
        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File (sdCard.getAbsolutePath() + "/dalnorel");
                if(!dir.exists())
                {
                	dir.mkdirs();
                }
                CACHE_DIR = dir.getAbsolutePath();
        	}
        	else
        	{
        		CACHE_DIR = image.getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        	}
        }

        if (!images.isEmpty()) {
            ImageView nextImage = images.peek();
            images.remove(nextImage);
            DownloadImage di = new DownloadImage(CACHE_DIR);
            di.setIMAGE_MAX_SIZE(maxsize);
            di.execute(new ImageView[] { nextImage });
        }
    }
    
    public synchronized void loadImage(ImageView image,int tumbid) {
        images.add(image);
        image.setImageResource(tumbid);

        // Fall back to the app cache directory when no external storage is mounted
        if(CACHE_DIR == null){
        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File (sdCard.getAbsolutePath() + "/dalnorel");
                if(!dir.exists())
                {
                	dir.mkdirs();
                }
                CACHE_DIR = dir.getAbsolutePath();
        	}
        	else
        	{
        		CACHE_DIR = image.getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        	}
        }

        if (!images.isEmpty()) {
            ImageView nextImage = images.peek();
            images.remove(nextImage);
            DownloadImage di = new DownloadImage(CACHE_DIR);
            di.setIMAGE_MAX_SIZE(maxsize);
            di.execute(new ImageView[] { nextImage });
        }
    }
    
    public static SMImageLoader getInstance() {
        return instance;
    }

    public void clearImageCache() {
    	if(CACHE_DIR != null)
    	{
	        File cacheDir = new File(CACHE_DIR);
	        // listFiles returns null when the path is not a readable directory; only direct
	        // entries are deleted, and a non-empty subdirectory stays, as File.delete fails on it.
	        File[] files = cacheDir.listFiles();
	        if (files == null) {
	            return;
	        }
	        for (File file : files) {
	            file.delete();
	        }
    	}
    }	
}
