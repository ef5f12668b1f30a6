/*
 * Resolves a URL key to a cached resource through LrucacheBase and, on a miss, fetches it over the
 * network in onNetWork. Keys that the base filter accepts are downloaded as bitmaps, and all
 * others are fetched as JSON text. Results are saved to file with the given permission and handed
 * to the listener together with a pair of status numbers.
 */
package com.dravovik.manager;

import android.graphics.Bitmap;

import com.dravovik.data.ServiceResult;
import com.dravovik.lrucache.LrucacheBase;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;

import java.io.File;

/**
 * 根据 url key 去查找 lrucache 缓存
 */
public class LrucacheManager extends LrucacheBase{

	public LrucacheManager() {
		super();
		
	}
	
	public void setLrucacheRes(final String httpKey,final onLrucacheListener lrucacheListener){
		// The two-argument form always uses permission 0.
		super.setLrucacheRes(httpKey, 0, lrucacheListener);
	}
	
	
	@Override
	public void setLrucacheRes(final String httpKey ,final int permission, final onLrucacheListener lrucacheListener) {


		super.setLrucacheRes(httpKey, permission, lrucacheListener);

	}



	@Override
	public void onNetWork(final String httpKey, final  int permission, final onLrucacheListener lrucacheListener) {
		// accept gets a null directory, so the filter decides from the key string alone.
		if(getFilter().accept(null,httpKey)){
			// 从网络获取图片
			MyOkHttpUtils.getInstance().downLoadBitmap(httpKey,new MyOkHttpUtils.OkBitmapCallBack() {

				@Override
				public void onSuccess(Bitmap bit) {
					// The file is written before the listener is called, so a later lookup of the
					// same key can find it in the cache.
					saveFile(httpKey, bit, permission);

					lrucacheListener.onLrucache(httpKey,bit, 3,8);
				}

				@Override
				public void onFail(File file) {
					lrucacheListener.onLrucache(httpKey,null,1,9);
				}
			});
		}else{
			MyOkHttpUtils.getInstance().sendGet(httpKey,new MyOkHttpUtils.OkCallBack() {

				@Override
				public void onSucess(String result) {

					// 获得服务器返回的结果
					ServiceResult mbResp= ActivityUtils.getT(result, ServiceResult.class);
					// Only a response whose flag is I0001 is saved. Any other response is still
					// passed on, with 4 in place of 3. A network failure delivers null with 1 and
					// 9, the same pair as a failed bitmap.
					if ("I0001".equals(mbResp.getFlag())) {
						// 存在flash缓存
						saveFile(httpKey,result, permission);
						lrucacheListener.onLrucache(httpKey,result, 3,8);
					}else{
						LogUtil.d(TAG, "json : "+result);
						lrucacheListener.onLrucache(httpKey,result, 4,8);
					}
				}

				@Override
				public void onFaile(Exception e) {
					lrucacheListener.onLrucache(httpKey,null,1,9);
				}
			});
		}
	}
}
