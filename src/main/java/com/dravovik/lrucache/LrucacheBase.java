/*
 * Keeps objects, chiefly Bitmaps and Strings, in one memory LruCache shared by every instance, and
 * writes saved Bitmaps as PNG files named after the key's last segment without its extension,
 * under a base folder split into normal, midsecresy and secresy subfolders. A lookup through
 * setLrucacheRes tries memory, then the stored files, then the subclass's onNetWork, asking the
 * onLrucacheListener through onPrepare before each step and handing any hit to onLrucache.
 * saveFile fills both memory and the folder, and checkNormalFile trims the normal folder. Because
 * the cache, its lock and the remove listener are static, the first instance fixes the capacity
 * and the last listener set serves all instances.
 */
package com.dravovik.lrucache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;

import com.dravovik.utils.FileUtil;
import com.dravovik.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *	内存缓存实现<br />
 */
public abstract class LrucacheBase {
	public  static final String TAG= LrucacheBase.class.getCanonicalName();
	
	/**
	 * Level codes passed to the listener as the source being tried: 6 memory, 7 stored file, 8
	 * network.
	 */
	public final static int LRUCHCHE_GRT = 6;
	public final static int LRUCHCHE_GRT_SDCARD = 7;
	public final static int LRUCHCHE_GRT_NET = 8;
	public final static int LRUCHCHE_GRT_NET_NOTHING = 9;
	
	
	/**
	 * Static and created once by the first instance, so its capacity comes from that instance's
	 * lrucacheSize, counted in bytes by sizeOf.
	 */
	private static LruCache<String, Object> lruCache;
	
	/**
	 * Guards only the eviction callback and is created together with the cache.
	 */
	private static Lock lock;
	
	/** 默认的图片缓存大小：可用内存的六分之一 */
	private int lrucacheSize = (int) (Runtime.getRuntime().maxMemory()-Runtime.getRuntime().totalMemory())/6;
	
	/******************************************下面的属性关于sd卡的存储********************************************/
	/** 图片的根目录  */
	private String mResDirBase;
	
	/**
	 * Decides which keys may be looked up among the stored files; isExitsSDCardRes calls it with a
	 * null directory.
	 */
	private ImageFilenameFilter filter;
	
	/******************************************下面的属性关于文件的操作********************************************/
	
	/** 保密标识：普通、不保密  */
	public final static int PERMISSION_NORMAL = 0;
	/** 保密标识：中度保密 */
	public final static int PERMISSION_MIDSECRESY = 1;
	/** 保密标识：重度保密 */
	public final static int PERMISSION_SECRESY = 2;
	
	/**
	 * Built by initPath by appending the folder name directly to mResDirBase, so the base must end
	 * with a separator.
	 */
	private String normalPath;
	private String midsecresyPath;
	private String secrreyPath;
	
	/** 普通的栏目所占的内存大小  50 M */
	private final long normalSzie = 50*1024*1024;
	
	
	
	
	/******************************************下面的属性关于内部类和接口********************************************/
	/**
	 * LruCache 删除的监听器
	 *
	 */
	public interface onLrucacheRemoveListener{
		public void onLrucacheRemoveListener(String key);
	}
	
	/** lrucache取出的返回值  */
	public final static int LRUCACHE_START = 3;
	/**
	 * Answers onPrepare may return: LRUCACHE_STOP skips a memory or file hit,
	 * LRUCACHE_STOP_NETDOWN vetoes the network load. The state handed to onLrucache is the literal
	 * 3, equal to LRUCACHE_START.
	 */
	public final static int LRUCACHE_STOP = 5;
	public final static int LRUCACHE_STOP_NETDOWN = 4;
	
	/** lrucache清理条目时的监听  */
	private static onLrucacheRemoveListener removeListener;
	
	public interface onLrucacheListener{
		/**
		 * Receives the found object with state 3 and the level it came from.
		 */
		public void onLrucache(String httpKey,Object target,int state,int level);
		
		/**
		 * Called before each step with the level about to be used; its answer can skip that step.
		 */
		public int onPrepare(String httpKey,int level); 
	}
	
	public LrucacheBase()
	{
		filter = new ImageFilenameFilter();
		initLrucache();
		initPath();
	}
	
