/*
 * Loads images by URL into drawables, with a memory cache, a file cache and a network fetch.
 * loadImageDrawable returns a cached drawable at once when it has one; otherwise it returns null
 * and starts a worker thread. That thread tries the cache-directory file first, then the URL, and
 * posts the bitmap to a Handler. Callbacks for a key already being loaded are queued, and the
 * Handler notifies all of them once. The worker thread never touches the maps; the Handler runs on
 * the thread that called loadImageDrawable, so that thread needs a Looper.
 */
package app.obdato;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.handclient.common.CommonFunc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AsyncImageLoader {
	/**
	 * Soft references let the garbage collector clear bitmaps under memory pressure. A cleared
	 * entry stays in the map, and loadImageDrawable then falls through to a fresh load.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Holds the callbacks waiting on each key; a key is present only while its load is pending.
	 */
	private Map<String, ArrayList<ImageCallback>> callbackCache = new HashMap<String, ArrayList<ImageCallback>>();
	private static final String TAG="AsyncImageLoader";
	/**
	 * 45*125 = 5625 is passed as the last argument of CommonFunc's decoders when m_isResize is
	 * true; the in-memory path passes -1 instead when it is false.
	 */
	public	int	IMAGE_SCALE_SIZE = 45*125;
	public	boolean m_isResize = true;
	/**
	 * Passed to CommonFunc.getRoundedCornerBitmap for every bitmap the Handler receives.
	 */
	public float IMAGE_ROUND_SIZE = 7.0f;
	public int	m_minSideLength = -1;
	private static final int FILESIZE = 4 * 1024;
	
	public interface ImageCallback {
		/**
		 * err receives 1 when a bitmap was loaded and 0 otherwise. fileid is the key string.
		 */
		void imageLoaded(Drawable imageDrawable, String fileid,int err);
	}

	public Drawable loadImageDrawable(final String imageUrl, boolean bSave,final ImageCallback callback) {
		final String filePath = TuiTuiMainActivity.m_userPreference.getCacheDataDir();
		// The key, the decimal form of the URL's hashCode, is also the file name under the cache
		// directory.
		final String fileid = String.valueOf(imageUrl.hashCode());
		if (imageCache.containsKey(fileid)) {
			SoftReference<Bitmap> softReference = imageCache.get(fileid);
			if (softReference.get() != null) {
				BitmapDrawable bitdraw = new BitmapDrawable(softReference.get());
				return bitdraw;
			}
		}
			
        // A second request for a pending key only queues its callback and starts no new thread.
        if (callbackCache.containsKey(fileid)) {  
        	ArrayList<ImageCallback> callbackList = callbackCache.get(fileid);   
        	if ( callbackList != null){  
    	        callbackList.add(callback);
    	        return null;
            }
        } else {
        	ArrayList<ImageCallback> callbackList = new ArrayList<ImageCallback>();  
        	   callbackList.add(callback);  
     	       callbackCache.put(fileid, callbackList); 
        }
		// Because it is created without a Looper argument, this Handler is bound to the calling
		// thread, so callbacks run there and never synchronously inside this call.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				ArrayList<ImageCallback> callbackList = callbackCache.get(fileid);   
	            if(callbackList!=null){  
	                Iterator<ImageCallback> it = callbackList.iterator();  
	                // On failure msg.obj is null, and the callbacks get a null drawable with what = 0.
	                BitmapDrawable bitdraw = null;
	                if( msg.obj != null) {
	                	Bitmap srcBitmap = (Bitmap) msg.obj;
	                	// Only the rounded tempBmp is cached and handed out; srcBitmap is recycled
	                	// after rounding.
	                	Bitmap tempBmp = CommonFunc.getRoundedCornerBitmap(srcBitmap, IMAGE_ROUND_SIZE);
	                	if( srcBitmap != null) {
	                		if( !srcBitmap.isRecycled()) {
	                			srcBitmap.recycle();
	                		}
	                	}
	                	
		                addImageToCache(fileid,tempBmp);

		                bitdraw = new BitmapDrawable(tempBmp);
                    }
	                while (it.hasNext()) {          
		                   ImageCallback icallback = it.next();
		                   icallback.imageLoaded(bitdraw,fileid,msg.what);  
	                }
	                callbackList.clear();
	            }
                // Removing the key after notifying lets a later request for it start a new load.
                callbackCache.remove(fileid);
			}
		};

		new Thread() {
			public void run() {
				int nCode = 0;
				String strFileName = filePath + fileid;
				Bitmap bitmap = loadImageFromFile(strFileName);
				if( bitmap != null) {
					nCode = 1;
				}else {
					bitmap = loadImageFromUrl(fileid, filePath,imageUrl,bSave);
					if( bitmap != null) {
                        nCode = 1;
					}
				}
				// obtainMessage carries the success code as what and the bitmap as obj.
				handler.sendMessage(handler.obtainMessage(nCode, bitmap));
			}
		}.start();
		return null;
	}

	/**
	 * A saved image is decoded from the file strPath + fileid; one not saved, from the downloaded
	 * bytes.
	 */
	protected Bitmap loadImageFromUrl(String fileid,String strPath,String imageUrl,boolean bSave) {
		// Any failure in opening, copying, writing or decoding is logged and returns null, which
		// the caller reports with code 0.
		try {
			URL	url = new URL(imageUrl);
			InputStream is = url.openStream();
			try {
				// Saving needs both bSave and a non-empty strPath.
				if( bSave && ((strPath != null) && !strPath.equals(""))) {
					write2SDFromInput(strPath,fileid,is);
				} else {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					CommonFunc.CopyStream(is, data);
					return CommonFunc.decodeBitmapData(data.toByteArray(), m_minSideLength, m_isResize ? IMAGE_SCALE_SIZE : -1);
				}
			} finally {
				// The finally block closes the stream in both branches, including the early
				// return.
				is.close();
			}
			Bitmap image;            
			if (m_isResize) {
				  image = CommonFunc.decodeBitmapFile(strPath + fileid,m_minSideLength,IMAGE_SCALE_SIZE);
			}else {
				image = CommonFunc.decodeBitmapFile(strPath + fileid);
			}
			return image;
		} catch (Exception e) {

			Log.e(TAG, "error=" +e.toString());
			
			return null;
		}
	}

	protected Bitmap loadImageFromFile(String imageFile) {
		try {
			Bitmap image;    
			if (m_isResize) {
				  image = CommonFunc.decodeBitmapFile(imageFile,m_minSideLength,IMAGE_SCALE_SIZE);
			}else {
				image = CommonFunc.decodeBitmapFile(imageFile);
			}
			return image;
		} catch (Exception e) {

			Log.e(TAG, "error=" +e.toString());
			
			return null;
		}
	}

	/**
	 * Returns false only for a null key or image. An existing key is left unchanged, even if its
	 * reference has been cleared.
	 */
	protected boolean addImageToCache( String key, Bitmap image) {
		boolean bRet = false;
		try {
			if ((key != null) && (image != null)) {
				if (imageCache.containsKey(key)) {
					bRet = true;
					return bRet;
				}
				imageCache.put(key, new SoftReference<Bitmap>(image));
				bRet = true;
			}
		} catch (Exception e) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * The input is buffered fully in memory before the file is created, so nothing is written
	 * unless CopyStream reports success. The result is false only when an exception is thrown.
	 */
	public static boolean write2SDFromInput(String path, String fileName,
			InputStream input) {
		boolean bRet = false;
		OutputStream output = null;
		ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
		try {
			if( CommonFunc.CopyStream(input, tempOut)){
				File file = new File(path, fileName);
				file.createNewFile();
				output = new FileOutputStream(file);
				tempOut.writeTo(output);
				output.flush();
			}
			bRet = true;
		} catch (Exception e) {
			bRet = false;
		} finally {
			try {
				if( output != null) {
				   output.close();
				}
			    if( tempOut != null) {	
					tempOut.close();
				}
			} catch (Exception e) {
			}
		}
		return bRet;
	}
	
	/**
	 * Recycles every bitmap still referenced, then empties the map. Drawables already handed out
	 * wrap these bitmaps and must not be drawn afterwards. Pending entries in callbackCache are
	 * untouched.
	 */
	public void clearCache() {
		 if ( imageCache != null ){  
		        Set<Map.Entry<String, SoftReference<Bitmap>>> set = imageCache.entrySet();  
		        Iterator<Map.Entry<String, SoftReference<Bitmap>>> iter = set.iterator();  
		        while( iter.hasNext() ){  
		          Map.Entry<String,  SoftReference<Bitmap>> entry = iter.next();  
		          SoftReference<Bitmap> softRef = entry.getValue();  
		          Bitmap bitmap = softRef.get();
		          if (bitmap != null) {  
			              if (bitmap.isRecycled() == false) { 
				                bitmap.recycle();  
			               }
		         }
		       } 
		        imageCache.clear(); 
		      }  
		 return;
	}

}
