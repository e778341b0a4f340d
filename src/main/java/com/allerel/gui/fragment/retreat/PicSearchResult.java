/*
 * Shows the goods that match a photo as a two-column grid of returnable items and lets the user
 * put them into the returns cart. The photo's local path comes from the fragment arguments;
 * building the view sets up previews and buttons and starts an upload, and the first uploaded URL
 * is then sent to the image search endpoint, 20 items per page. The refresh layout drives paging
 * through onLoading and onRefreshing, the Adapter keeps the loaded items, and the header and empty
 * view show the title and message of the latest result. Adding an item and clearing the cart use
 * their own GET requests, which update the header's cart text.
 */
package com.allerel.gui.fragment.retreat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.gui.widget.dialog.ImageSelectorDialog;
import com.base.common.help.TextViewHelper;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.FileUpload;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshGridView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.order.OrderTableHelper;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PicSearchResult extends BaseFragment implements
		RefreshLoadLayout.OnRefreshLoadListener {
	private AbsPullToRefreshGridView gridView;
	private View headerView;
	/**
	 * Local path of the photo; read from the arguments in onAttach and replaced when a new photo
	 * is picked.
	 */
	private String imagePath;
	private View noResultView;// 无结果的view

	private Adapter adapter;
	/**
	 * Created on the first tap of the retake button and reused after that.
	 */
	private ImageSelectorDialog imageSelector;
	/**
	 * Stays null until an upload succeeds, and is reset at the start of each upload so that no
	 * search runs with a stale URL.
	 */
	private String uploadedImageUrl;

	private class Adapter extends BaseAdapter implements OrderTableHelper.DataChange {
		private ArrayList<RetreatGoodsList.RetreatGoodsItem> data = new ArrayList<RetreatGoodsList.RetreatGoodsItem>();
		int imgHeight;
		int padding;

		public Adapter() {
			// Derives the item image height from the screen width minus 15dp, times 0.7. For
			// example, a 1080px screen at density 3 gives (1080 - 45) * 0.7 = 724px.
			imgHeight = (int) ((DensityUtils
					.getScreenWidth(getHostActivity()) - DensityUtils
					.dip2px(15.0F)) * 0.7);// 高宽比
			padding = DensityUtils.dip2px(5.0F);
		}

		@Override
		public void addAll(ArrayList list) {
			data.addAll(list);
			notifyDataSetChanged();
			// Removing the header before adding it keeps at most one copy across page loads. It is
			// added back only when items exist, so an empty result shows only the empty view.
			gridView.removeHeaderView(headerView);
			if (getCount() != 0) {
				gridView.addHeaderView(headerView, null, false);
			}
		}

		@Override
		public void clear() {
			data.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public RetreatGoodsList.RetreatGoodsItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is given; the holder and image
			// height are set once per inflated row.
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(R.layout.item_rep, null);
				HolderDefault hd = new HolderDefault(convertView);
				convertView.setTag(hd);
				hd.img1.getLayoutParams().height = imgHeight;
				convertView.requestLayout();
				hd.tv2.setText("加入退货车");
			}

			HolderDefault tag = (HolderDefault) convertView.getTag();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tag.par1.getLayoutParams();
			lp.rightMargin = 0;
			lp.leftMargin = 0;
			// Gives the two columns a 5dp outer margin: even positions (left column) get a left
			// margin, odd positions get a right margin.
			if (position % 2 == 0) {
				lp.leftMargin = padding;
			} else {
				lp.rightMargin = padding;
			}
			final RetreatGoodsList.RetreatGoodsItem item = getItem(position);
			tag.tvMain.setText(item.getItemName());
			tag.tv1.setText(item.getSkuPriceView());
			((UrlImageView) tag.img1).setUrl(item.getPicUrl());
			TextViewHelper.setTextOrGone(tag.tv5, item.getSkuName());
			TextViewHelper.setTextOrGone(tag.tv6, item.getWarehouseName());
			CartInfo.Labs.setLabelView(tag.tv2, item.getButton(), 3);
			CartInfo.Labs.setLabelView(tag.tv4, item.getPicTip(), 0);
			tag.tv2.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// Only a type 1 button adds the item. After a successful add, the type is set
					// to 0, so later taps do nothing.
					if (item.getButton().getType() == 1) {
						addToRetreatCart(item);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Puts the photo preview into both the empty view and the header, wires the back, cart and
	 * retake buttons, and then starts the upload. Runs when the view is created and again after a
	 * new photo is picked.
	 */
	private void dismissLoadingDialog() {
		((UrlImageView) noResultView.findViewById(R.id.pic))
				.setResizedImage(imagePath, DensityUtils.dip2px(90.0F),
						DensityUtils.dip2px(90.0F));

		noResultView.findViewById(R.id.back1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						FragmentManager.getInstance().popTopFragment();
					}
				});
		headerView.findViewById(R.id.toRetreatCart).setOnClickListener(
				new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						startFragment(RetreatCart.class, null);
					}
				});
		noResultView.findViewById(R.id.takePic).setOnClickListener(
				new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						if (imageSelector == null) {
							imageSelector = new ImageSelectorDialog(hostContext);
						}

						if (!imageSelector.isShowing()) {
							imageSelector.show();
						}
					}
				});
		((UrlImageView) headerView.findViewById(R.id.pic))
				.setResizedImage(imagePath, DensityUtils.dip2px(90.0F),
						DensityUtils.dip2px(90.0F));
		openNetSettings();
	}

	/**
	 * 清空退货车
	 */
	private void clearRetreatCart() {
		// Empties the whole returns cart on the server; on success it also blanks the cart text in
		// the header.
		showLoading();
		NetUtils.newGetter(getHostActivity()).send(
				ApiUrls.returnsCartDeleteAllUrl,
				new FragmentNetRequestCallback() {
					@Override
					protected void onSucceeded(ObjectContainer container) {
						ToastUtils.showToast("清空成功");
						((TextView) headerView.findViewById(R.id.pck)).setText("");
					}

					@Override
					protected void onFailed(HttpException httpException,
							String errtype, String errmsg) {

					}
				});
	}

	/**
	 * 添加到退货车
	 */
	private void addToRetreatCart(final RetreatGoodsList.RetreatGoodsItem item) {
		// Sends the item's order SKU id to the returns cart. A reply with a prompt shows a dialog
		// that offers to clear the cart, and the item is left unchanged; otherwise the item is
		// marked as added in place.
		showLoading();
		NetUtils.newGetter(getHostActivity())
				.addQueryStringParameter("orderSkuId", item.getOrderSkuId())
				.send(ApiUrls.returnsCartAddUrl,
						new FragmentNetRequestCallback() {
							@Override
							protected Class getClassT() {
								return BaseNetResult.class;
							}

							@Override
							protected void onSucceeded(ObjectContainer container) {
								// 有可能会是标准提示
								if (!container.getValues().isEmpty()) {
									BaseNetResult result = (BaseNetResult) container
											.getValues().get(0);
									if (!TextUtils.isEmpty(result.prompt)) {
										new android.support.v7.app.AlertDialog.Builder(
												getHostActivity())
												.setTitle("退货说明")
												.setMessage(result.prompt)
												.setPositiveButton(
														HtmlUtil.parseHtml("<font color='#FF6A3C'>知道了</font>"),
														null)
												.setNegativeButton(
														"清空退货车",
														new DialogInterface.OnClickListener() {
															@Override
															@Instrumented
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																VdsAgent.onClick(this, dialog, which);
																clearRetreatCart();
															}
														}).show();
										return;
									}
								}
								// 标记为退货车中
								if (item.getButton() == null) {
									item.setButton(new CartInfo.Labs());
								}
								item.getButton().setBackground("979797");
								item.getButton().setForegound("ffffff");
								item.getButton().setBorderColor("");
								item.getButton().setType(0);
								((TextView) headerView.findViewById(R.id.pck)).setText(item.getWarehouseName());
								adapter.notifyDataSetChanged();
								ToastUtils.showToast("添加成功!");
							}

							@Override
							protected void onFailed(HttpException httpException,
									String errtype, String errmsg) {

							}
						});
	}

	/**
	 * The flag b is true only from a pull-to-refresh. In that case a missing upload URL triggers a
	 * new upload instead of an error toast.
	 */
	private void loadSearchResults(boolean b, final int page) {
		// With no uploaded URL, no search is possible; a refresh retries the upload if a photo
		// path exists.
		if (TextUtils.isEmpty(uploadedImageUrl)) {
			if (b && !TextUtils.isEmpty(imagePath)) {
				openNetSettings();

			} else {
				ToastUtils.showToast("获取上传图片地址信息失败");
			}
			return;
		}
		// The current page is recorded before the request, and only page 1 shows the loading
		// indicator.
		refreshLayout.setCurrentPage(page);
		if (page == 1) {
			showLoading();
		}
		NetUtils.newGetter(getHostActivity())
				.addQueryStringParameter("imageUrl", uploadedImageUrl)
				.addQueryStringParameter("currentPage", "" + page)
				.addQueryStringParameter("itemPerPage", "20")
				.send(ApiUrls.returnsItemImageSearchUrl,
						new FragmentNetRequestCallback() {
							@Override
							protected Class getClassT() {
								return SearchResult.class;
							}

							@Override
							protected void onFailed(HttpException httpException,
									String errtype, String errmsg) {
							}

							@Override
							protected void onSucceeded(ObjectContainer container) {
								// hasMore starts false for each reply. A page of fewer than 20
								// items sets it to true, while a full page or a null result leaves
								// it false.
								refreshLayout.setHasMore(false);
								if (page == 1) {
									// Page 1 replaces the list; later pages append to it.
									adapter.clear();
								}
								if (!container.getValues().isEmpty()) {
									SearchResult result = (SearchResult) container
											.getResult();
									if (result != null && result.items != null) {
										((TextView) headerView.findViewById(
												R.id.pckTitle))
												.setText(result.title);
										((TextView) headerView
												.findViewById(R.id.pck))
												.setText(result.message);
										((TextView) noResultView.findViewById(R.id.unTitle))
												.setText(result.title);
										((TextView) noResultView
												.findViewById(R.id.unTitleSecond))
												.setText(result.message);
										adapter.addAll(result.items);
										if (result.items.size() < 20) {
											refreshLayout.setHasMore(true);
										}
									}
								}
							}
						});
	}

	/**
	 * Reply shape for the image search: the title and message shown in the header and empty view,
	 * plus the matching items.
	 */
	private class SearchResult extends SimpleBaseSelect {
		String title;
		String message;
		ArrayList<RetreatGoodsList.RetreatGoodsItem> items;
	}

	@Override
	protected AbsRefreshLoadLayout createContentView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the grid, its header and the empty view. The empty view is placed below the title
		// inside the refresh layout and given to the grid as its empty view.
		View contentView = inflater.inflate(R.layout.fm_pic_search_result, null);
		gridView = (AbsPullToRefreshGridView) contentView
				.findViewById(R.id.gridView);
		headerView = inflater.inflate(R.layout.header_retreat_search_result, null);
		RefreshLoadLayout fra = new RefreshLoadLayout(getHostActivity(),
				createTitleView("搜索结果"), contentView, null, gridView, this);
		noResultView = inflater.inflate(R.layout.empty_retreat_search, null);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.addRule(RelativeLayout.BELOW, R.id.titleParent);
		((ViewGroup) fra.findViewById(R.id.parView)).addView(noResultView, rl);
		gridView.setEmptyView(noResultView);
		adapter = new Adapter();
		gridView.setAdapter(adapter);
		// Hidden at first so it does not flash before the first search reply.
		noResultView.setVisibility(View.GONE);
		// Must run after the header, empty view and adapter exist, because it uses those views and
		// starts the upload whose reply fills the adapter.
		dismissLoadingDialog();
		return fra;
	}

	@Override
	protected boolean postLazyLoad() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the chosen photo from the selector dialog. A missing or absent file keeps the old
		// photo and shows a toast.
		File file = imageSelector.getSelectorView().getResultFile(requestCode,
				resultCode, data);
		if (file != null && file.exists()) {
			imagePath = file.getAbsolutePath();
			dismissLoadingDialog();
		} else {
			ToastUtils.showToast("获取图片失败！");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The photo path is passed under the "data" key.
		Bundle args = getArguments();
		imagePath = args.getString("data");
	}

	// 首先上传图片
	private void openNetSettings() {
		// Clearing the URL first makes searches in the meantime stop at the missing-URL check.
		uploadedImageUrl = null;
		List<String> filePaths = new ArrayList<String>();
		filePaths.add(imagePath);
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("resource", "mm-repo");
		FileUpload.uploadFiles(getHostActivity(), com.allerel.ApiUrls.qiniuConfigUrl,
				m, filePaths, new FileUpload.FileUploadCallback() {
					@Override
					public void onFiled() {
						ToastUtils.showToast("图片上传失败");
					}

					@Override
					public void onSucess(List<String> response) {
						// Only the first returned URL is used, and the search always restarts at
						// page 1.
						if (response != null && !response.isEmpty()) {
							uploadedImageUrl = response.get(0);
							loadSearchResults(false, 1);
						} else {
							ToastUtils.showToast("图片上传失败");
						}
					}
				});
	}

	/**
	 * Loading more pages keeps the current upload URL.
	 */
	@Override
	public void onLoading(int page, int pageSize) {
		loadSearchResults(false, page);
	}

	@Override
	public void onRefreshing(int page, int pageSize) {
		// A refresh always reloads page 1 and may re-upload if no URL is held.
		loadSearchResults(true, 1);
	}
}
