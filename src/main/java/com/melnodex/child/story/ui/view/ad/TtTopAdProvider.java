/*
 * Shows top-of-screen ads from one ad network in two ways: a self-refreshing slot and a bidding
 * flow. In the self-refreshing slot, loadByType picks loadFeedAd2 or loadBannerAd from conf.type
 * and stores context, container and conf in fields for later calls. Feed ads are queued in
 * feedAds, and showNextFeed shows the first one and posts handler message 1001 for the next
 * rotation. Failed loads post message 1000 after conf.retry seconds. In the bidding flow,
 * preloadAds or loadAds wraps the first ad in an AdCandidate with status 2 and a price, or status
 * 3 on failure. prepareWinner reports the win price, notifyBidResult reports a loss and destroys
 * the ad, and showWinningAd displays the winner and keeps it so stop and release can destroy it.
 */
package com.melnodex.child.story.ui.view.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.melnodex.child.games.babysong.utils.DensityUtil;
import com.melnodex.child.story.App;
import com.melnodex.child.story.config.ADPlt;
import com.melnodex.child.story.config.BannerType;
import com.melnodex.child.story.config.FeedADType;
import com.melnodex.child.story.config.TopADConf;
import com.melnodex.child.story.util.AdCandidate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ad provider for the top slot, holding both the refreshing-slot state and the currently shown
 * bidding winner.
 */
public class TtTopAdProvider extends BaseBannerAd {

	/**
	 * Express banner for the self-refreshing slot. While it is non-null, loadBannerAd returns
	 * early, so it must be destroyed and nulled (dislike or stop) before a new banner can load.
	 */
	private TTNativeExpressAd bannerAd;
	/**
	 * Loaded feed ads not yet shown, used as a FIFO queue. showNextFeed removes index 0 and starts
	 * a new batch load when the queue is empty.
	 */
	private List<TTFeedAd> feedAds = new ArrayList<TTFeedAd>();


	public TtTopAdProvider() {
	}

