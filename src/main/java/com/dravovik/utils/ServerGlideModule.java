/*
 * Plugs into Glide so that every network image load passes its address through
 * MyOkHttpUtils.toRequestUrl before fetching.
 */
package com.dravovik.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Glide 加载网络图片时，地址和 MyOkHttpUtils 的请求一样按 isgo.server 改写（未设置时原样）。
 * 在 AndroidManifest.xml 里以 meta-data（值 "GlideModule"）注册。
 */
public class ServerGlideModule implements GlideModule {

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
		// Replaces the loader Glide uses to turn a GlideUrl into an InputStream, so this factory
		// serves all such loads.
		glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
			@Override
			public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
				return new ModelLoader<GlideUrl, InputStream>() {
					@Override
					public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
						okhttp3.HttpUrl url = MyOkHttpUtils.toRequestUrl(model.toStringUrl());
						// An address that cannot be parsed is passed on unchanged; otherwise the
						// rewritten address is wrapped in a new GlideUrl, and HttpUrlFetcher opens
						// it over HttpURLConnection.
						return new HttpUrlFetcher(url == null ? model : new GlideUrl(url.toString()));
					}
				};
			}

			@Override
			public void teardown() {
			}
		});
	}
}
