/*
 * Shows a bottom-sheet dialog for adding one product's variants to the cart. It has a
 * single-select card of colors, a list of that color's sizes with a quantity stepper per size, and
 * a summary card of every picked color and size. showCartAddDialog fetches the variants, builds
 * the dialog and routes its confirm button to submitCart, which posts the picked amounts.
 * Quantities live on the shared CartSku objects inside items, and the size rows edit them through
 * a text watcher. A Handler runs the delayed work: debounced summary rebuilds, scrolling to a size
 * row and flashing it.
 */
package com.allerel.gui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.common.gui.widget.ScrollerListView;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.ListUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.gui.helper.AnimationHelper;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo.CartItem;
import com.allerel.gui.fragment.goods.CartInfo.CartSku;
import com.allerel.gui.widget.SelectCardView;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.UserManager;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogCartAdd extends Dialog {

	/**
	 * Plays the hide animation on the content first and only then closes through the base dismiss,
	 * so the sheet slides out before the window goes.
	 */
	@Override
	public void dismiss() {
		AnimationHelper.animateThenRun(contentView, R.anim.add_cart_hide, new Runnable() {
			@Override
			public void run() {
				DialogCartAdd.super.dismiss();
			}
		});
	}

	public static interface AddCartComplete {
		void addComplete();
	}
	public static interface SureListener {
		void onSure(ArrayList<CartItem> cartInfo);
	}
	/**
	 * Response model for the variant request. showCartAddDialog treats a null list as no data and
	 * passes the tip text on to the summary line.
	 */
	public static class CartAddBean extends AbstractBaseObj {
		private String discountTip;
		private ArrayList<CartItem> colors;

		public String getDesc() {
			return discountTip;
		}

		public ArrayList<CartItem> getList() {
			return colors;
		}

		public void setDesc(String discountTip) {
			this.discountTip = discountTip;
		}

		public void setList(ArrayList<CartItem> colors) {
			this.colors = colors;
		}
	}
	/**
	 * Size rows for the selected color. Each row edits the pick amount on its CartSku directly, so
	 * amounts survive color switches: a new adapter is built over the same objects.
	 */
	class SizeAdapter extends ArrayAdapter<CartSku> {

		public SizeAdapter(Context context) {
			super(context, R.layout.item_cart_add, R.id.tvMain);
		}

		/**
		 * Sets the stepper states from amount and stock. With storage 3, an amount of 3 disables
		 * the increase button, and a typed 5 also shows the warning image. The decrease button is
		 * enabled only while the amount is above 0.
		 */
		void checkEnable(HolderDefault hd, CartSku item) {
			hd.imgMain.setVisibility(View.INVISIBLE);
			if(item.getPickAmount() >= item.getStorage()) {
				hd.img2.setEnabled(false);
				if(item.getPickAmount() > item.getStorage())
					hd.imgMain.setVisibility(View.VISIBLE);
			} else {
				hd.img2.setEnabled(true);
			}
			if(item.getPickAmount() > 0)
				hd.img1.setEnabled(true);
			else
				hd.img1.setEnabled(false);
		}

		@NonNull
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The holder is created once per inflated row and then reused along with the recycled
			// view.
			if (convertView == null) {
				convertView = super.getView(position, convertView, parent);
				HolderDefault hd = new HolderDefault(convertView);
				convertView.setTag(hd);
			}
			final CartSku item = getItem(position);
			final HolderDefault hd = (HolderDefault) convertView.getTag();
			hd.tvMain.setText(item.getSize());
			hd.tvSecond.setText("库存" + item.getStorage());
			// Detaches the watcher bound to the row's previous item before anything rewrites the
			// field; otherwise the setText below would write this item's amount into the previous
			// CartSku.
			if(hd.watcher != null)
				hd.ed1.removeTextChangedListener(hd.watcher);
			hd.img1.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// The steppers never write the model directly: they set the text, and the
					// watcher parses, stores and refreshes. At the bounds, only the button states
					// are refreshed.
					int count = item.getPickAmount() - 1;
					if (count >= 0) {
						hd.ed1.setText("" + count);
					} else
						checkEnable(hd, item);
				}
			});
			hd.img2.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					int count = item.getPickAmount() + 1;
					if (count <= item.getStorage()) {
						hd.ed1.setText("" + count);
					} else
						checkEnable(hd, item);
				}
			});
			hd.watcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Removed while the field is rewritten, because the setText below would
					// otherwise call this method again and again.
					hd.ed1.removeTextChangedListener(this);
					int selectEnd = hd.ed1.getSelectionEnd();
					int size = 0;
					try {
						// Unparseable or empty text leaves size at 0, so clearing the field means
						// an amount of 0.
						size = Integer.valueOf(hd.ed1.getEditableText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					hd.ed1.setSelected(true);
					if (size < 0)
						size = 0;
					if (size == 0) {
						hd.ed1.setSelected(false);
					}
					// Writes back the normalised number, so "007" becomes "7". The cursor is then
					// clamped to the new length, so a cursor at 3 lands at 1.
					hd.ed1.setText("" + size);
					if (selectEnd < 0)
						selectEnd = 0;
					if (selectEnd > ("" + size).length())
						selectEnd = ("" + size).length();
					hd.ed1.setSelection(selectEnd);
					// The comparison is made before storing, so a changed amount schedules a
					// summary rebuild; the checks on the summary card's current data can also
					// schedule one.
					boolean changed = item.getPickAmount() != size;
					item.setPickAmount(size);
					checkEnable(hd, item);
					if(changed || (size > 0 && resultSelectCard.getData() == null) || resultSelectCard.getData().isEmpty())
						scheduleRefresh();
					hd.ed1.addTextChangedListener(this);
				}
			};
			hd.ed1.addTextChangedListener(hd.watcher);
			// Setting the stored amount runs the new watcher once, which normalises the text and
			// sets this row's button states.
			hd.ed1.setText("" + item.getPickAmount());
			return convertView;
		}
	}

	private SureListener sureListener;

	private ScrollerListView sizeList;

	private SizeAdapter sizeAdapter;

	private String imageUrl;

	private View contentView;

	/**
	 * Appended after the selected-count text in the summary line; it is empty when the response
	 * had no tip.
	 */
	private String resultSuffix = "";

	private TextView sizeLabel, resultText;

	private SelectCardView colorSelectCard, resultSelectCard;

	/**
	 * Substitutes for a size's sale price in the summary's price sum when that price is negative.
	 */
	private double fallbackPrice;

	private String priceText;

	private String itemName;

	private ScrollView scroller;

	/**
	 * The list must hold at least one color, since the first one is preselected. The window is
	 * made transparent and full-screen so the outer layout's tap-to-dismiss area covers the whole
	 * screen. Message 2 resets the scroll position 200 ms after construction.
	 */
	public DialogCartAdd(Context context, final ArrayList<CartItem> items, Double price, String imageUrl, String name, String priceView, String desc) {
		super(context, R.style.dialogSingleSelect);
		this.imageUrl = imageUrl;
		itemName = name;
		priceText = priceView;
		resultSuffix = (desc == null ? "" : desc);
		initLayout();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		fallbackPrice = price;
		this.items = items;
		this.items.get(0).setSelected(true);
		colorSelectCard.setItems(items);
		handler.sendEmptyMessageDelayed(2, 200);
	}

	/**
	 * Checks login, fetches the product's variants by id and opens the dialog on success; an empty
	 * result or a null variant list shows a toast instead. Clicking the anchor view repeats this
	 * call with the same arguments, and that view is handed to the login check. No request is sent
	 * when the check returns false.
	 */
	public static void showCartAddDialog(final BaseFragment fragment, final String itemId, final double itemPrice, final AddCartComplete complete, final String iconUrl, final String name, final String priceView) {
		View anchorView = new View(fragment.getHostActivity());
		anchorView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				showCartAddDialog(fragment, itemId, itemPrice, complete, iconUrl, name, priceView);
			}
		});
        if(UserManager.getInstance().checkLogin(FragmentManager.getInstance(), anchorView)) {
            fragment.showLoading();
            NetUtils.newGetter(fragment.getHostActivity()).send(ApiUrls.itemSkuUrl + "/" +itemId, fragment.new FragmentNetRequestCallback() {
                @Override
                protected Class getClassT() {
                    return CartAddBean.class;
                }

                @Override
                public boolean getUseJsonParse() {
                    return true;
                }

                @Override
                protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                }

                @Override
                protected void onSucceeded(ObjectContainer objectContainer) {
                    if (objectContainer.getValues().isEmpty() || ((CartAddBean) objectContainer.getResult()).getList() == null) {
                        ToastUtils.showToast("没有数据");
                        return;
                    }
                    CartAddBean bean = (CartAddBean) objectContainer.getResult();
                    final DialogCartAdd dialog = new DialogCartAdd(fragment.getHostActivity(), bean.getList(), itemPrice, iconUrl, name, priceView, bean.getDesc());
                    // Confirm posts the picked amounts and passes the dialog along, so it is
                    // dismissed only after the server accepts them.
                    dialog.setSureListener(new SureListener() {
                        @Override
                        public void onSure(ArrayList<CartItem> cartInfo) {
                            submitCart(fragment, cartInfo, dialog, complete);
                        }
                    });
                    dialog.show();
                }
            });

        }
	}

	/**
	 * Shared with the size adapters and the summary; every CartSku in it carries the current pick
	 * amount.
	 */
	private ArrayList<CartItem> items;

	/**
	 * A color without a size list keeps the previous adapter on screen. Otherwise a fresh adapter
	 * wraps the same CartSku objects, so earlier amounts reappear.
	 */
	private void updateSizeList(CartItem cartItem) {
		if (cartItem.getSizeList() != null) {
			sizeAdapter = new SizeAdapter(getContext());
			sizeAdapter.addAll(cartItem.getSizeList());
			sizeList.setAdapter(sizeAdapter);
		}
	}

	private void initLayout() {
		// Full-screen transparent root: a tap outside the content reaches this listener and
		// dismisses the dialog, and bottom gravity anchors the sheet.
		final LinearLayout layout = new LinearLayout(getContext());
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				DialogCartAdd.this.dismiss();
			}
		});
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.BOTTOM);

		contentView = createContentView();
		layout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.add_cart_show));

		// When there is an image, the info header is shown with its own close button, which
		// replaces the default one.
		if(!TextUtils.isEmpty(imageUrl)) {
			View view = contentView.findViewById(R.id.parInfo);
			view.setVisibility(View.VISIBLE);
			View imgClose2 = view.findViewById(R.id.imgClose2);
			imgClose2.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.imgClose).setVisibility(View.GONE);
			imgClose2.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					DialogCartAdd.this.dismiss();
				}
			});
			((UrlImageView)view.findViewById(R.id.imgMain)).setUrl(imageUrl);
			((TextView)view.findViewById(R.id.tvName)).setText(itemName);
			((TextView)view.findViewById(R.id.priceView)).setText(priceText);
		}
		setContentView(layout);
	}

	// 1: refresh the summary, 2: initial scroll, 3: scroll to a size row, 4: flash that row
	private Handler handler = new Handler() {
		// Message 3 centres the chosen size row. With a row top of 120, a list top of 400, a
		// content height of 1000 and 50 dp = 150 px, it scrolls to 520 - (500 - 150) = 170 and
		// then starts the flash.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				updateSummary();
			} else if(msg.what == 2) {
				scroller.scrollTo(msg.arg1, 0);
			} else if(msg.what == 3) {
				int pos = msg.arg1;
				scroller.smoothScrollTo(0, sizeList.getChildAt(pos).getTop() + sizeList.getTop() - (contentView.getHeight() / 2 - DensityUtils.dpToPx(50)));
				sendMessageDelayed(obtainMessage(4, 0, 0, sizeList.getChildAt(pos)), 10);
			} else if(msg.what == 4) {
				View view = (View) msg.obj;
				// arg1 counts the toggles: 1 and 3 tint the row, 2 and 4 restore white, so the row
				// flashes twice. At 4, the result listener that the jump detached is restored.
				msg.arg1 = msg.arg1 + 1;
				if (msg.arg1 % 2 == 1) {
					view.setBackgroundColor(Color.parseColor("#FFF0EB"));
				} else {
					view.setBackgroundColor(Color.WHITE);
				}
				if(msg.arg1 < 4) {
					// The Looper recycles the handled Message after dispatch, so a copy is posted
					// instead of the original.
					Message newMsg = Message.obtain();
					newMsg.copyFrom(msg);
					sendMessageDelayed(newMsg, 250);
				} else {
					view.setBackgroundColor(Color.WHITE);
					resultSelectCard.setChangedListener(resultChangedListener);
				}
			}
		}
	};

    /**
     * Serialises every size of every color as skuId:amount joined by commas, zero amounts
     * included. For example, sku 11 with 2 and sku 12 with 0 give "11:2,12:0", and the loop's
     * leading comma is dropped. Each color must have a non-null size list.
     */
    private static void submitCart(final BaseFragment fragment, final ArrayList<CartItem> result, final Dialog dialog, final AddCartComplete complete) {
        String skuIds = "";
        for (CartItem color : result) {
            ArrayList<CartSku> sizes = color.getSizeList();
            for (CartSku size : sizes) {
                skuIds += "," + size.getSkuId() + ":" + size.getPickAmount();
            }
        }
        if (skuIds.length() > 0)
            skuIds = skuIds.substring(1);
        fragment.showLoading();
		JsonObject obj = new JsonObject();
		obj.addProperty("skus", skuIds);
		// An optional tracking map from the fragment's arguments is merged into the body as extra
		// string properties; the fragment must have arguments set.
		if(fragment.getArguments().getSerializable("statis") != null) {
			HashMap<String, String> statis = (HashMap<String, String>) fragment.getArguments().getSerializable("statis");
			for(String key : statis.keySet()) {
				obj.addProperty(key, statis.get(key));
			}
		}
        NetUtils.newPoster(fragment.getHostActivity()).setStringEntity(JsonUtils.toJson(obj)).send(ApiUrls.cartAddUrl2, fragment.new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                // Dismissal and the completion callback happen only on success; a failure leaves
                // the dialog open.
                dialog.dismiss();
                if (complete != null)
                    complete.addComplete();
            }
        });
    }

	/**
	 * Debounces the summary: each call cancels the pending rebuild and reschedules it, so a burst
	 * of edits within 50 ms rebuilds the summary once.
	 */
	private void scheduleRefresh() {
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 50);
	}

	/**
	 * Builds a fresh CartSku for each picked size, linked back to its color and size so the result
	 * card's listener can find the row. count sums the amounts, so red M × 2 and blue L × 1 shows
	 * 3.
	 */
	private void updateSummary() {
		ArrayList<CartSku> data = new ArrayList<>();
		int count = 0;
		double price = 0;
		for (CartItem color : items) {
			ArrayList<CartSku> sizes = color.getSizeList();
			for (CartSku size : sizes) {
				if (size.getPickAmount() > 0) {
					CartSku item = new CartSku();
					item.setPickAmount(size.getPickAmount());
					item.setColor(color.getColor());
					item.setSize(size.getSize());
					item.setParColor(color);
					item.setParSize(size);
					data.add(item);
					count += size.getPickAmount();
					price += (size.getSalePrice() < 0 ? fallbackPrice : size.getSalePrice()) * size.getPickAmount();
				}
			}
		}
		resultText.setText(HtmlUtil.parseHtml(String.format("已选择<font color='#000000'>%d</font>件", count) + resultSuffix));
		resultSelectCard.setItems(data);
	}

	/**
	 * Hands over the full list, unpicked sizes included, and submitCart sends every size in it.
	 */
	private void confirm() {
		if (sureListener != null)
			sureListener.onSure(items);
	}

	public View createContentView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cart_add, null);
		view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dismiss();
			}
		});
		view.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				confirm();
			}
		});
		colorSelectCard = (SelectCardView) view.findViewById(R.id.selectColor);
		colorSelectCard.setSelectSingle(true);
		colorSelectCard.setItemMargins(8, 8, 8, 8);
		resultSelectCard = (SelectCardView) view.findViewById(R.id.selectResult);
		colorSelectCard.setItemViewBuilder(new SelectCardView.ItemViewBuilder() {
			@Override
			public View getItemView(BaseSelect item) {
				// Colors flagged not enabled, or with no sizes, are shown disabled. Colors that
				// fail storageEnable get a 13 dp icon to the left of the name.
				TextView textView = new TextView(getContext(), null, R.attr.dialogCartAddText);
				textView.setText(((CartItem) item).getColor());
				if(!((CartItem) item).isEnable() || ListUtils.isEmpty(((CartItem) item).getSizeList()))
					textView.setEnabled(false);
				if(!((CartItem) item).storageEnable()) {
					textView.setCompoundDrawablePadding(DensityUtils.dpToPx(3));
					Drawable drawable = getContext().getResources().getDrawable(R.mipmap.icon_kucunbuzu);
					drawable.setBounds(0, 0, DensityUtils.dpToPx(13), DensityUtils.dpToPx(13));
					textView.setCompoundDrawables(drawable, null, null, null);
				}
				return textView;
			}
		});
		colorSelectCard.setChangedListener(new SelectCardView.OnSeletChanged() {
			@Override
			public void onChanged(ArrayList<BaseSelect> datas) {
				// The card is single-select, so the first entry is the newly chosen color.
				if (!datas.isEmpty())
					updateSizeList(((CartItem) datas.get(0)));
			}
		});
		resultSelectCard.setItemViewBuilder(new SelectCardView.ItemViewBuilder() {
			@Override
			public View getItemView(BaseSelect item) {
				View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cart_add_result, null);
				((TextView) convertView.findViewById(R.id.tvMain)).setText(((CartSku) item).getColor() + "  " + ((CartSku) item).getSize());
				((TextView) convertView.findViewById(R.id.tvSecond)).setText(((CartSku) item).getPickAmount() + "");
				return convertView;
			}
		});
		resultSelectCard.setItemMargins(8, 8, 8, 8);
		resultSelectCard.setSelectSingle(true);
		// Selecting a result entry jumps to its color and size row
		this.resultChangedListener = new SelectCardView.OnSeletChanged() {
			@Override
			public void onChanged(ArrayList<BaseSelect> datas) {
				ArrayList<CartSku> skus = (ArrayList<CartSku>) SimpleBaseSelect.getSelect(datas);
				if (!ListUtils.isEmpty(skus)) {
					CartSku sku = skus.get(0);
					// indexOf finds the parent objects set in updateSummary, and the color card's
					// children must be in the same order as items. The listener detaches itself
					// before the programmatic color click. Message 3 waits 50 ms for the new size
					// rows, and message 4 reattaches the listener after the flash.
					int colorIndex = items.indexOf(sku.getParColor());
					if (colorIndex != -1) {
						int sizeIndex = items.get(colorIndex).getSizeList().indexOf(sku.getParSize());
						if (sizeIndex != -1) {
							resultSelectCard.setChangedListener(null);
							colorSelectCard.getChildAt(colorIndex).performClick();
							handler.sendMessageDelayed(handler.obtainMessage(3, sizeIndex, 0), 50);
						}
					}
				}
			}
		};
        resultSelectCard.setChangedListener(resultChangedListener);
		sizeList = (ScrollerListView) view.findViewById(R.id.selectSize);
		sizeAdapter = new SizeAdapter(getContext());
		sizeList.setAdapter(sizeAdapter);
		sizeLabel = (TextView) view.findViewById(R.id.tvSize);
		resultText = (TextView) view.findViewById(R.id.tvResult);
		scroller = (ScrollView) view.findViewById(R.id.scroller);
		return view;
	}

	private SelectCardView.OnSeletChanged resultChangedListener;

	public void setSureListener(SureListener listener) {
		sureListener = listener;
	}
}