	//*********************广告加载部分*******************//

	
 private void renderBannerAd(TTNativeExpressAd ad) {
	 // Video may be interrupted and the banner slides every 60000 ms. The dislike callback casts
	 // context to Activity, so context must be an Activity here or the cast throws
	 // ClassCastException.
	 ad.setCanInterruptVideoPlay(true);
	 ad.setSlideIntervalTime(60000);
		ad.render();
		ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onShow() {
				
			}

			@Override
			public void onSelected(int position, String value, boolean enforce) {
				// On dislike the slot is emptied, message 100 is posted after 180000 ms (three
				// minutes), and bannerAd is destroyed and nulled so the early-return guard in
				// loadBannerAd no longer blocks a reload.
				container.removeAllViews();
				handler.sendEmptyMessageDelayed(100, 180000);
				if(bannerAd!=null){
					bannerAd.destroy();
					bannerAd=null;
				}
			}

			@Override
			public void onCancel() {
			}
		});
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
			}

			@Override
			public void onAdShow(View view, int type) {
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				// Replaces whatever the container held, then sizes the view to conf.width by
				// conf.height dp converted to pixels. If the view has no layout params, the resize
				// is skipped.
				container.removeAllViews();
				container.addView(view);
				ViewGroup.LayoutParams params = view.getLayoutParams();
				if(params != null) {
					params.width = DensityUtil.dip2px(App.getInstance(),conf.width);
					params.height = DensityUtil.dip2px(App.getInstance(),conf.height);
					view.setLayoutParams(params);
				}
			}
		});
	}
	
	/**
	 * Reads the "price" entry of the ad's media extra info, returning 0 when the ad, the map or
	 * the key is missing. The value is cast to int, so it must be stored as an Integer.
	 */
	private int getFeedPrice(TTFeedAd ad){
		if(ad == null) {
			return 0;
		}
		Map<String, Object> extraInfo = ad.getMediaExtraInfo();
		if(extraInfo != null && extraInfo.containsKey("price")){
			return (int)extraInfo.get("price");
		}
		return 0;
	}
	
	/**
	 * Same price lookup as getFeedPrice, for express banner ads.
	 */
	private int getBannerPrice(TTNativeExpressAd ad){
		if(ad == null) {
			return 0;
		}
		Map<String, Object> extraInfo = ad.getMediaExtraInfo();
		if(extraInfo != null && extraInfo.containsKey("price")){
			return (int)extraInfo.get("price");
		}
		return 0;
	}
	
	private void showNextFeed(){
		// An empty queue triggers a fresh batch load instead. loadFeedAd2 calls back into this
		// method once ads arrive.
		if(feedAds.size()<=0){
			loadFeedAd2(context, conf, container);
			return;
		}
		TTFeedAd ad=feedAds.remove(0);
		container.removeAllViews();
		
		List<View> clickView = new ArrayList<>();
		String url=null;
		// Only the first image is used. url stays null when the ad has no images.
		if(ad.getImageList()!=null&&ad.getImageList().size()>0){
			url=ad.getImageList().get(0).getImageUrl();
		}
		// IMAGE_LEFT shows image, title, description and logo. Any other showtype shows only the
		// image and logo.
		if (conf.showtype == FeedADType.IMAGE_LEFT) {
			FeedImageLeftView view=new FeedImageLeftView(context);
			view.setFeedMessage(url,ad.getTitle(),ad.getDescription());
			view.setLogo(ad.getAdLogo());
			clickView.add(view);
			container.addView(view);
			// Closing empties the slot and replaces any pending message 1001 with one due in
			// conf.interval seconds, the same delay used after a normal show.
			view.setOnCloseClickListener(new AdDestroyable() {
				
				@Override
				public void destroy() {
					container.removeAllViews();
					handler.removeMessages(1001);
					handler.sendEmptyMessageDelayed(1001, conf.interval * 1000);
				}
			});
		} else {
			FeedImageView view=new FeedImageView(context);
			view.setFeedMessage(url,ad.getAdLogo());
			clickView.add(view);
			container.addView(view);
			view.setOnCloseClickListener(new AdDestroyable() {
				
				@Override
				public void destroy() {
					container.removeAllViews();
					handler.removeMessages(1001);
					handler.sendEmptyMessageDelayed(1001, conf.interval * 1000);
				}
			});
		}
		// The container is the ad's root view and the custom view is the only clickable view. No
		// creative views are registered.
		ad.registerViewForInteraction(container, clickView, null,
				new TTNativeAd.AdInteractionListener() {

					@Override
					public void onAdClicked(View view, TTNativeAd ad) {
							
					}

					@Override
					public void onAdCreativeClick(View view, TTNativeAd ad) {
							
					}

					@Override
					public void onAdShow(TTNativeAd ad) {
							
					}
				});
		
		// Removing before sending keeps at most one pending 1001. For example, conf.interval 30
		// gives a 30000 ms delay.
		handler.removeMessages(1001);
		handler.sendEmptyMessageDelayed(1001, conf.interval * 1000);
	}
	
	@Override
	public void loadBannerAd(final Context context, final TopADConf conf,
			final ViewGroup container) {
		// Fields are stored before the early return, so later showNextFeed or loadByType calls use
		// the latest context, container and config.
		this.context = context;
		this.container = container;
		this.conf = conf;
		// A banner is already loaded or shown, so no second request is made.
		if(bannerAd!=null){
			return;
		}
		if (handler != null) {
			// Cancels a pending retry so only this request's outcome schedules the next one.
			handler.removeMessages(1000);
		}
		
		// Any exception from SDK setup is swallowed, and in that case no retry message is posted.
		try{
			TTAdNative adNetwork=TTAdSdk.getAdManager().createAdNative(App.getInstance());
			adNetwork.loadBannerExpressAd(new AdSlot.Builder()
					.setCodeId("YOUR_TT_BANNER_CODE_ID")
					.setSupportDeepLink(true)
					.setAdCount(1)
					.setExpressViewAcceptedSize(conf.width, conf.height)
					.build(),
					new TTAdNative.NativeExpressAdListener() {


						@Override
						public void onError(int code, String message) {
							if (handler != null) {
								// For example, conf.retry 5 posts the retry message after 5000 ms.
								handler.sendEmptyMessageDelayed(1000, conf.retry * 1000);
							}
							Log.i("onAdLoaded banner error", code+" "+message);
						}

						@Override
						public void onNativeExpressAdLoad(
								List<TTNativeExpressAd> ads) {
							if(ads==null||ads.size()==0){
								if (handler != null) {
									handler.sendEmptyMessageDelayed(1000, conf.retry * 1000);
								}
								return;
							}
							// Only the first returned ad is kept and rendered.
							bannerAd=ads.get(0);
							renderBannerAd(bannerAd);
						}
					});
		} catch(Exception e) {
			
		}
		
	}

	//*********************广告加载部分 结束*******************//
	

	//*********************广告竞价部分*********************//
	
	@Override
	public void preloadAds(Context context,final AdLoadListener listener){
		// Bidding preload of one express banner at a fixed 320 by 50 size. Both failures and empty
		// results reach the listener as a status 3 candidate.
		try{
			TTAdNative adNetwork=TTAdSdk.getAdManager().createAdNative(App.getInstance());
			adNetwork.loadBannerExpressAd(new AdSlot.Builder()
			.setCodeId("YOUR_TT_BANNER_CODE_ID")
			.setSupportDeepLink(true)
			.setAdCount(1)
			.setExpressViewAcceptedSize(320, 50)
			.build(),
			new TTAdNative.NativeExpressAdListener() {
				
				
				@Override
				public void onError(int code, String message) {
					AdCandidate temp=new AdCandidate();
					temp.platform=ADPlt.TT;
					temp.status=3;
					if(listener!=null){
						listener.onAdFailed(temp);
					}
					Log.i("onAdLoaded banner error", code+" "+message);
				}
				
				@Override
				public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
					if(ads==null||ads.size()==0){
						AdCandidate temp=new AdCandidate();
						temp.platform=ADPlt.TT;
						temp.status=3;
						if(listener!=null){
							listener.onAdFailed(temp);
						}
						return;
					}
					if(ads.size()>0){
						TTNativeExpressAd ad=ads.get(0);
						AdCandidate temp=new AdCandidate();
						temp.platform=ADPlt.TT;
						temp.status=2;
						// The candidate carries the price from extra info, or 0 when none is
						// given, plus the ad itself for later win, loss or display.
						temp.price=getBannerPrice(ad);
						temp.ad=ad;
						if(listener!=null){
							listener.onAdLoaded(temp);
						}
					}else{
						AdCandidate temp=new AdCandidate();
						temp.platform=ADPlt.TT;
						temp.status=3;
						if(listener!=null){
							listener.onAdFailed(temp);
						}
					}
				}
			});

		}catch(Exception e){

		}
		
	}
	
	/**
	 * Loads a batch of feed ads into the queue, or shows from the queue when it is already full
	 * enough.
	 */
	@Override
	public void loadFeedAd2(final Context context, final TopADConf conf,
			final ViewGroup container){
		this.context = context;
		this.container = container;
		this.conf = conf;
		// For example, capacity 3 with 3 queued shows one and leaves 2. The next call then sees 2
		// < 3 and requests a new batch of 3.
		if(feedAds.size()>=conf.capacity){
			showNextFeed();
			return;
		}
		if (handler != null) {
			handler.removeMessages(1000);
		}
		TTAdNative adNetwork=TTAdSdk.getAdManager().createAdNative(App.getInstance());
		// Requests conf.capacity ads at once so several rotations can be served from one load.
		adNetwork.loadFeedAd(new AdSlot.Builder()
				.setCodeId("YOUR_TT_FEED_CODE_ID")
				.setExpressViewAcceptedSize(conf.width, conf.height)
				.setSupportDeepLink(true)
				.setAdCount(conf.capacity)
				.setExpressViewAcceptedSize(conf.width,conf.height)
				.build(), new TTAdNative.FeedAdListener() {

			@Override
			public void onError(int code, String message) {
				if (handler != null) {
					handler.sendEmptyMessageDelayed(1000, conf.retry * 1000);
				}
				Log.i("onAdLoaded Feed error", code+" "+message);
			}

			@Override
			public void onFeedAdLoad(List<TTFeedAd> ads) {
				if (ads == null||ads.isEmpty()) {
					if (handler != null) {
						handler.sendEmptyMessageDelayed(1000, conf.retry * 1000);
					}
					return;
				}
				// A successful batch cancels any pending retry before the ads are appended and the
				// next one is shown.
				if (handler != null) {
					handler.removeMessages(1000);
				}
				feedAds.addAll(ads);
				// Showing is skipped when there is no handler, and the ads stay queued.
				if (handler != null) {
					showNextFeed();
				}
			}
		});
	}
	
	/**
	 * Bidding load of a single feed ad, reported to the listener as status 2 with its price or
	 * status 3 on error or an empty result.
	 */
	@Override
	public void loadAds(final Context context,final AdLoadListener listener){
		TTAdNative adNetwork = TTAdSdk.getAdManager().createAdNative(App.getInstance());
		adNetwork.loadFeedAd(new AdSlot.Builder()
				.setCodeId("YOUR_TT_FEED_CODE_ID")
				.setSupportDeepLink(true)
				.setAdCount(1)
				.build(), new TTAdNative.FeedAdListener() {

					@Override
					public void onError(int code, String message) {
						Log.i("onAdLoaded Feed error", code+" "+message);
						AdCandidate temp=new AdCandidate();
						temp.platform=ADPlt.TT;
						temp.status=3;
						if(listener!=null){
							listener.onAdFailed(temp);
						}
					}

					@Override
					public void onFeedAdLoad(List<TTFeedAd> ads) {
						if (ads == null||ads.size()<=0) {
							AdCandidate temp=new AdCandidate();
							temp.platform=ADPlt.TT;
							temp.status=3;
							if(listener!=null){
								listener.onAdFailed(temp);
							}
							return;
						}
						TTFeedAd ad=ads.get(0);
						AdCandidate temp=new AdCandidate();
						temp.platform=ADPlt.TT;
						temp.status=2;
						temp.price=getFeedPrice(ad);
						temp.ad=ad;
						if(listener!=null){
							listener.onAdLoaded(temp);
						}
					}
				});
	}
	
	
	/**
	 * The ad is reported as lost with reason code "102" when success is true and "2" otherwise,
	 * then destroyed in both cases. The express branch catches any Throwable, but the feed branch
	 * lets exceptions propagate.
	 */
	@Override
	public void notifyBidResult(final AdCandidate ad,final boolean success,final int secondMaxPrice){
		if(ad.ad==null){
			return;
		}
		if(ad.ad instanceof  TTNativeExpressAd){
			final TTNativeExpressAd ad2=(TTNativeExpressAd)ad.ad;
			try {
				ad2.loss(null, success ? "102" : "2", null);
				ad2.destroy();
			}catch(Throwable tr){
			}
		}else  if(ad.ad instanceof  TTFeedAd ){
			final TTFeedAd ad2=(TTFeedAd)ad.ad;
			ad2.loss(null, success ? "102" : "2",null);
			ad2.destroy();
		}
	}
	//*******************胜者展示*************************//
	TTNativeExpressAd shownExpressAd = null;
	TTFeedAd shownFeedAd = null;

	@Override
	public void release() {
		super.release();
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		feedAds.clear();
		if (shownExpressAd != null) {
			shownExpressAd.destroy();
			shownExpressAd = null;
		}
		if (shownFeedAd != null) {
			shownFeedAd.destroy();
			shownFeedAd = null;
		}
	}

	@Override
	public void stop() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (bannerAd != null) {
			bannerAd.destroy();
			bannerAd = null;
		}
		if (shownExpressAd != null) {
			shownExpressAd.destroy();
			shownExpressAd = null;
		}
		if (shownFeedAd != null) {
			shownFeedAd.destroy();
			shownFeedAd = null;
		}
	}

	/**
	 * Renders a bidding winner filling the container (-1 is MATCH_PARENT). Dislike destroys the
	 * winner and notifies closeListener instead of scheduling a reload.
	 */
	private void showBannerAd(Context context,TTNativeExpressAd ad,ViewGroup conatiner){
		ad.setCanInterruptVideoPlay(true);
		ad.setSlideIntervalTime(60000);
		ad.render();
		ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onShow() {

			}

			@Override
			public void onSelected(int position, String value, boolean enforce) {
				conatiner.removeAllViews();
				if (shownExpressAd != null) {
					shownExpressAd.destroy();
					shownExpressAd = null;
				}
				if (closeListener != null) {
					closeListener.onAdClose();
				}
			}

			@Override
			public void onCancel() {
			}
		});
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
			}

			@Override
			public void onAdShow(View view, int type) {
			}

			@Override
			public void onRenderFail(View view, String msg, int code) {
			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				conatiner.removeAllViews();
				conatiner.addView(view,new FrameLayout.LayoutParams(-1, -1));
			}
		});
	}
	
	/**
	 * Displays a bidding feed winner, always in the image-left layout whatever conf.showtype is.
	 * Closing notifies closeListener rather than rescheduling.
	 */
	private void showFeedAd(Context context,TTFeedAd ad,final ViewGroup container){
		container.removeAllViews();
		List<View> clickView = new ArrayList<>();
		String url=null;
		if(ad.getImageList()!=null&&ad.getImageList().size()>0){
			url=ad.getImageList().get(0).getImageUrl();
		}
		FeedImageLeftView view=new FeedImageLeftView(context);
		view.setFeedMessage(url,ad.getTitle(),ad.getDescription());
		view.setLogo(ad.getAdLogo());
		clickView.add(view);
		container.addView(view);
		view.setOnCloseClickListener(new AdDestroyable() {
			
			@Override
			public void destroy() {
				container.removeAllViews();
				if (closeListener != null) {
					closeListener.onAdClose();
				}
			}
		});
		ad.registerViewForInteraction(container, clickView, null,
				new TTNativeAd.AdInteractionListener() {

					@Override
					public void onAdClicked(View view, TTNativeAd ad) {
							
					}

					@Override
					public void onAdCreativeClick(View view, TTNativeAd ad) {
							
					}

					@Override
					public void onAdShow(TTNativeAd ad) {
							
					}
				});
	}
	
	@Override
	public void showWinningAd(Context context,final AdCandidate ad,final ViewGroup conatiner) {
		if(ad.ad==null){
			return;
		}
		if(ad.ad instanceof TTNativeExpressAd){
			shownExpressAd=(TTNativeExpressAd)ad.ad;
			showBannerAd(context,shownExpressAd,conatiner);
			Log.i("onAdLoaded", "show tt banner");
		}else if(ad.ad instanceof  TTFeedAd){
			shownFeedAd=(TTFeedAd)ad.ad;
			showFeedAd(context, shownFeedAd, conatiner);
			Log.i("onAdLoaded", "show tt native");
		}
	}

	@Override
	public void prepareWinner(AdCandidate ad, int price,int minPrice) {
		if(ad.ad==null){
			return;
		}
		if(ad.ad instanceof  TTNativeExpressAd){
			TTNativeExpressAd ad2=(TTNativeExpressAd)ad.ad;
			ad2.win((double)price);
			ad2.setPrice((double)price);
		}else if(ad.ad instanceof  TTFeedAd ){
			TTFeedAd ad2=(TTFeedAd)ad.ad;
			ad2.win((double)price);
			ad2.setPrice((double)price);
		}
	}

	@Override
	public void loadByType() {
		if (conf.type == BannerType.FEED) {
			loadFeedAd2(context, conf, container);
		} else {
			loadBannerAd(context, conf, container);
		}
	}

	//*******************胜者展示 结束*************************//
	
	@Override
	public void refresh() {
		// Shows the next queued feed ad, or loads a new batch when the queue is empty, using the
		// stored context and config.
		showNextFeed();
	}
}