	/**
	 * The size only takes effect when this is the first instance, as later ones reuse the static
	 * cache.
	 */
	public LrucacheBase(int lrucacheSize)
	{
		this.lrucacheSize = lrucacheSize;
		filter = new ImageFilenameFilter();
		initLrucache();
		initPath();
	}
	
	@SuppressLint("NewApi")
	private void initLrucache()
	{
		// Only the first construction builds the cache and lock; later calls leave both untouched.
		if(lruCache == null)
		{
			lock = new ReentrantLock();
			
			lruCache = new LruCache<String, Object>(lrucacheSize)
			{
				// Strings count their bytes in the default charset; anything else is cast to
				// Bitmap, so only those two types may be stored.
				protected int sizeOf(String key, Object value) {
					int bitSize = 0;
					
					if(value instanceof String)
					{
						String str = (String)value;
						bitSize = str.getBytes().length;
					}
					else
					{
						Bitmap bit = (Bitmap)value;
						bitSize = bit.getByteCount();
					}
					return bitSize;
				};
				
				/**  执行缓存清楚时的调用  */
				protected void entryRemoved(boolean evicted,String key,Object oldValue,Object newValue) {
					// Runs only for size-driven evictions, not for replacement or explicit
					// removal, and then tells removeListener. An evicted Bitmap is recycled here,
					// so a caller still holding it must not draw it.
					if(evicted)
					{
						if(oldValue instanceof String)
						{
							lock.lock();
							remove(key);
							if(removeListener != null)
							{
								removeListener.onLrucacheRemoveListener(key);
							}
							lock.unlock();
						}
						else
						{
							lock.lock();
							remove(key);
							Bitmap bit = (Bitmap)oldValue;
							
							bit.recycle();
							if(removeListener != null)
							{
								removeListener.onLrucacheRemoveListener(key);
							}
							
							lock.unlock();
							System.gc();
						}
						
					}	
				};
			};
		}		
	}
	
	public ImageFilenameFilter getFilter() {
		return filter;
	}

	public void setFilter(ImageFilenameFilter filter) {
		this.filter = filter;
	}

	private void initPath()
	{
		// Keeps a base already set through setmResDirBase; the default ends with a separator.
		if(mResDirBase == null)
		{
			mResDirBase = Environment.getExternalStorageDirectory() +File.separator +"com.dravovik.isgoshoping"+
					File.separator + "img"+ File.separator;
		}
		normalPath = mResDirBase+"normal";
		midsecresyPath = mResDirBase+"midsecresy";
		secrreyPath = mResDirBase+"secresy";
	}
	/**
	 * sd卡是否存在
	 * @return
	 */
	public boolean isSDCardExits()
	{
		boolean  isExist;
		
		String sdStateString = Environment.getExternalStorageState();
		// A read-only mount counts as absent.
		if(sdStateString.equals(Environment.MEDIA_MOUNTED))
		{
			isExist = true;
		}
		else
		{
			isExist = false;
		}
		return isExist;
	}
	
	/**
	 * 获取sd卡的剩余空间的大小
	 */
	public long getSDFreeSize()
	{
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		
		// Free bytes for the app, e.g. 1000 available blocks of 4096 bytes give 4,096,000.
		return freeBlocks * blockSize;
	}
	
	/**
	 * 获取sd卡的全部空间的大小
	 */
	public long getSDAllSize()
	{
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long allBlocks = sf.getBlockCount();
		return allBlocks * blockSize;
	}
	
	
	/**
	 * 获取指定文件夹的所占的大小
	 * @param file
	 * @return
	 */
	private long getTotalSizeOfFilesInDir(final File file)
	{
		if(file.isFile())
		{
			return file.length();
		}
		
		final File[] children = file.listFiles();
		long total = 0;
		
		// listFiles gives null for a missing path or a non-directory, which counts as 0.
		if(children != null)
		{
			for(final File child :children)
			{
				total += getTotalSizeOfFilesInDir(child);
			}
		}
		return total;
	}
	
	/**
	 * 获取本地普通目录中图片缓存的大小
	 * @return
	 */
	public long getLocalLrucache()
	{
		File dirLoc = new File(normalPath);
		
		return getTotalSizeOfFilesInDir(dirLoc);
	}
	
