/*
 * Downloads a remote URL into a local file. download opens a connection, adding a Basic auth
 * header when htaccess use is on and credentials are set. It copies the stream into a sibling file
 * named with the "_temp" suffix. Only a non-empty completed copy replaces the local file: the old
 * file is deleted with a shell rm and the temporary file is renamed over it. cancel() can be
 * called from another thread and stops the copy at the next buffer read.
 */
package com.zenrera.europaplustv.tool;

import android.util.Base64;
import android.util.Pair;

import com.zenrera.common.tools.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CloudFile
{
	// -------------------------------------------------------------------------------------
	// Attributes
	// -------------------------------------------------------------------------------------
	private boolean 			m_allowResume = false;
	/**
	 * Volatile so that a cancel() from another thread is seen by the copy loop.
	 */
	private volatile boolean 		m_isCancelled = false;
	private File 				m_localFile;
	private String 				m_remoteUrl;
	private final String 		TEMP_FILE_SUFFIX = "_temp";
	private long 				m_contentLength;
	private long 				m_loadedLength;
	private float 				m_loadingProgress;
	private ProgressListener 	m_progressListener;
	private boolean 			mShouldUseHtaccess = false;
	private Pair<String, String> mAuthCredentials;
	
	// -------------------------------------------------------------------------------------
	// Custom types
	// -------------------------------------------------------------------------------------
	public static interface ProgressListener
	{
		public void cloudFileChangedProgress(CloudFile m_file, float progress);
	}
	
	// -------------------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------------------
	public CloudFile(String remoteUrl, File localFile) {
		m_remoteUrl = remoteUrl;
		m_localFile = localFile;
	}
	
	public void setUsingHtaccess(boolean value) {
		mShouldUseHtaccess = value;
	}
	
	public void setAuthCredentials(Pair<String, String> credentials) {
		mAuthCredentials = credentials;
	}
	
	public void setAllowResume(boolean allowResume) {
		m_allowResume = allowResume;
	}
	
	public void cancel() {
		m_isCancelled = true;
	}
	
	public boolean isCancelled() {
		return m_isCancelled;
	}
	
	// Public.
	public void setProgressListener(ProgressListener listener){
		m_progressListener = listener;
	}

	/**
	 * Deletes through a shell "rm -r" process and waits for it to finish.
	 */
	public boolean removeLocalFile()
	{
		
		// Returns true when there is nothing to delete, and otherwise after rm exits; rm's exit
		// status is not read. It returns false on an exec error or an interruption.
		if ( m_localFile.exists() )
		{
		    String deleteCmd = "rm -r " + m_localFile.getAbsolutePath(); 
		    Runtime runtime = Runtime.getRuntime(); 
		    try { 
		        runtime.exec(deleteCmd).waitFor(); 
		    } catch (IOException e) {
		    	return false;
		    } catch (InterruptedException e) {
		    	// Restores the interrupt flag so the caller can still see the interruption.
		    	Thread.currentThread().interrupt();
		    	return false;
		    }
		}		
		return true;
	}
	public String remoteUrl() {
		return m_remoteUrl;
	}
	
	/**
	 * The stream has static type BufferedInputStream, so the BufferedInputStream overload of
	 * saveRemoteFile is called. A malformed URL is logged and yields false.
	 */
	public boolean download() {
		try {
			URL url = new URL(m_remoteUrl);
			return saveRemoteFile(getStreamFromURL(url));
		} catch (MalformedURLException e) {
			Log.e(e);
		}
		
		return false;
	}
	
	private boolean saveRemoteFile(InputStream is)
	{
		return false;
	}
	
	private BufferedInputStream getStreamFromURL(URL url){
		if ( url == null ) return null;
		try{
			URLConnection conn = url.openConnection();
			
			conn.setConnectTimeout( 20000 );
			
			// The header is "user:password" encoded as Base64 with NO_WRAP, which keeps the header
			// value on a single line.
			if ( mShouldUseHtaccess && mAuthCredentials != null ) {
				String userPass = mAuthCredentials.first + ":" + mAuthCredentials.second;
				conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP));
			}
			
			conn.connect();
			
			// An IOException while connecting is logged and yields null. The save step then fails
			// and returns false.
			return new BufferedInputStream( conn.getInputStream() );
			
		}catch (IOException e) {
			Log.e(e);
		}
		return null;
	}

	private boolean saveRemoteFile(BufferedInputStream inputStream) {
		FileOutputStream f;
		try{
			// Save data to local file.
			// Save to separate temporary output-file, because we'll remove local file primarily.
			String tempFilePath = new StringBuilder(m_localFile.getAbsolutePath()).append(TEMP_FILE_SUFFIX).toString();
			File tempOutputFile = new File(tempFilePath);
			f = new FileOutputStream(tempOutputFile);
			// 
			try{
				byte[] buffer = new byte[1024];
				
				int len1 = 0;
				// read returns -1 at the end of the stream. Cancellation is checked after each
				// read and before writing, so the chunk just read is dropped.
				while ( (len1 = inputStream.read(buffer, 0, buffer.length)) >= 0 ) {
					if ( m_isCancelled ) throw new IOException("Download cancelled");
					f.write(buffer, 0, len1);
				}
			}catch(Exception ex){
					f.close();
					inputStream.close();
					// Remove tempority file.
					removeTempLocalFile();
					return false;
			}
			f.close();
			inputStream.close();
			
			// Remove old local file.
			if(tempOutputFile.length() > 0){
				if(!removeLocalFile()){
					// Unable to remove existing local file. Break process.
					removeTempLocalFile(); // Remove tempority file.
					return false;
				}
				// Rename the temporary file over the local file once the rm has finished.
				return tempOutputFile.renameTo(new File(m_localFile.getAbsolutePath()));
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Unlike removeLocalFile, this starts rm without waiting for it. It returns true once the
	 * process has started or if the file is absent.
	 */
	private boolean removeTempLocalFile(){
		String tempFilePath = new StringBuilder(m_localFile.getAbsolutePath()).append(TEMP_FILE_SUFFIX).toString();
		File tempOutputFile = new File(tempFilePath);

		if ( tempOutputFile.exists() )
		{
		    String deleteCmd = "rm -r " + tempFilePath; 
		    Runtime runtime = Runtime.getRuntime(); 
		    try { 
		        runtime.exec(deleteCmd); 
		    } catch (IOException e) {
		    	return false;
		    }
		}
		return true;	
	}
};
