/*
 * Configures Glide when the app starts. It picks the log level from a debug flag, installs a disk
 * cache factory on the builder, and registers Bitmap and Drawable loaders. URL loading is sent
 * through an OkHttp client with 30-second connect, write and read timeouts.
 */
package com.melsabex.assistant.imageloader.core_glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import c7.OkHttpClientAdapter;
import c7.OkHttpClientBuilder;

import com.bumptech.glide.b_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.k_2;

import d7.HostPatterns;

import e4.OkHttpUrlLoaderFactory;

import f5.CacheConstants;

import f9.HexUtils;

import j4.DiskCacheFactory;

import java.util.concurrent.TimeUnit;

import app.loader.BitmapLoader;
import app.loader.DrawableLoader;

import app.lifecycle.ContextAwareComponent;

public class DAppGlideModule extends ContextAwareComponent {

    @Override
    public final void onAttachContext(Context context, f_2 builder) {
        // The value is only Log.DEBUG or Log.ERROR, and both fall inside the VERBOSE to ERROR
        // range, so the check below passes.
        int logLevel = HexUtils.debug ? Log.DEBUG : Log.ERROR;
        if (logLevel < Log.VERBOSE || logLevel > Log.ERROR) {
            throw new IllegalArgumentException(
                    "Log level must be one of Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, or Log.ERROR");
        }
        builder.l = logLevel;

        builder.i = new DiskCacheFactory(context, CacheConstants.CACHE_DIR, 1);
    }

    @Override
    public final void registerComponents(Context context, b_2 glide, k_2 registry) {
        registry.i(Bitmap.class, new BitmapLoader(8));
        registry.i(Drawable.class, new DrawableLoader(context, 8));
        // Two DrawableLoader instances are registered for Drawable, and they differ only in their
        // second argument.
        registry.i(Drawable.class, new DrawableLoader(context, 9));

        // Each timeout is derived from 30 seconds through HostPatterns.timeout, and the builder is
        // then wrapped into the loader factory.
        OkHttpClientBuilder clientBuilder = new OkHttpClientBuilder();
        // 设置超时时间
        clientBuilder.connectTimeout = HostPatterns.timeout(30L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout = HostPatterns.timeout(30L, TimeUnit.SECONDS);
        clientBuilder.readTimeout = HostPatterns.timeout(30L, TimeUnit.SECONDS);

        //注册OkHttp为图片加载框架的请求框架
        registry.m(new OkHttpUrlLoaderFactory(new OkHttpClientAdapter(clientBuilder)));
    }
}