	public synchronized void checkNormalFile()
	{
		long nomalSize = getTotalSizeOfFilesInDir(new File(normalPath));
		LogUtil.d(TAG, "本地缓存的的图片的大小  ： "+nomalSize);
		// Over 50 MB, deletes at most the first ten entries listFiles returns, in no defined
		// order, then measures again and repeats until the folder is at or under the limit. E.g.
		// 53 MB of 1 MB files loses ten files, leaving 43 MB.
		if(nomalSize > normalSzie)
		{
			LogUtil.d(TAG, "本地缓存的的图片过多删除部分");
			File file = new File(normalPath);
			
			File[] files = file.listFiles();
			
			int len = 10;
			if(files.length < 10)
			{
				len = files.length;
			}
			for(int i = 0;i< len;i++)
			{
				files[i].delete();
			}
			checkNormalFile();
		}
		else
		{
			LogUtil.d(TAG, "本地缓存的的图片木有达到上限");
		}
	}
	
	protected void setLrucacheRes(String httpKey,int secresyFlag,onLrucacheListener lrucacheListener)
	{
		// The snapshot decides membership without touching recency; the later get marks the key
		// most recently used and may still give null if the entry was evicted in between.
		Map<String,Object> map = lruCache.snapshot();
		if(map.containsKey(httpKey))
		{
			if(lruCache.get(httpKey) != null)
			{
				/** LRUCache有值 */
				Object object = map.get(httpKey);
				/** 监听器要求停止使用缓存时，从网络重新获取 */
				int anwser =lrucacheListener.onPrepare(httpKey, LRUCHCHE_GRT);
				if(anwser == LRUCACHE_STOP)
				{
					// The network load also serves when the listener declines a memory hit.
					onNetWork(httpKey, secresyFlag, lrucacheListener);
				}
				else
				{
					lrucacheListener.onLrucache(httpKey, object, 3, LRUCHCHE_GRT);
				}
			}
			else
			{
				/** 如果LRUCache中是null */
				if(lrucacheListener.onPrepare(httpKey, LRUCHCHE_GRT_NET) != LRUCACHE_STOP_NETDOWN)
				{
					// Reached when the entry vanished between snapshot and get; only
					// LRUCACHE_STOP_NETDOWN stops the network load.
					onNetWork(httpKey, secresyFlag, lrucacheListener);
				}
			}
		}
		else
		{
			/** 如果lrucache中不存在这个key */
			/** 先从sd卡中获取，取不到再从网络中获取 */
			if(!isExitsSDCardRes(httpKey,lrucacheListener))
			{
				/** sd卡中也不存在这个图片  */
				if(lrucacheListener.onPrepare(httpKey, LRUCHCHE_GRT_NET) != LRUCACHE_STOP_NETDOWN)
				{
					// A false result also covers a stored file the listener declined, a failed
					// decode, or a key already in memory, so each of those ends here.
					onNetWork(httpKey, secresyFlag, lrucacheListener);
				}
			}
		}
	}
	
	/**
	 * 获取sd卡中的存储
	 * @param httpKey
	 * @param lrucacheListener
	 */
	private boolean isExitsSDCardRes(String httpKey,onLrucacheListener lrucacheListener)
	{
		boolean flag = false;
		// Requires a mounted card with a non-zero total size.
		if(isSDCardExits() && getSDAllSize() > 0)
		{
			if(getFilter().accept(null, httpKey))
			{
				String resDir = "";
				String endString = mResDirBase.substring(mResDirBase.length()-1,mResDirBase.length());
				if(endString.equals(File.separator))
				{
					resDir = mResDirBase.substring(0,mResDirBase.length()-1);
				}
				else
				{
					resDir = mResDirBase;
				}
				// Reduces the key to its last path segment without extension: a key ending in
				// /photos/cat.jpg gives cat. dot > 0 keeps a name that starts with a dot whole.
				String keyName = httpKey.substring(httpKey.lastIndexOf(File.separatorChar)+1);
				int dot = keyName.lastIndexOf('.');
				if(dot > 0)
				{
					keyName = keyName.substring(0, dot);
				}
				File file = new File(resDir);
				// A missing base folder is created and counts as a miss.
				if(!file.exists())
				{
					file.mkdirs();	
				}
				else
				{
					File[] files = file.listFiles();
					if(files.length >0)
					{
						for(int i=0;i<files.length;i++)
						{
							// The subfolders are the normal, midsecresy and secresy levels. The
							// first stored name equal to the key's file name without extension
							// counts as a hit.
							String[] fileNames = getfileName(files[i]);
							for(int j =0;j<fileNames.length;j++)
							{
								if(keyName.equals(fileNames[j]))
								{
									try {
										// Returns on the first name match whatever onSdCardExit
										// reports, so later subfolders are not searched.
										flag = onSdCardExit(httpKey,files[i].getName()+File.separator+fileNames[j],lrucacheListener);
										return flag;
									} catch (FileNotFoundException e) {
										LogUtil.d(TAG, "图片输入流有问题");
										e.printStackTrace();
										return flag;
									}
								}
							}
						}
					}
				}
			}
			else
			{
				LogUtil.d(TAG, "不是图片的httpurl");
			}
		}
		else
		{
			LogUtil.d(TAG, "sd不存在或者sd卡中总的容量为0");
		}
		
		return flag;
	}
	
