/*
 * Shows an article in a web view and, when the article carries a video, picks what to show over
 * the player: a cover with live time, price and a buy button, a login prompt, or the player
 * itself. The choice depends on the live window, the free flag, login state and the purchase flag.
 * onCreate reads the intent extras, derives an article id from the URL and builds the title bar,
 * content views and an optional bottom tab bar. It then calls loadArticle, which fetches the
 * detail, loads the page, runs refreshVideoState and then loadShareInfo. Buying goes from
 * createVideoOrder to showPaymentView to the pay callback, which calls loadArticle again so the
 * new purchase flag selects the playback branch.
 */
package com.allerel.gui.activity;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.UserSession;
import com.base.common.ImageLoader;
import com.base.common.gui.activity.BaseActivity;
import com.base.framework.gui.widget.BarView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.framework.gui.widget.TitleView;
import com.base.common.gui.widget.WebView;
import com.base.common.tools.TimeUtils;
import com.base.framework.db.DbManager;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.callback.NetCallBack;
import com.allerel.gui.widget.PayViewForVideo;
import com.allerel.gui.widget.ShareView;
import com.allerel.listenerImpl.BottomTabListener;
import com.allerel.manager.ArticleManager;
import com.allerel.manager.DataLoaderManager;
import com.allerel.manager.PaymentHelper;
import com.allerel.manager.UserManager;
import com.allerel.manager.WalletManager;
import com.allerel.obj.ArticleDetail;
import com.allerel.obj.ArticleShareItem;
import com.allerel.obj.VideoOrderResult;
import com.allerel.obj.VideoURLResult;
import com.allerel.obj.Wallet;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.ui.d;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class ArticleActivity extends BaseActivity implements AddressDataSource {
	
	WebView webView;
	protected DbManager dbManager;
	/**
	 * Null unless articleUrl matches one of the two forms parseArticleId accepts; a null id makes
	 * loadArticle just load the URL and leaves the screen without a bottom tab bar.
	 */
	String articleId;
	String articleUrl;
	private ArticleManager articleManager;

	/**
	 * Replaced by each successful detail load. refreshVideoState, requestVideoUrl and
	 * showPaymentView dereference it, so they can only run after loadArticle has succeeded.
	 */
	ArticleDetail articleDetail;
	
	View loadingView;
	
	private WalletManager walletManager;

	/**
	 * Set by requestVideoUrl just before showVideoPlayer is called; setupVideoSources reads its
	 * three URLs.
	 */
	VideoURLResult videoUrlResult;

    /**
     * Keeps the buy button from sending a second order while one request is pending; cleared on
     * both success and failure of createVideoOrder.
     */
    boolean orderInProgress = false;

    View titleBarView;
	private LinearLayout contentLayout;

	private TitleView titleBar;

	/**
	 * Kept so gotoArticle can add flags to the same bundle and hand it to the login flow.
	 */
	private Bundle extras;

	BarView bottomTabBar;
	BottomTabListener bottomTabListener;

	private boolean selfCollect = false;
	private boolean hasVideo = false;
	/**
	 * When true, showVideoPlayer starts playback at once instead of waiting for a tap on the play
	 * button.
	 */
	private boolean autoPlay = false;
	private RefreshLoadLayout refreshLayout;
	VideoRootFrame videoPlayer;
	FrameLayout coverLayout;

	private TextView liveTimeText;
	private TextView livePriceText;
	private TextView buyText;
    private TextView liveStateText;
	private RelativeLayout coverPanel;
	private ImageView playButton;
	private ImageView videoCoverImage;
	ShareView shareView;
	PayViewForVideo payView;
	/**
	 * Created the first time a paid, unbought video is found already live; reused by later
	 * refreshes and cancelled in onDestroy.
	 */
	private TimeRecorder liveTimeRecorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if(articleManager == null){
            articleManager = new ArticleManager();
        }
		// The bundle is read without a null check, so the activity must be started with extras.
		extras = getIntent().getExtras();
		articleUrl = extras.getString("liveactivity_articleUrl");
		selfCollect = extras.getBoolean("liveactivity_isselfcollect", false);
		hasVideo = extras.getBoolean("liveactivity_hasvideo", false);
		autoPlay = extras.getBoolean("liveactivity_autoplay", false);
		// Must run before the views are built, because whether an id exists decides if a bottom
		// tab bar is created.
		parseArticleId();
		titleBar = new TitleViewBuilder(this).getTitleView();
		titleBar.setLeftLeftImage(com.allerel.R.mipmap.icon_arrow_left);
		titleBar.setLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArticleActivity.this.onBackPressed();
			}
		});
		titleBarView = titleBar;

		contentLayout = (LinearLayout) getLayoutInflater().inflate(com.allerel.R.layout.activity_live, null);
		shareView = (ShareView) contentLayout.findViewById(com.allerel.R.id.share_view);

		payView = (PayViewForVideo) contentLayout.findViewById(com.allerel.R.id.pay_view);
		// Only a finished payment reloads the article. The reload refreshes the purchase flag so
		// refreshVideoState moves into the bought branch. Insufficient balance and failure only
		// hide the loading overlay.
		payView.setPayCallback(new PayViewForVideo.PayCallback() {
			@Override
			public void onPayStart() {
				showLoading();
			}

			@Override
			public void onPayInsufficientBalance() {
				hideLoading();
			}

			@Override
			public void onPayFinished(List<String> orderSns) {
				hideLoading();
				loadArticle();
			}

			@Override
			public void onPayFailure(String remark) {
				hideLoading();
			}
		});

		webView = (WebView) contentLayout.findViewById(com.allerel.R.id.webview);
		// The listener only logs each URL and does nothing when a page finishes loading.
		webView.setOnLoadUrlListener(new WebView.OnLoadUrlListener() {
			@Override
			public boolean onLoadUrl(String url) {
				Log.v("TAG", "url = " + url);
				return false;
			}

			@Override
			public void onLoadComplete(android.webkit.WebView view, String url) {
			}
		});
		videoPlayer = (VideoRootFrame) contentLayout.findViewById(com.allerel.R.id.player);
		coverLayout = (FrameLayout) contentLayout.findViewById(com.allerel.R.id.fl_cover);
		coverPanel =(RelativeLayout) contentLayout.findViewById(com.allerel.R.id.rl_cover);
		playButton = (ImageView) contentLayout.findViewById(com.allerel.R.id.play);
		videoCoverImage = (ImageView) contentLayout.findViewById(com.allerel.R.id.video_cover);
		liveStateText = (TextView) contentLayout.findViewById(com.allerel.R.id.tv_livestate);
		liveTimeText = (TextView) contentLayout.findViewById(com.allerel.R.id.tv_livetime);
		livePriceText = (TextView) contentLayout.findViewById(com.allerel.R.id.tv_liveprice);
		buyText = (TextView) contentLayout.findViewById(com.allerel.R.id.tv_buy);
		// With an id, a bottom tab bar is inflated whose listener gets the web view, share view
		// and id. Without one, the refresh layout has no bottom bar, and every later use of
		// bottomTabBar or bottomTabListener is null-checked.
		if (articleId != null) {
			bottomTabBar = (BarView) getLayoutInflater().inflate(com.allerel.R.layout.article_bottom_tab_bar_view, null);
			bottomTabListener = new BottomTabListener(this, webView, shareView, articleId);
			bottomTabBar.setOnClickListener(bottomTabListener);
			refreshLayout = new RefreshLoadLayout(this, titleBarView, contentLayout, bottomTabBar, null, null);
		} else {
			refreshLayout = new RefreshLoadLayout(this, titleBarView, contentLayout, null, null, null);
		}
		setContentView(refreshLayout);
		titleBar.setTitle(getResources().getString(com.allerel.R.string.article_detail_title));
		// A self-collect launch loads liveUrlPrefix plus the current user id and skips
		// loadArticle, so no article detail or video state is loaded.
		if (selfCollect) {
			titleBar.setTitle(com.allerel.R.string.my_collect);
			UserManager.getInstance().refreshUser();
			Log.v("TAG", liveUrlPrefix + UserSession.getInstance().getUserId());
			webView.loadUrl(liveUrlPrefix + UserSession.getInstance().getUserId());
		} else {
			loadArticle();
		}

	}
	/**
	 * Takes the last path segment as the id. For example, "x/a/123?video=1" gives "123", the text
	 * between the last "/" and the suffix, and "x/articleios/456" gives "456". The "?video=1" test
	 * runs first. Any other URL, or a null one, leaves the id null.
	 */
	private void parseArticleId() {
		if (articleUrl == null) {
			articleId = null;
		} else {
			if (articleUrl.endsWith("?video=1")) {
				articleId = articleUrl.substring(articleUrl.lastIndexOf("/") + 1, articleUrl.lastIndexOf("?video=1"));
			} else if (articleUrl.contains("articleios")) {
				articleId = articleUrl.substring(articleUrl.lastIndexOf("/") + 1);
			} else {
				articleId = null;
			}
		}
	}

	/**
	 * Only the first result is used, and it triggers showVideoPlayer. An empty result or a failure
	 * leaves the cover unchanged.
	 */
	private void requestVideoUrl() {
		PaymentHelper.getInstance().getVideoUrl(this, articleDetail.getVideo().getVideoId(), new NetCallBack() {
			@Override
			@SuppressWarnings("unchecked")
			protected void onSuccess(ObjectContainer object) {
				Log.v("TAG", "object = " + object.toString());
				List values = object.getValues();
				if(values.size() > 0){
					videoUrlResult = (VideoURLResult) values.get(0);
					showVideoPlayer();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}

			@Override
			protected Class getClassT() {
				return VideoURLResult.class;
			}
		});
	}
	/**
	 * The ended check comes first, so once now reaches liveEnd the ended message shows whatever
	 * the free, login or purchase state. After that, free 0 and free 1 are handled, and any other
	 * free value changes nothing. Example: liveStart 1000, liveEnd 2000, now 1500, free 1, logged
	 * in, not bought: the cover shows time and price, and the countdown starts with 500 ms left.
	 */
	final void refreshVideoState(){
		if(articleDetail.getVideo() != null){
			long nowTime = System.currentTimeMillis();
			if (nowTime >= articleDetail.getVideo().getLiveEnd()) {
				// 直播结束
				coverLayout.setVisibility(View.VISIBLE);
				liveStateText.setVisibility(View.GONE);
                livePriceText.setVisibility(View.GONE);
				liveTimeText.setVisibility(View.VISIBLE);
				liveTimeText.setText(com.allerel.R.string.live_end);
				buyText.setEnabled(false);
				buyText.setText(com.allerel.R.string.live_end_btn);
			} else if (articleDetail.getVideo().getFree() == 0) {
				//免费观看
                if (UserManager.getInstance().isLogin()) {
                    // A logged-in viewer of a free video sees a waiting cover before the start;
                    // from the start until the end, stream URLs are fetched and the player is
                    // shown.
                    if (nowTime < articleDetail.getVideo().getLiveStart()) {
                        coverLayout.setVisibility(View.VISIBLE);
                        liveStateText.setText(com.allerel.R.string.wait_live);
						livePriceText.setVisibility(View.VISIBLE);
                        liveTimeText.setVisibility(View.VISIBLE);
                        liveTimeText.setText(getString(R.string.live_time,
                                TimeUtils.formatDateTime(articleDetail.getVideo().getLiveStart()),
                                TimeUtils.formatTime(articleDetail.getVideo().getLiveEnd())));
						livePriceText.setText(getString(R.string.live_price_free));
						buyText.setVisibility(View.GONE);

                    } else {
                        requestVideoUrl();
                    }
                }else{
                    // Logged-out viewers get only a play button, which leaves this screen for
                    // login with autoplay set.
                    coverLayout.setVisibility(View.VISIBLE);
                    coverPanel.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoArticle(true);
                        }
                    });
                }
				
			} else if (articleDetail.getVideo().getFree() == 1) {
				if (UserManager.getInstance().isLogin()) {
					if (articleDetail.getVideo().getWhetherBuy() == 0) {
						//未购买
						coverLayout.setVisibility(View.VISIBLE);
						liveStateText.setVisibility(View.VISIBLE);
						liveTimeText.setVisibility(View.VISIBLE);
						livePriceText.setVisibility(View.VISIBLE);
						buyText.setVisibility(View.VISIBLE);
						liveTimeText.setText(getString(R.string.live_time, TimeUtils.formatDateTime(articleDetail.getVideo().getLiveStart()),
								TimeUtils.formatTime(articleDetail.getVideo().getLiveEnd())));
						livePriceText.setText(getString(R.string.live_price, articleDetail.getVideo().getPrice()));
						// A new listener is attached on every refresh; the flag below keeps
						// repeated taps from creating parallel orders.
						buyText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(!orderInProgress){
                                    orderInProgress = true;
									PaymentHelper.getInstance().createVideoOrder(ArticleActivity.this, articleDetail.getVideo().getVideoId(), new NetCallBack() {
										@Override
										@SuppressWarnings("unchecked")
										protected void onSuccess(ObjectContainer objectContainer) {
											Log.v("TAG", "objectContainer = " + objectContainer);
                                            // Cleared before the result is checked, so an empty
                                            // response still re-enables the button.
                                            orderInProgress = false;
											List values = objectContainer.getValues();
											if(values.size() > 0){
												VideoOrderResult result = (VideoOrderResult) values.get(0);
												showPaymentView(result);
											}
										}

										@Override
										public void onFailure(HttpException error, String s) {
											super.onFailure(error, s);
                                            orderInProgress = false;
										}

										@Override
										protected Class getClassT() {
											return VideoOrderResult.class;
										}
									});
								  }
							}
						});
						// Before the start, only the waiting label is shown. Once live, the label
						// shows the remaining time and is kept current by the countdown.
						if (nowTime < articleDetail.getVideo().getLiveStart()) {
							liveStateText.setText(com.allerel.R.string.wait_live);
						} else {
							liveStateText.setText(getString(R.string.live_processing,
									TimeUtils.formatDuration(articleDetail.getVideo().getLiveEnd() - nowTime)));
							// One countdown object is reused by every call that reaches this
							// branch. When it runs out, the article reloads, and the ended branch
							// above then applies.
							if (liveTimeRecorder == null) {
								liveTimeRecorder = new TimeRecorder(liveStateText);
							}
							liveTimeRecorder.startTimer(articleDetail.getVideo().getLiveEnd());
						}
					} else {
						//已购买
						if (nowTime < articleDetail.getVideo().getLiveStart()) {
							// Bought but not yet live: the full cover stays, with the buy button
							// disabled and relabelled as bought.
							coverLayout.setVisibility(View.VISIBLE);
							liveStateText.setVisibility(View.VISIBLE);
							liveTimeText.setVisibility(View.VISIBLE);
							livePriceText.setVisibility(View.VISIBLE);
							buyText.setEnabled(false);
							buyText.setVisibility(View.VISIBLE);
							liveStateText.setText(com.allerel.R.string.wait_live);
							liveTimeText.setText(getString(R.string.live_time, TimeUtils.formatDateTime(articleDetail.getVideo().getLiveStart()),
									TimeUtils.formatTime(articleDetail.getVideo().getLiveEnd())));
							livePriceText.setText(getString(R.string.live_price, articleDetail.getVideo().getPrice()));
							buyText.setText(com.allerel.R.string.has_buy);
						} else {
							//视频播放
							requestVideoUrl();
						}
					}
				} else {
					coverLayout.setVisibility(View.VISIBLE);
					coverPanel.setVisibility(View.GONE);
					playButton.setVisibility(View.VISIBLE);
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoArticle(true);
                        }
                    });
				}
			}
		}
	}
	/**
	 * Wraps a single CountDownTimer that rewrites the given text view with the remaining live time
	 * every 500 ms and reloads the article when it runs out.
	 */
	class TimeRecorder {
		TextView mTextView;
		private CountDownTimer countDownTimer;

		public TimeRecorder(TextView v) {
			mTextView = v;
		}

		/**
		 * Reached from onFinish. The reload re-runs refreshVideoState, which is now past liveEnd
		 * and shows the ended state.
		 */
		public void cancelTimer() {
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
	        loadArticle();
		}

		public void startTimer(final long time) {
			// only stop a running countdown here; reloading the article is left to onFinish
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// The duration is the end time minus now. For example, an end 90000 ms away gives a 90
			// s countdown with ticks every 500 ms. An end already passed starts no timer and
			// triggers no reload.
			if ((time - System.currentTimeMillis() - 0) > 0) {
				countDownTimer = new CountDownTimer(time - System.currentTimeMillis() - 0, 500) {
					@Override
					public void onTick(long millisUntilFinished) {
						mTextView.setText(getString(R.string.live_processing, TimeUtils.formatDuration(millisUntilFinished)));
					}

					@Override
					public void onFinish() {
						cancelTimer();
					}
				};
				countDownTimer.start();
			}
		}

	}

	/**
	 * Finishes this screen first, then passes the original extras, marked with the go-to-article
	 * flag and optionally autoplay, to the login flow.
	 */
	private void gotoArticle(boolean autoplay) {
		finish();
		if(autoplay){
			extras.putBoolean("liveactivity_autoplay", true);
		}
		extras.putBoolean("liveactivity_gotoarticle", true);
		UserManager.getInstance().gotoLogin(FragmentManager.getInstance(), extras);
	}

	/**
	 * Requires videoUrlResult to be set. The cover panel is always hidden; either playback starts
	 * now, or the cover keeps a play button that does the same on tap.
	 */
	final void showVideoPlayer(){
			coverPanel.setVisibility(View.GONE);
			if (autoPlay) {
				videoPlayer.setVisibility(View.VISIBLE);
				coverLayout.setVisibility(View.GONE);
				setupVideoSources();
			} else {
				coverLayout.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);
				playButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						videoPlayer.setVisibility(View.VISIBLE);
						coverLayout.setVisibility(View.GONE);
						setupVideoSources();
					}
				});
			}
	}
	/**
	 * Builds three HLS entries from getVideoUrlSd, getVideoUrl and getVideoUrlHd, in that order,
	 * each with its own label, and hands the list to the player.
	 */
	final void setupVideoSources(){
		 List<VideoInfo> playInfos = new ArrayList<VideoInfo>();
		VideoInfo sd = new VideoInfo();
		sd.c = "标清";
		sd.b = VideoInfo.VideoType.HLS;
		sd.a = videoUrlResult.getVideoUrlSd();
		playInfos.add(sd);
		VideoInfo sh = new VideoInfo();
		sh.c = "超清";
		sh.b = VideoInfo.VideoType.HLS;
		sh.a = videoUrlResult.getVideoUrl();
		playInfos.add(sh);
		VideoInfo hd = new VideoInfo();
		hd.c = "高清";
		hd.b = VideoInfo.VideoType.HLS;
		hd.a = videoUrlResult.getVideoUrlHd();
		playInfos.add(hd);
		videoPlayer.b(playInfos);
		// Switches between two layouts depending on videoPlayer.b(). When it returns true, the
		// title bar and any bottom bar come back, the player drops to banner_height and portrait
		// is requested. Otherwise both bars hide, the player fills its parent and landscape is
		// requested.
		videoPlayer.setToggleFullScreenHandler(new d() {
			@Override
			public void OnChange() {

				if (videoPlayer.b()) { // 满屏了，退出满屏
					titleBarView.setVisibility(View.VISIBLE);
					if (bottomTabBar != null) {
						bottomTabBar.setVisibility(View.VISIBLE);

					}
					videoPlayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(com.allerel.R.dimen.banner_height)));
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					// 非满屏 变成满屏
					titleBarView.setVisibility(View.GONE);
					if (bottomTabBar != null) {
						bottomTabBar.setVisibility(View.GONE);
					}
					videoPlayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

			}
		});
	}
	/**
	 * Without an id this only loads the URL. With one, it fetches the detail. On a non-empty
	 * result it sets the collect tab's selected state from whetherCollect (1 means selected),
	 * loads the page, marks the article loaded on the tab listener and refreshes the video state.
	 * loadShareInfo runs after every successful response, even an empty one.
	 */
	final void loadArticle() {
		if(articleId == null){
			webView.loadUrl(articleUrl);
		}else{
			articleManager.getArticleDetail(this, articleId, new NetCallBack() {
			
				@Override
				@SuppressWarnings("unchecked")
				protected void onSuccess(ObjectContainer object) {
					List values = object.getValues();
					if (!values.isEmpty()) {
						articleDetail = (ArticleDetail) values.get(0);
						if (articleDetail != null) {
							if (bottomTabBar != null) {
								if(articleDetail.getWhetherCollect() == 1){
									bottomTabBar.findViewById(com.allerel.R.id.article_tab_bar_collect).setSelected(true);
								} else {
									bottomTabBar.findViewById(com.allerel.R.id.article_tab_bar_collect).setSelected(false);
								}
							}
							webView.loadUrl(articleUrl);
							if (bottomTabListener != null) {
								bottomTabListener.setArticleLoaded(true);
							}
							refreshVideoState();
						}
					}
					loadShareInfo();
				}
	
				protected void onSessionFail(String error){
					super.onSessionFail(error);
				}
				
				@Override
				protected Class getClassT() {
					return ArticleDetail.class;
				}
			});
		}
	}

	/**
	 * Builds the share link as shareUrlPrefix plus the id plus "?share=1", using the title and
	 * remark from the first result.
	 */
	final void loadShareInfo(){
		articleManager.getArticleShare(this, articleId, new NetCallBack() {
			@Override
			@SuppressWarnings("unchecked")
			protected void onSuccess(ObjectContainer object) {
				List values = object.getValues();
				if (!values.isEmpty()) {
					ArticleShareItem shareItem = (ArticleShareItem) values.get(0);
					shareView.setShareUrl(shareUrlPrefix + articleId + "?share=1",
							shareItem.getTitle(), shareItem.getRemark());
					// The picture is loaded into a new ImageView that is never added to the
					// layout. Success and failure both set the share-image flag, so a missing
					// picture still marks sharing as ready.
					ImageLoader.getInstance().display(new ImageView(ArticleActivity.this), ArticleActivity.this, shareItem.getPic(), new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
							if (bottomTabListener != null) {
								bottomTabListener.setShareImageLoaded(true);
							}
						}
						@Override
						public void onLoadFailed(ImageView imageView, String url, Drawable drawable) {
							if (bottomTabListener != null) {
								bottomTabListener.setShareImageLoaded(true);
							}
						}
					});

				}
			}

			protected void onSessionFail(String error){
				super.onSessionFail(error);
			}

			@Override
			protected Class getClassT() {
				return ArticleShareItem.class;
			}
		});
	}

	/**
	 * Created on first use by hideLoading and bound to the main looper.
	 */
	private Handler uiHandler;
	/**
	 * Inflates the loading overlay once and adds it over the refresh layout; later calls only make
	 * it visible again.
	 */
	protected void showLoading() {
		if(loadingView == null){
			loadingView = getLayoutInflater().inflate(com.allerel.R.layout.layout_loading,null);
			refreshLayout.addView(loadingView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts to the main looper so it can be called from network or loader callbacks. Calling it
	 * before showLoading has ever run does nothing.
	 */
	protected void hideLoading() {
		if(uiHandler == null){
			uiHandler = new Handler(Looper.getMainLooper());
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(loadingView != null){
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Gets the DbManager and WalletManager on first use and initialises the wallet manager once.
	 * It then loads the wallet and, if the cursor yields a Wallet, binds the video price, the
	 * single order number and the balance to payView and shows it. The overlay is hidden on load
	 * failure and after loadFinished, whether or not a wallet was found.
	 */
	private void showPaymentView(final VideoOrderResult result){
		if(dbManager == null){
			dbManager = DbManager.getInstance();
		}
		if(walletManager == null){
			walletManager = WalletManager.getInstance();
			walletManager.init(this, dbManager);
		}
		walletManager.loadWallet(this, new DataLoaderManager.LoaderManagerCallback() {
			@Override
			public void onSuccess(ObjectContainer container) {

			}

			@Override
			public void loadFailure(HttpException cause, String code, String msg) {
				hideLoading();
			}

			@Override
			public Filterable loadFinished(Loader<Cursor> loader, Cursor cursor) {
				cursor.moveToFirst();
				Wallet wallet = dbManager.getEntity(cursor, Wallet.class);
				if (wallet != null) {
					List<String> list = new ArrayList<String>();
					list.add(String.valueOf(result.getOrderSn()));
					payView.bindPayData(ArticleActivity.this, articleDetail.getVideo().getPrice(),
							list, wallet.getAccountBalance());
					payView.setVisibility(View.VISIBLE);
				}
				hideLoading();
				return null;
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Resets the pay view every time the activity leaves the foreground.
		payView.reset();
	}

	@Override
	protected void onDestroy() {
		// Stops any running countdown, so its onFinish cannot reload the article after the
		// activity is destroyed.
		if (liveTimeRecorder != null && liveTimeRecorder.countDownTimer != null) {
			liveTimeRecorder.countDownTimer.cancel();
		}
		super.onDestroy();
	}
}
