package com.velneria.datastorage;

import android.app.Application;
import android.content.Context;

import com.velneria.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implementation of a key/value pair storage via the file system, using the
 * application's private files directory.
 */
public class FileStorage implements IStorage {
	protected Application appCtx;
	public FileStorage(Application appCtx) {
		this.appCtx = appCtx;
	}

	/**
	 * Cleanup (delete) expired images
	 * @param NbOfDaysExpiresAfter Delete images that are older than this number of days
	 * @param NbImagesToDeletePerRun The number of images to delete per cleanup run
	 */
	public void cleanup(int NbOfDaysExpiresAfter, int NbImagesToDeletePerRun) {
		// Cutoff in milliseconds. The 24L keeps the product in long so large day counts cannot
		// overflow int. For example, 7 days gives 604,800,000 ms before now.
		long longtime =  System.currentTimeMillis() - NbOfDaysExpiresAfter * 24L * 60 * 60000;
		int countFiles = 0;
		AppLog.log("FileStorage::cleanup");
		File Dir = new File(appCtx.getFilesDir().getAbsolutePath() + "/");
		AppLog.log("FileStorage::isDirectory::" + Dir.isDirectory());
		if(Dir.isDirectory()){
			File[] files = Dir.listFiles();
			if (files != null){
				AppLog.log("FileStorage::files.length::" + files.length);
				for (int i = 0; i < files.length; i++){
					AppLog.log("FileStorage::" + i + "::" + files[i].getName() + ":" + files[i].lastModified());
					try{ 
						// A file modified exactly at the cutoff is kept.
						if(files[i].lastModified() < longtime){
							boolean isDeleted = files[i].delete();
							AppLog.log("FileStorage::" + i + "::" + files[i].getName() + "::isdeleted=" + isDeleted);
							if(isDeleted)
							{
								countFiles += 1;
								// Only successful deletes count toward the limit. A limit of 1 or
								// less still allows one deletion per run, and returning here skips
								// the END log.
								if(countFiles >= NbImagesToDeletePerRun)
									return;
							}
						}
					}
					catch (Exception ex)
					{
						// ignore and continue with the next file
					}
				}
			}
		}
		AppLog.log("FileStorage::cleanup::END");
	}


	@Override
	public byte[] read(String key) throws IOException {
		byte[] buffer = null;
		FileInputStream fIn;
		try {
			fIn = appCtx.openFileInput (key);
			// The buffer is sized from the file's current length, cast to int.
			buffer = new byte[(int) getFileSize(key)];
			fIn.read (buffer);
			fIn.close();
		} catch (FileNotFoundException e) {
			// consider this a cache miss and just return null
		}
		// Stays null when no file exists for the key.
		return buffer;        
	}

	@Override
	public void write(String key, byte[] data) throws IOException {
		// MODE_PRIVATE replaces any existing content for this key.
		FileOutputStream fos = appCtx.openFileOutput(key, Context.MODE_PRIVATE);
		fos.write(data);
		fos.close();
	}

	public boolean fileExists(String key)
	{
		File f = new File(getFileLocation(key));
		return f.exists();
	}

	public void removeFile(String key)
	{
		File d = new File(getFileLocation(key));
		d.delete();    
	}

	/**
	 * The key is used directly as a file name in the same directory that openFileInput and
	 * openFileOutput use.
	 */
	protected String getFileLocation(String key){
		return appCtx.getFilesDir().getAbsolutePath() + "/" + key;
	}

	protected long getFileSize(String key)
	{
		File d = new File(getFileLocation(key));
		return d.length();
	}
}