	/**
	 * 从sd卡中取出图片返回值
	 * @throws FileNotFoundException 
	 */
	private boolean onSdCardExit(String key,String path,onLrucacheListener lrucacheListener) throws FileNotFoundException
	{
		boolean flag = false;
		int x =-1;
		for(int i = 0;i < path.length();i++)
		{
			char tempChar = path.charAt(i);
			if('.' == tempChar)
			{
				x =i;
			}
		}
		// Cuts the path at its last dot, as files are stored without an extension; a dot at index
		// 0 is left alone.
		if(x>0)
		{
			path = path.substring(0,x);
		}
		File imageFile = new File(mResDirBase+path);
		if(!imageFile.exists())
		{
			LogUtil.d(TAG, "图片文件不存在");
			
		}
		else
		{
			InputStream in = null;
			in = new FileInputStream(new File(mResDirBase+path));
			Bitmap bit = BitmapFactory.decodeStream(in);
			
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(bit != null)
			{
				Map<String,Object> map = lruCache.snapshot();
				// A key already in memory makes this return false. The decoded Bitmap is cached
				// before the listener is asked, so it stays cached even when the listener answers
				// LRUCACHE_STOP.
				if(!map.containsKey(key))
				{
					lruCache.put(key, bit);
					int anwser = lrucacheListener.onPrepare(key, LRUCHCHE_GRT_SDCARD);
					if(anwser !=LRUCACHE_STOP)
					{
						lrucacheListener.onLrucache(key, bit,3,LRUCHCHE_GRT_SDCARD);
						flag = true;
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * 直接获取文件中的文件名并且验证完整性
	 */
	private synchronized String[] getfileName(File file)
	{
		// Two separate listings of the same folder; a length difference means the folder changed
		// between them.
		String[] fileNames = file.list();	
		File[] files = file.listFiles();
			
		/** 验证完整性  */
		if(fileNames.length != files.length)
		{
			// Each File of the second listing is deleted as soon as one name from the first
			// listing does not contain its name.
			for(int j =0;j <files.length;j++)
			{
				String temp = files[j].getName();
				for(int h = 0;h<fileNames.length;h++)
				{
					if(!fileNames[h].contains(temp))
					{
						files[j].delete();
					}
				}
			}
		}
		
		// The names come from the first listing.
		return fileNames;
	}
	
	/**
	 * 加载网络接口
	 * @param httpKey
	 * @param lrucacheListener
	 * @param secresyflag
	 */
	public abstract void onNetWork(String httpKey,int secresyflag,onLrucacheListener lrucacheListener);
	
	/**
	 * Stored in a static field, so the last listener set receives evictions from every instance.
	 */
	public void setOnLrucacheRemoveListener(onLrucacheRemoveListener listener)
	{
		removeListener = listener;
	}
	
	public String getmResDirBase() {
		return mResDirBase;
	}

	/**
	 * Recomputes the three subfolder paths from the new base.
	 */
	public void setmResDirBase(String mResDirBase) {
		this.mResDirBase = mResDirBase;
		initPath();
	}
	
	/**
	 * Removes the whole subfolder for the given level through FileUtil; unknown flags do nothing
	 * and the memory cache is not touched.
	 */
	public synchronized void deleteFile(int secresyFlag)
	{
		switch (secresyFlag) {
			case PERMISSION_NORMAL:
				
				File file1 = new File(normalPath);
				if(file1.exists())
				{
				    LogUtil.d(TAG,"删除了文件夹 ： "+normalPath);
				    FileUtil.deleteFile(file1);
				}
				break;
			case PERMISSION_MIDSECRESY:
				
				File file2 = new File(midsecresyPath);
				if(file2.exists())
				{
					LogUtil.d(TAG,"删除了文件夹 ： "+midsecresyPath);
					FileUtil.deleteFile(file2);
				}
				break;
			case PERMISSION_SECRESY:
				
				File file3 = new File(secrreyPath);
				if(file3.exists())
				{
					LogUtil.d(TAG,"删除了文件夹 ： "+secrreyPath);
					FileUtil.deleteFile(file3);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 存储到本地的缓存当中去
	 * secresyFlag ||  PERMISSION_NORMAL、PERMISSION_MIDSECRESY、PERMISSION_SECRESY，决定图片存储的目录
	 */
	@SuppressLint("NewApi")
	public synchronized void saveFile(String key,Object values,int secresyFlag)
	{
		long totalSize = 0;
		if(values instanceof String)
		{
			String str = (String)values;
			totalSize = str.getBytes().length;
		}
		else if(values instanceof Bitmap)
		{
			Bitmap bit = (Bitmap)values;
			totalSize = bit.getByteCount();
		}
		
		// Only a String or Bitmap with at least one byte is cached; other types and empty strings
		// are ignored.
		if(totalSize > 0)
		{
			lruCache.put(key, values);
		
			if(values instanceof Bitmap)
			{
				Bitmap bit = (Bitmap)values;
				// Free space is compared with the raw pixel byte count, not the PNG size; on
				// failure only the memory copy remains.
				if(!isSDCardExits() || getSDFreeSize() < bit.getByteCount())
				{
					LogUtil.d(TAG, "sd卡中木有足够的空间");
					return;
				}
				int x = -1;
				for(int i = 0;i< key.length();i++)
				{
					char a = key.charAt(i);
					if(a == File.separatorChar)
					{
						x = i;
					}
				}
				// The file name is the text after the last separator, e.g. a key ending in
				// /a/cat.png is written as cat.png under the chosen folder, which
				// storeImageToSDCARD turns into cat. Keys without a separator and unknown flags
				// stay memory-only.
				if(x != -1)
				{
					String fileName = key.substring(x+1, key.length());
					switch (secresyFlag) {
						case PERMISSION_NORMAL:
							storeImageToSDCARD(normalPath+ File.separator+fileName, bit);
							break;
						case PERMISSION_MIDSECRESY:
							storeImageToSDCARD(midsecresyPath+ File.separator+fileName, bit);
							break;
						case PERMISSION_SECRESY:
							storeImageToSDCARD(secrreyPath+ File.separator+fileName, bit);
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * 将图片写入到SD卡中
	 * @param bitmapName 图片的名字
	 * @param colorImage bitmap
	 */
	private void storeImageToSDCARD(String bitmapName,Bitmap colorImage)
	{
		int x =-1;
		for(int i =0; i< bitmapName.length();i++)
		{
			char a = bitmapName.charAt(i);
			if(a == '.')
			{
				x = i;
			}
		}
		// Strips the extension only when the last dot lies after the first character of the file
		// name.
		if(x > bitmapName.lastIndexOf(File.separatorChar) + 1)
		{
			bitmapName = bitmapName.substring(0, x);
		}
		File imagefile = new File(bitmapName);
		// An existing file is never overwritten.
		if(!imagefile.exists())
		{
			FileOutputStream fos = null;
			try
			{
				imagefile.getParentFile().mkdirs();
				imagefile.createNewFile();
				// Readable by everyone, writable only by the owner.
				imagefile.setReadable(true, false);
				imagefile.setWritable(true, true);
				fos = new FileOutputStream(imagefile);
				// PNG is lossless, so the quality value has no effect.
				colorImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
				LogUtil.d(TAG,"图片写入sd卡中完成");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(fos != null)
				{
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
