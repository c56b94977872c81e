package com.velneria.image;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velneria.datastorage.FileStorage;
import com.velneria.datastorage.SoftCache;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image caching manager.
 * Caches both on the file system and in memory (soft).
 * It has the following features:
 * -handles concurrent loading attempts of the same url
 * -skips urls that failed to load within the last minute
 */
public class ImageCache {
	// Number of worker threads loading images
	private static final int IMAGE_THREADPOOL_MAX = 3;
	protected FileStorage storage;
	protected Application appCtx;
	protected SoftCache<String, Bitmap> genericImageMap;
	/**
	 * This and requestsAlreadyInQueue are static, and every constructor call replaces them for all
	 * instances.
	 */
	private static ExecutorService _exec = null;

	private static ConcurrentLinkedQueue<String> requestsAlreadyInQueue; 
	/**
	 * Maps a url to the time in ms of its last failed load.
	 */
	protected static Hashtable<String, Long> errorURLMap = new  Hashtable<String, Long>();
	
	public ImageCache(Application app) {
		storage = new FileStorage(app);
		appCtx = app;
		genericImageMap = new SoftCache<String, Bitmap>();
		requestsAlreadyInQueue = new ConcurrentLinkedQueue<String>();
		_exec = Executors.newFixedThreadPool(IMAGE_THREADPOOL_MAX);
	}

