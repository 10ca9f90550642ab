/*
 * Wraps the SDK's unified native feed ad behind BaseAds. The nested builder creates the SDK loader
 * with the position id and this object as its listener, and onLoad then asks that loader for
 * loadAdCount ads. Each ad item is wrapped in GdtNativeUnifiedAdsDataImpl, which binds it to a
 * container view and a media view and passes on video start and pause. The lifecycle methods walk
 * adsDataList: they resume, pause or destroy its items, and destroy also drops the list.
 * onBuildAds must run before onLoad, because mRealNativeAd is assigned only there.
 */
package org.ixrotor.dike.kit.ads.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

import org.ixrotor.dike.kit.ads.common.BaseAds;
import org.ixrotor.dike.kit.ads.common.AdsBuilder;
import org.ixrotor.dike.kit.ads.common.NativeAdsObserver;
import org.ixrotor.dike.kit.ads.common.MediaViewHolder;
import org.ixrotor.dike.kit.ads.common.AdContainerHolder;

/**
 * 广点通信息流广告
 */

public class GdtNativeUnifiedAdsImpl extends BaseAds implements NativeADUnifiedListener {

    /**
     * SDK loader, null until the builder's onBuildAds runs, so calling onLoad before building
     * throws NullPointerException.
     */
    private NativeUnifiedAD mRealNativeAd;
    /**
     * Number of ads asked for in each loadData call, copied from the builder.
     */
    private int loadAdCount;
    /**
     * Wrapped items that onResume, onPause and onDestroy iterate. While it is null, those methods
     * do nothing.
     */
    private List<GdtNativeUnifiedAdsDataImpl> adsDataList;
    private NativeAdsObserver observer;

    @Override
    public GdtNativeUnifiedADBuilder onCreateBuilder() {
        return new GdtNativeUnifiedADBuilder(this);
    }

    /**
     * Builds a new option object on each call. The autoplay policy value 2 is handed to the SDK
     * unchanged.
     */
    public static VideoOption getVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(2)
                .setAutoPlayMuted(true)// 自动播放时为静音
                .setDetailPageMuted(false);// 视频详情页播放时，为开启声音状态

        return builder.build();
    }

    @Override
    public void onLoad() {
        // Results come back through this object's listener callbacks, because the builder
        // registered it with the SDK loader.
        mRealNativeAd.loadData(loadAdCount);
    }

    @Override
    public void onShowIn(ViewGroup attachView) {

    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> adList) {
    }

    @Override
    public void onNoAD(AdError adError) {
        adError.toString();
    }

    @Override
    public void onResume() {
        if (adsDataList != null) {
            for (GdtNativeUnifiedAdsDataImpl data : adsDataList) {
                data.mRealAdsData.resume();
                if (data.mRealAdsData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    data.pauseVideo();
                }
            }
        }
    }

    @Override
    public void onPause() {
        if (adsDataList != null) {
            // Only items whose pattern is NATIVE_VIDEO are paused. Image items are left as they
            // are.
            for (GdtNativeUnifiedAdsDataImpl data : adsDataList) {
                if (data.mRealAdsData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    data.pauseVideo();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adsDataList != null) {
            // Each SDK item is destroyed first, and then the list is nulled, so a second onDestroy
            // or a later onPause skips the loop.
            for (GdtNativeUnifiedAdsDataImpl data : adsDataList) {
                data.mRealAdsData.destroy();
            }
            adsDataList = null;
        }
    }

    /**
     * Holds one SDK ad item for its whole life and forwards binding and video calls to it.
     */
    public static class GdtNativeUnifiedAdsDataImpl {

        private final NativeUnifiedADData mRealAdsData;

        public GdtNativeUnifiedAdsDataImpl(NativeUnifiedADData realAdsData) {
            mRealAdsData = realAdsData;
        }

        public void bindAdToView(Context context, AdContainerHolder container, FrameLayout.LayoutParams params, List<View> viewList) {
            // The holder's real container must be the SDK's NativeAdContainer, or the cast throws
            // ClassCastException.
            mRealAdsData.bindAdToView(context, (NativeAdContainer) container.getRealContainer(), params, viewList);
        }

        public void bindMediaView(MediaViewHolder holder) {
            // The holder must supply an SDK MediaView. The video options come from getVideoOption,
            // so autoplay starts muted.
            mRealAdsData.bindMediaView((MediaView) holder.getMediaView(), getVideoOption(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady() {
                }

                @Override
                public void onVideoLoaded(int i) {
                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoPause() {

                }

                @Override
                public void onVideoResume() {

                }

                @Override
                public void onVideoCompleted() {

                }

                @Override
                public void onVideoError(AdError adError) {

                }

                @Override
                public void onVideoStop() {

                }

                @Override
                public void onVideoClicked() {

                }
            });
        }

        public int getVideoState() {
            return mVideoState;
        }

        public String getImgUrl() {
            return mRealAdsData.getImgUrl();
        }

        /**
         * True only for the NATIVE_VIDEO pattern, the same check that onPause uses before pausing.
         */
        public boolean isNativeVideo() {
            return mRealAdsData.getAdPatternType() == AdPatternType.NATIVE_VIDEO;
        }

        public int getVideoDuration() {
            return mRealAdsData.getVideoDuration();
        }

        public void pauseVideo() {
            mRealAdsData.pauseVideo();
        }

        public void startVideo() {
            mRealAdsData.startVideo();
        }

        /**
         * 未初始化
         */
        public final static int VIDEO_STATE_INIT = 1;
        /**
         * 播放中
         */
        public final static int VIDEO_STATE_PLAY = 2;
        /**
         * 暂停中
         */
        public final static int VIDEO_STATE_PAUSE = 3;
        /**
         * 加载完成
         */
        public final static int VIDEO_STATE_LOADED = 4;

        private int mVideoState;

    }

    public static class GdtNativeUnifiedADBuilder extends AdsBuilder {

        /**
         * Keeps the ads instance it is given, and onBuildAds fills that instance in.
         */
        public GdtNativeUnifiedADBuilder(GdtNativeUnifiedAdsImpl ads) {
            super(ads);
        }

        @Override
        public GdtNativeUnifiedAdsImpl onBuildAds() {
            // The cast relies on getAds returning the GdtNativeUnifiedAdsImpl passed to the
            // constructor.
            GdtNativeUnifiedAdsImpl ads = (GdtNativeUnifiedAdsImpl) getAds();
            ads.loadAdCount = this.loadAdCount;
            ads.observer = null;
            // The ads object itself is the listener, so the SDK's load callbacks land on
            // onADLoaded and onNoAD.
            ads.mRealNativeAd = new NativeUnifiedAD(context, posId, ads);
            ads.mRealNativeAd.setVastClassName("com.qq.e.union.demo.adapter.vast.unified.ImaNativeDataAdapter");

            return ads;
        }
    }
}
