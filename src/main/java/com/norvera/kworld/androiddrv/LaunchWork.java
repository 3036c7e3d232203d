/*
 * Runs an Android game launcher's startup work: it answers stage begin and end events with
 * launcher window and message box updates, checks and downloads update files over HTTP, and
 * unpacks zip archives with a progress bar. The stages arrive as int ordinals of LaunchWorkStage.
 * Two byte counters are shared: getVersionInfo adds each file's size to the total, and download
 * adds the bytes it writes to the current count, so the bar covers every file in one update round.
 * The counters are reset when the version-match stage begins and on a retry. setLauncherWindow
 * must be called before any method that touches the window.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class LaunchWork
{

	public void setLauncherWindow(LauncherWindow window)
	{
		this.mLauncherWindow = window;
	}
	
	/**
	 * The stage is passed as an int, so each branch compares it with an enum ordinal; stages with
	 * empty branches need no UI change when they begin.
	 */
	public void eventBeginWork(int nStage)
	{
		if (nStage == LaunchWorkStage.LAUNCH.ordinal())
		{
			mLauncherWindow.setVisible(true);
			mLauncherWindow.setMessage("Checking Version...");
		}
		else if (nStage == LaunchWorkStage.PREPARE_DATA.ordinal())
		{}
		else if (nStage == LaunchWorkStage.LOAD_CONFIG.ordinal())
		{}
		else if (nStage == LaunchWorkStage.UPDATE_LOCAL_VERSION.ordinal())
		{}
		else if (nStage == LaunchWorkStage.UPDATE_VERSIONS.ordinal())
		{}
		else if (nStage == LaunchWorkStage.UPDATE_REMOTE_VERSION.ordinal())
		{}
		else if (nStage == LaunchWorkStage.IS_SOURCE_VERSION_MATCH.ordinal())
		{
			// Zeroing both counters here makes the next round of getVersionInfo and download calls
			// measure a single update.
			mCurrentDownloadSize = 0;
			mTotalDownloadSize = 0;
		}
		else if (nStage == LaunchWorkStage.UPDATE_TO_VERSION.ordinal())
		{
			mLauncherWindow.setMessage(" Updating Game, Please Wait...");
			mLauncherWindow.setProgressBarVisible(true);
		}
		else if (nStage == LaunchWorkStage.UPDATE_ENTRANCE.ordinal())
		{
			mLauncherWindow.setMessage("Updating Server List, Please Wait...");
		}
		else if (nStage == LaunchWorkStage.UPDATE_NOTICE.ordinal())
		{
			mLauncherWindow.setMessage("Updating Notice, Please Wait...");
		}
	}
	
	/**
	 * bRet is the stage's result; only three stages react to it.
	 */
	public void eventEndWork(int nStage, boolean bRet)
	{
		if (nStage == LaunchWorkStage.LAUNCH.ordinal())
		{
			if (bRet)
			{
				mLauncherWindow.setMessage("Entering Game, Please Wait...");
				mLauncherWindow.setBusyProgressBarVisible(true);
			}
		}
		else if (nStage == LaunchWorkStage.PREPARE_DATA.ordinal())
		{
		}
		else if (nStage == LaunchWorkStage.LOAD_CONFIG.ordinal())
		{
			
		}
		else if (nStage == LaunchWorkStage.UPDATE_LOCAL_VERSION.ordinal())
		{
		}
		else if (nStage == LaunchWorkStage.UPDATE_VERSIONS.ordinal())
		{
			mLauncherWindow.setProgressBarVisible(false);			
			if( bRet == true){
				// Sends the "UpdateSuccess" event with an empty parameter pushed first.
				mActivity.getTalkingData().pushUserEventParam("", "");
				mActivity.getTalkingData().sendUserEvent("UpdateSuccess");
			}			
		}
		else if (nStage == LaunchWorkStage.UPDATE_REMOTE_VERSION.ordinal())
		{
		}
		else if (nStage == LaunchWorkStage.IS_SOURCE_VERSION_MATCH.ordinal())
		{
			// On a version mismatch the user sees a modal notice; after it the app opens the
			// update URL if one is set, or exits if not. If no message window exists, nothing
			// happens.
			if (!bRet)
			{
				MessageWindow messageWindow = mActivity.getMainWindow().getMessageWindow();
				if (messageWindow != null)
				{
					messageWindow.setContentText("Version Too Old. Please Download The Latest Client-side.");
					messageWindow.setButtonText("Confirm");
					messageWindow.showModal(0);
					String appUpdateUrl = mActivity.getGameChannel().nativeGetAppUpdateUrl();
					if (appUpdateUrl != null && appUpdateUrl.length() > 0)
					{
						mActivity.openUrl(appUpdateUrl);
					}
					else
					{
						mActivity.exit();
					}
				}
			}
		}
		else if (nStage == LaunchWorkStage.UPDATE_TO_VERSION.ordinal())
		{
		}
		else if (nStage == LaunchWorkStage.UPDATE_ENTRANCE.ordinal())
		{
			
		}
		else if (nStage == LaunchWorkStage.UPDATE_NOTICE.ordinal())
		{
			
		}

	}
	
	/**
	 * Returns true after showing a "Reconnect" modal and zeroing the counters for a fresh round,
	 * or false when there is no message window to ask with.
	 */
	public boolean isRetry()
	{
		MessageWindow messageWindow = mActivity.getMainWindow().getMessageWindow();
		if (messageWindow != null)
		{
			messageWindow.setContentText("Network Delay. Retry To Enter The Game.");
			messageWindow.setButtonText("Reconnect");
			messageWindow.showModal(0);
			mTotalDownloadSize = 0;
			mCurrentDownloadSize = 0;
			return true;
		}
		return false;
	}
	
	public void showLogo(float fHoldSecond, float fFadeSecond)
	{
		mLauncherWindow.showCompanyLogo(fHoldSecond, fFadeSecond);
	}
	
	public boolean prepareData()
	{
		return true;
	}
	
	public void setVersion(String version)
	{
		mLauncherWindow.setVersion(version);
	}
	
	/**
	 * Checks that a file is reachable and adds its Content-Length to the total download size
	 * without reading its body. An unknown length (-1) adds 0. Any exception is logged and the
	 * method returns false.
	 */
	public boolean getVersionInfo(String fileUrl)
	{
		InputStream inStream = null;
		boolean bReturn = true;
		try
		{
			URL url = new URL(fileUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			if (httpURLConnection == null)
			{
				return false;
			}
			
			httpURLConnection.setDefaultUseCaches(false);
			httpURLConnection.setUseCaches(false);
			// Connecting times out after 5 seconds. No read timeout is set.
			httpURLConnection.setConnectTimeout(5000);
			inStream = httpURLConnection.getInputStream();
			int nLength = httpURLConnection.getContentLength();
			mTotalDownloadSize += Math.max(nLength, 0);
			
			if (inStream == null)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			Log.e("getVersionInfo", "" + e.getMessage());
			bReturn = false;
		} finally
		{
			if (inStream != null)
			{
				try
				{
					inStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}			
		}
		return bReturn;
	}
	
	/**
	 * Warns about a large update when the total reaches nAlertSize and either the connection type
	 * is not checked or the device is not on Wi-Fi. It always returns true, so the warning never
	 * cancels the update.
	 */
	public boolean showVersionsInfo(int nAlertSize, boolean bCheckConnectType)
	{		
		MessageWindow messageWindow = mActivity.getMainWindow().getMessageWindow();
		if (messageWindow != null)
		{			
			if ( mTotalDownloadSize >= nAlertSize && ( bCheckConnectType == false || !isUseWifi()) )
			{
				// Example: a total of 3,145,728 bytes gives 3072 KB, which is 1024 or more, so it
				// is divided again to give "Update:3M". A total of 512,000 bytes gives "500K".
				String strSize = mTotalDownloadSize >= 1024*1024 ? "M" : "K";
				int nSize = mTotalDownloadSize / 1024;
				nSize = nSize >= 1024 ? nSize / 1024 : nSize;
				messageWindow.setContentText("Update:" + nSize + strSize + ". You Had Better Download It With WiFi.");
				messageWindow.setButtonText("Continue");
				messageWindow.showModal(0);
			}
		}
		return true;
	}
	
	public void closeView()
	{
		mLauncherWindow.setVisible(false);
	}
	
	/**
	 * Streams the body to fileName in 1 KB chunks and creates parent directories as needed.
	 * Returns false on any exception, so a partly written file can be left behind.
	 */
	public boolean download(String fileUrl, String fileName)
	{
		boolean bReturn = true;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			URL url = new URL(fileUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			if (httpURLConnection == null)
			{
				return false;
			}
			
			httpURLConnection.setDefaultUseCaches(false);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setConnectTimeout(5000);
			inputStream = httpURLConnection.getInputStream();
			httpURLConnection.getContentLength();
			
			
			File file = new File(fileName);
			String parent = file.getParent();
			File parentDirectory = new File(parent);
			if (!parentDirectory.exists())
			{
				parentDirectory.mkdirs();
			}
			
			outputStream = new FileOutputStream(file);
			byte[] b = new byte[1024];
			int nCont = inputStream.read(b);
			while (nCont != -1)
			{
				outputStream.write(b, 0, nCont);
				// mCurrentDownloadSize keeps growing across calls, so the bar shows progress over
				// every file counted by getVersionInfo.
				mCurrentDownloadSize += nCont;
				
				// Example: with 512,000 of 1,048,576 bytes written, progress is about 0.488 and
				// the label reads "500KB/1024KB".
				float fProgress = -1 == mTotalDownloadSize ? 1.0f 
						: (float)mCurrentDownloadSize / (float)mTotalDownloadSize;
				mLauncherWindow.updateProgress(fProgress);

				mLauncherWindow.updateProgressLabel(mCurrentDownloadSize/1024 + "KB/" + mTotalDownloadSize/1024 + "KB");
				
				nCont = inputStream.read(b);
			}
			
			if (inputStream == null)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			Log.e("download", "" + e.getMessage());
			bReturn = false;
		} finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}			
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return bReturn;
	}
	
	/**
	 * Extracts every entry of the archive into decompressDir and returns false at the first entry
	 * that fails. An archive with no entries counts as a success.
	 */
	public boolean decompress(String fileName, String decompressDir, String decompressFirstFile)
	{
		try (ZipFile zipFile = new ZipFile(fileName))
		{
			int nSize = zipFile.size();
			if (nSize == 0)
			{
				return true;
			}
			
			// The entry named decompressFirstFile is held back and extracted after all others
			ZipEntry matchingZipEntry = null;
			
			float fTotalSize = nSize;
			float fCurCount = 0.0f;
			Enumeration<?> elements = zipFile.entries();
			
			while (elements.hasMoreElements())
			{
				ZipEntry zipEntry = (ZipEntry) elements.nextElement();
				String entryName = zipEntry.getName();
				if (entryName.equals(decompressFirstFile))
				{
					matchingZipEntry = zipEntry;
					continue;
				}
				
				fCurCount += 1.0f;
				
				if (!decompress(zipFile, zipEntry, decompressDir))
				{
					return false;
				}
			}
			// Extracting the held-back entry last means it is written only once every other entry
			// has succeeded.
			if (matchingZipEntry != null)
			{
				boolean bRet = decompress(zipFile, matchingZipEntry, decompressDir);
				fCurCount += 1.0f;
				if (!bRet)
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Extracts one entry to decompressDir + name. The name is appended directly, so decompressDir
	 * must end with a separator. Any exception gives false, including a ".." entry name and a path
	 * with no "/".
	 */
	protected boolean decompress(ZipFile zipFile, ZipEntry zipEntry, String decompressDir)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = zipFile.getInputStream(zipEntry);
			String strEntryName = zipEntry.getName();
			// Rejecting ".." segments keeps entries from being written outside decompressDir.
			if (hasParentSegment(strEntryName))
			{
				throw new IOException("Invalid zip entry name: " + strEntryName);
			}
			String strPath = decompressDir + strEntryName;
			
			if (zipEntry.isDirectory())
			{
				File pathDir = new File(strPath);
				if (!pathDir.exists())
				{
					pathDir.mkdirs();
				}
			}
			else
			{
				String strDirTemp = strPath.substring(0,strPath.lastIndexOf("/"));
				File tempDir = new File(strDirTemp);
				if (!tempDir.exists())
				{
					tempDir.mkdirs();
				}
				File decompressedFile = new File(strPath);
				if (!decompressedFile.exists())
				{
					decompressedFile.createNewFile();
				}
				out = new FileOutputStream(decompressedFile);
				int nRealLength = 0;
				byte[] buffer = new byte[1024];
				while ((nRealLength = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, nRealLength);					
				}
			}
		} catch (Exception e)
		{			
			return false;
		} 
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			if (out != null)
			{
				try
				{
					out.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Unpacks the bundled data archive once. If install.log is missing, it copies pack/data.zip
	 * from the assets into the data directory, extracts it, writes the one-byte install.log
	 * marker, and then deletes the copied zip.
	 */
	public boolean prepareData(String strAppDataPath)
	{
		String strAppDataDest = strAppDataPath;
		if (!isDataPrepared(strAppDataDest))
		{
			mLauncherWindow.setProgressBarVisible(true);
			File appDataDestDir = new File(strAppDataDest);
			appDataDestDir.mkdirs();
			String strZipFileDest = strAppDataDest + "/" + msDataFileName;
			
			mLauncherWindow.setBusyProgressBarVisible(true);
			if (!copyAssetFile(msApkDataPath + "/" +msDataFileName, strZipFileDest))
			{
				mLauncherWindow.setBusyProgressBarVisible(false);
				return false;
			}
			mLauncherWindow.setBusyProgressBarVisible(false);
			
			try
			{
				decompressByApacheZipFile(strZipFileDest, strAppDataDest);
				// The marker is written only after extraction finishes, so an interrupted
				// extraction runs again on the next launch.
				String strInstallLogPath = strAppDataDest + "/" + msInstallLogName;
				
				File installLogFile = new File(strInstallLogPath);
				OutputStream out = null;
				out = new FileOutputStream(installLogFile);
				byte[] buffer = {0x01};
				out.write(buffer, 0, buffer.length);
				out.close();
				
				mLauncherWindow.setProgressBarVisible(false);
			}
			catch (Exception e)
			{
				Log.e("tag", "" + e.getMessage());
				mLauncherWindow.setProgressBarVisible(false);
				return false;
			}
			finally
			{
				File temp = new File(strZipFileDest);
				temp.delete();
			}
		}
		return true;
	}

	/**
	 * Copies an APK asset to a file path in 1 KB chunks. It returns false on an IOException, which
	 * is logged, and closes both streams either way.
	 */
	public boolean copyAssetFile(String strAssetPath, String strSdcardPath)
	{  
		InputStream in = null;  
		OutputStream out = null;  
		try
		{  
			AssetManager am = mActivity.getAssets();
			in = am.open(strAssetPath);
			out = new FileOutputStream(new File(strSdcardPath));  
			byte[] buff = new byte[1024];  
			int ch = 0; 
			while ((ch = in.read(buff)) != -1)
			{  
				out.write(buff, 0, ch);
			}  
		} 
		catch (IOException e)
		{
			Log.e("tag", "" + e.getMessage());
			return false;
		} 
		finally
		{  
			if (in != null)
			{  
				try 
				{  
					in.close(); 
				}
				catch (IOException e)
				{  
					e.printStackTrace();  
				}  
			}  
			if (out != null)
			{  
				try 
				{  
					out.close();  
				} 
				catch (IOException e) 
				{  
					e.printStackTrace();  
				}  
			}  
		}  
		return true;  
	} 
	
	/**
	 * Extracts with the Apache zip reader, decoding entry names as GBK. A first pass counts the
	 * entries so progress can be reported as a fraction. With 4 entries, the bar moves through
	 * 0.25, 0.5, 0.75 and 1.0.
	 */
	protected void decompressByApacheZipFile(String fileName, String decompressDir) throws IOException, FileNotFoundException, ZipException
	{
		org.apache.tools.zip.ZipFile zipFile = new org.apache.tools.zip.ZipFile(fileName, "GBK");
		
		Enumeration<org.apache.tools.zip.ZipEntry> elements = zipFile.getEntries();
		float fTotalCount = 0.0f;
		while(elements.hasMoreElements())
		{
			fTotalCount += 1.0f;
			elements.nextElement();
		}
		
		float fCurCount = 0.0f;
		elements = zipFile.getEntries();

		while (elements.hasMoreElements())
		{
			org.apache.tools.zip.ZipEntry zipEntry = elements.nextElement();

			String entryName = zipEntry.getName();
			if (hasParentSegment(entryName))
			{
				// The zip file is closed before the throw because the exception leaves the method.
				zipFile.close();
				throw new IOException("Invalid zip entry name: " + entryName);
			}
			String path = decompressDir + "/" + entryName;
			if (zipEntry.isDirectory())
			{
				File pathDir = new File(path);
				if (!pathDir.exists())
				{
					pathDir.mkdirs();
				}
			}
			else
			{
				String strDirTemp = path.substring(0,path.lastIndexOf("/"));
				File tempDir = new File(strDirTemp);
				if (!tempDir.exists())
				{
					tempDir.mkdirs();
				}
				try (OutputStream os = new BufferedOutputStream(new FileOutputStream(decompressDir + "/" + entryName));
					InputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry)))
				{
					int readLen = 0;
					byte[] buffer = new byte[1024];
					readLen = is.read(buffer);
					while (readLen != -1 )
					{
						os.write(buffer, 0, readLen);
						readLen = is.read(buffer);
					}
				}
			}
			fCurCount += 1.0f;
			float fProgress = fCurCount / fTotalCount;
			mLauncherWindow.updateProgress(fProgress);
		}
		
		zipFile.close();
	}
	
	/**
	 * Splits on both "/" and "\" so that either separator is caught. "a/../b" and "a\..\b" are
	 * rejected, but "a..b" is not.
	 */
	private static boolean hasParentSegment(String entryName)
	{
		for (String part : entryName.split("[/\\\\]"))
		{
			if (part.equals(".."))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Data counts as prepared only when the install.log marker exists under strAppDataPath.
	 */
	protected boolean isDataPrepared(String strAppDataPath)
	{
		String strInstallLogPath = strAppDataPath + "/" + msInstallLogName;
		
		File installLogFile = new File(strInstallLogPath);
		try
		{
			return installLogFile.exists();
		}
		catch (Exception e)
		{
			String strErrorInfo = e.getMessage();
			System.out.print(strErrorInfo);
		}
		return false;
	}
	/**
	 * False when the connectivity service or the active network is unavailable, or when the active
	 * network is not Wi-Fi.
	 */
	protected boolean isUseWifi()
	{
		boolean bUseWifi = false;
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) mActivity.getSystemService( Context.CONNECTIVITY_SERVICE );
		if (connectivityManager != null)
		{
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null)
			{
				if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					bUseWifi = true;
				}
			}
		}
		return bUseWifi;
	}
	
	/**
	 * Opens the language dialog, then blocks the calling thread, polling every 100 ms with no
	 * timeout until a choice is made. It returns the index of the chosen language.
	 */
	protected int selectLanguage(int nIndex) throws Throwable
	{
		mActivity.openSelectLanguageDlg(nIndex);
		while (!mActivity.isSelectedLanguage())
		{
			Thread.sleep(100L);
		}
	
		return mActivity.getSelectLanguageIdx();
	}
	
	protected ActivityKernel mActivity;
	protected LauncherWindow mLauncherWindow;
	/**
	 * Sizes are counted in bytes in int fields.
	 */
	protected int mTotalDownloadSize;
	protected int mCurrentDownloadSize;
	
	private static final String msApkDataPath = "pack";
	private static final String msDataFileName = "data.zip";
	private static final String msInstallLogName = "install.log";
	
	/**
	 * Handlers match stages by ordinal, so reordering these constants changes which int means
	 * which stage. Get_VERSION_INFO and COUNT have no branch in either event handler.
	 */
	enum LaunchWorkStage
	{
		LAUNCH,
		PREPARE_DATA,
		LOAD_CONFIG,
		UPDATE_LOCAL_VERSION,
		UPDATE_VERSIONS,
		UPDATE_REMOTE_VERSION,
		IS_SOURCE_VERSION_MATCH,
		Get_VERSION_INFO,
		UPDATE_TO_VERSION,
		UPDATE_ENTRANCE,
		UPDATE_NOTICE,
		COUNT
	}
	
	/**
	 * The fields are set before the native call, so they are ready for whatever that call does.
	 */
	public LaunchWork(ActivityKernel activity)
	{
		mActivity = activity;
		mCurrentDownloadSize = 0;
		mTotalDownloadSize = 0;
		 
		nativePostCreate();
	}
	private native void nativePostCreate();
}