	public void storeImage(String name, Bitmap img) throws IOException {
		String hashed = Tools.getHash(name); 
		// An existing file is never overwritten, so re-storing a name already on disk costs only
		// an existence check.
		if (!storage.fileExists(hashed))
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect.
			img.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
			storage.write(hashed, byteStream.toByteArray());
		}

	}

	public void removeImage(String name)
	{
		String hashed = Tools.getHash(name); 
		if (storage.fileExists(hashed))
			storage.removeFile(hashed);
	}

	public Bitmap getImage(String name) {
		Bitmap img = null;
		String hashed = Tools.getHash(name); 
		try{
			byte[] imgBytes = storage.read(hashed);
			if (imgBytes != null)
				img = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
		}
		catch(IOException ex) {
			// Ignore exceptions
		}
		return img;
	}

	public void storeGenericImage(String name, Bitmap img) throws IOException{
		storeImage(name, img);
		genericImageMap.put(name, img);
	}

	/**
	 * Memory is checked first, then disk. A disk hit is put back into memory, and its file write
	 * is skipped because the file already exists.
	 */
	public Bitmap getGenericImage(String name){
		Bitmap img = genericImageMap.get(name);

		if(img == null){ //not in memory
			img = getImage(name);
			//put the image back on memory
			if (img != null) {
				try {
					storeGenericImage(name, img);
				} catch (IOException e) {
				}
			}
		}

		return img;
	}

	public void loadImage(String url, Object adapterMappedToImage, int width, int height) {
		// Defaults are fileType 1, which also saves the image to storage, and width/height 0,
		// which means no cropping.
		loadImage(url, adapterMappedToImage, null, (short)1, width, height);
	}
	public void loadImage(String url, Object adapterMappedToImage) {
		loadImage(url, adapterMappedToImage, null, (short)1, 0, 0);
	}
	public void loadImage(String url, Object adapterMappedToImage, ImageCacheListener listener) {
		loadImage(url, adapterMappedToImage, listener, (short)1, 0, 0);
	}
	public void loadImage(String url, Object adapterMappedToImage, ImageCacheListener listener, short fileType, int width, int height) {

		Bitmap bitmapFound = getGenericImage(url);
		// On a cache hit, adapters are only notified so they rebind. Image views get the bitmap
		// directly.
		if (bitmapFound != null){
			if(adapterMappedToImage instanceof BaseAdapter){
				BaseAdapter adapterOrigin = (BaseAdapter)adapterMappedToImage;
				adapterOrigin.notifyDataSetChanged();
			}
			else if(adapterMappedToImage instanceof PagerAdapter){
				PagerAdapter tmpAdapter = (PagerAdapter) adapterMappedToImage;
				tmpAdapter.notifyDataSetChanged();
			}
			else if(adapterMappedToImage instanceof ImageView){
				ImageView imageViewOrigin = (ImageView)adapterMappedToImage;
				imageViewOrigin.setImageBitmap(bitmapFound);
			}
			else if(adapterMappedToImage instanceof ResizableImageView){
				ResizableImageView imageViewOrigin = (ResizableImageView)adapterMappedToImage;
				imageViewOrigin.setImageBitmap(bitmapFound);
			}
			if (listener != null)
				listener.imageDownloaded(url);
		}
		else {
			// add a check to the queue
			// If in queue, then do not add
			// If not in queue, then add and continue, finally removed it after processing the url
			synchronized (requestsAlreadyInQueue) {
				if (requestsAlreadyInQueue.contains(url))
				{
					//already there no read and processing required.
					return;
					
				} else requestsAlreadyInQueue.add(url);				
			}

			// check if recent error, then skip adding to queue and not continue
			if (errorURLMap.get(url) != null){
				// A url is skipped for 60000 ms, one minute, after a failure. It must leave the
				// queue here, or every later request for it would return early.
				if (errorURLMap.get(url) + 60000 > System.currentTimeMillis()) {
					requestsAlreadyInQueue.remove(url);
					return;
				}
				else
					errorURLMap.remove(url);
			}

			// The url stays in the queue until the worker removes it after loading.
			_exec.execute(new WorkerThread(url, adapterMappedToImage, listener, fileType, width, height));

		}
	}

	/**
	 * Submitted to the pool as a Runnable, and run() does the loading.
	 */
	private class WorkerThread extends AsyncTask<Void, Bitmap, Void> implements Runnable {

		public WorkerThread(String url, Object adapterMappedToImage, ImageCacheListener listener, short fileType, int width, int height){
			super();
			this.url = url;
			this.view = adapterMappedToImage;
			this.listener = listener;
			this.filetype = fileType;
			this.width = width;
			this.height = height;
		}

		Object view;
		String url=null;
		ImageCacheListener listener;
		short filetype = 0; 
		int width = 0; 
		int height = 0;

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {

			if(view instanceof BaseAdapter){
				BaseAdapter adapterOrigin = (BaseAdapter)view;
				adapterOrigin.notifyDataSetChanged();
			}
			else if(view instanceof PagerAdapter){
				PagerAdapter tmpAdapter = (PagerAdapter) view;
				tmpAdapter.notifyDataSetChanged();
			}
			else if(view instanceof ImageView){
				ImageView imageViewOrigin = (ImageView)view;
				imageViewOrigin.setImageBitmap(values[0]);
			}
			else if(view instanceof ResizableImageView){
				ResizableImageView imageViewOrigin = (ResizableImageView)view;
				imageViewOrigin.setImageBitmap(values[0]);
			}

			super.onProgressUpdate(values);
			if (listener != null)
				listener.imageDownloaded(url);

		}

		/**
		 * this will load an image from a specified uri/url then store it a hashtable using this uri/url as a key.
		 */
		@Override
		public void run() {
			try {
				Bitmap retrievedBmp = readBitmapFromNetwork(this.url);
				if (retrievedBmp == null){
					// Records the failure so loadImage skips this url for a minute. The url is
					// still removed from the queue below.
					errorURLMap.put(this.url, System.currentTimeMillis());
				}
				else{
					// Crops only when both requested dimensions are positive and the bitmap
					// differs from them. Note that height is passed before width.
					if (this.width > 0 && this.height > 0 && (retrievedBmp.getHeight() != this.height || retrievedBmp.getWidth() != this.width) )
					{
						// center crop to the requested width,height
						retrievedBmp = Tools.scaleCenterCrop(retrievedBmp, this.height, this.width);
					}
					// Every loaded bitmap goes to memory, but only file type 1 is also written to
					// disk below.
					genericImageMap.put(this.url, retrievedBmp); // keep the bitmap in memory

					if (this.filetype == 1){ // only file type 1 is also saved to storage
						try{
							storeGenericImage(this.url, retrievedBmp);
						}catch (Exception ex){
							// Ignore if saving image results in an error
						}
					}
				}

				synchronized (requestsAlreadyInQueue) {
					// before you leave, make sure that this url is removed from queue
					requestsAlreadyInQueue.remove(this.url);
				}
				// Only trigger update if retrieved image has data
				if (retrievedBmp != null)
					this.publishProgress(retrievedBmp);

			} catch (Exception e) {
				// ignore exceptions
			}
		}
	}

	/* read the picture from the given url
	 * returns null if it could not be loaded
	 */
	private Bitmap readBitmapFromNetwork(String link){
		URL myFileUrl =null;          
		Bitmap bitmap = null;
		try {
			AppLog.log("readBitmapFromNetwork:load:"+ link);

			myFileUrl= new URL(link);

			HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();

			// 15 s to connect and 30 s between reads.
			conn.setConnectTimeout(15000); 
			conn.setReadTimeout(30000);

			// send a browser user agent with the request
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 3.0; en-us; Xoom Build/HRI39) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");

			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);

			AppLog.log("readBitmapFromNetwork:loaded:"+ link);
		} catch (Exception e) {
			AppLog.log("readBitmapFromNetwork:exception:"+ e);
			e.printStackTrace();
		}

		// Null on any exception or when the stream cannot be decoded.
		return bitmap;            
	}
}
