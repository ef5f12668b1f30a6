/*
 * Serves one list that shows either gift cards or delivery addresses, chosen by the type string.
 * "card_type" and "my_card_type" rows are gift cards, "address_type" rows are addresses, and any
 * other type returns convertView unchanged. In "card_type" mode a tap toggles a card between
 * selected and not: the state lives in a view tag, chosen cards gather in cardList, and each
 * cardNo is saved or deleted through ProductService so the selection reappears on later binds.
 * Address rows mark clickPosition as the default and forward delete, edit and row taps to the
 * WhenClickListener by position.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravovik.ISGO.R;
import com.dravovik.bean.Addresss;
import com.dravovik.bean.Addresss.AddressItem;
import com.dravovik.bean.Order.Card;
import com.dravovik.db.ProductService;
import com.dravovik.minterface.Constant;
import com.dravovik.shopcar.SelectGiftCarOrAddressdActivity.WhenClickListener;
import com.dravovik.utils.NumberUtil;
import com.dravovik.widget.CustomTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowGiftCardOrAddressAdapter extends BaseAdapter  implements Constant{
	public LayoutInflater inflater;
	public Context context;

	/**
	 * Holds either Card or AddressItem elements depending on type. Rows cast each element, so a
	 * mismatch between list contents and type throws ClassCastException.
	 */
	public List<? extends Object> list;
	private String type;
	private WhenClickListener listener;
	/**
	 * Position of the address shown as default; it starts at 0, so the first address is marked
	 * until setClickPosition changes it.
	 */
	private int clickPosition = 0;
	/**
	 * Cards selected on screen, returned by getSelectCards. It is filled as selected rows bind and
	 * as rows are tapped, and emptied only by clearCardList or by unselecting.
	 */
	private List<Card> cardList;
	private SharedPreferences sp;
	private ProductService pService;
	/**
	 * Tag values marking a card row as selected ("2") or not ("1"); the click handler reads the
	 * tag to decide which way to toggle.
	 */
	private String state_select = "2";
	private String state_unselect = "1";
	private int selectCardSize;
	private String last_select="3";
	private String last_no_select="4";

	public ShowGiftCardOrAddressAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cardList = new ArrayList<Card>();
		sp = context.getSharedPreferences("cards", Context.MODE_PRIVATE);
		pService = new ProductService(context);
	}

	public void setLastSelectCardSize(int cardCount) {
		this.selectCardSize = cardCount;
	}

	public void setClickPosition(int defaultPosition) {
		this.clickPosition = defaultPosition;
	}

	/**
	 * Keeps the caller's list and does not refresh, so a notifyDataSetChanged call must follow
	 * when the list is already on screen.
	 */
	public void setData(List<? extends Object> mlist) {
		this.list = mlist;
	}

	public int getDefaultPosition() {
		return clickPosition;
	}

	/**
	 * Returns the live cardList, not a copy. The cast holds because cardList is an ArrayList,
	 * which is Serializable.
	 */
	public Serializable getSelectCards() {
		return (Serializable)cardList;
	}

	public void clearCardList() {
		if (cardList.size() > 0) {
			cardList.clear();
		}

	}

	public void setType(String type) {
		this.type = type;
	}



	public void setInterFace(WhenClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Comparing from the literal side keeps a null type from throwing. With no matching type,
		// convertView is returned as passed, which can be null.
		if ("card_type".equals(type) || "my_card_type".equals(type)) {
			convertView = getGiftCardView(position, convertView);	
		}else if ("address_type".equals(type)) {
			convertView = getAddressView(position, convertView);
		
		}
		return convertView;
	}
	
	/**
	 * 地址的布局展示
	 */
	private View getAddressView(int position, View convertView) {
		ViewHolder2 holder2;
		Addresss.AddressItem item = (Addresss.AddressItem) list.get(position);
		if (null == convertView) {
			holder2 = new ViewHolder2();
			convertView = inflater.inflate(R.layout.item_select_address_layout,
					null);

			holder2.iv_set_default = (ImageView) convertView
					.findViewById(R.id.iv_set_default);
			holder2.iv_address_edit = (ImageView) convertView
					.findViewById(R.id.iv_address_edit);
			holder2.iv_address_delete = (ImageView) convertView
					.findViewById(R.id.iv_address_delete);

			holder2.tv_receiver_name = (CustomTextView) convertView
					.findViewById(R.id.tv_receiver_name);
			holder2.tv_receiver_address = (CustomTextView) convertView
					.findViewById(R.id.tv_receiver_address);
			holder2.tv_phone_number = (CustomTextView) convertView
					.findViewById(R.id.tv_phone_number);
			holder2.tv_address_state = (CustomTextView) convertView
					.findViewById(R.id.tv_address_state);
			holder2.tv_set_default = (CustomTextView) convertView
					.findViewById(R.id.tv_set_default);
			holder2.lv_address_divide = convertView
					.findViewById(R.id.lv_address_divide);
			convertView.setTag(holder2);

		} else {
			holder2 = (ViewHolder2) convertView.getTag();

		}
		// 默认地址

		if (position == clickPosition) {
			holder2.tv_address_state.setVisibility(View.VISIBLE);
			holder2.iv_set_default.setImageResource(R.drawable.select_right);

		} else {
			holder2.tv_address_state.setVisibility(View.GONE);
			holder2.iv_set_default.setImageResource(R.drawable.select_no);

		}
		// The divider is hidden on the top row only, so dividers appear between addresses.
		if (position == 0) {
			holder2.lv_address_divide.setVisibility(View.GONE);
		} else {
			holder2.lv_address_divide.setVisibility(View.VISIBLE);

		}
		// Listeners are replaced on each bind so a recycled row reports its current position.
		// listener must be set by setInterFace, or a tap throws NullPointerException.
		holder2.iv_address_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.OnClickDelete(position);

			}
		});
		holder2.iv_address_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.OnClickEditor(position);
			}
		});
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.OnSetDefault(position);

			}
		});

		holder2.tv_phone_number.setText(item.mobile);
		setAddress(holder2, item);
		holder2.tv_receiver_name.setText(item.name);

		return convertView;
	}
	/**
	 * 设置用户地址信息
	 */
	private void setAddress(ViewHolder2 holder2, AddressItem item) {
		// A null or empty address leaves the text blank rather than appending the string null.
		StringBuffer buffer = new StringBuffer();
		if (!TextUtils.isEmpty(item.address)) {
			buffer.append(item.address);
		}
		holder2.tv_receiver_address.setText(buffer.toString());
	}

	/**
	 * 展示礼品卡列表
	 */
	private View getGiftCardView(int position, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_gift_card_layout, null);
			holder.iv_selectIcon = (ImageView) convertView
					.findViewById(R.id.iv_select_icon);
			holder.tv_show_number = (CustomTextView) convertView
					.findViewById(R.id.tv_show_number);
			holder.tv_show_content = (CustomTextView) convertView
					.findViewById(R.id.tv_show_content);
			holder.tv_validity_period = (CustomTextView) convertView
					.findViewById(R.id.tv_validity_period);
			holder.vi_divide_bottom = convertView
					.findViewById(R.id.vi_divide_bottom);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		final Card card = (Card) list.get(position);
		final ViewHolder finalHolder = holder;
		final View view = convertView;

		// type is non-null here because getView reaches this method only after matching one of the
		// card types.
		if (type.equals("card_type")) {
			// The tag is keyed by the row's own id so the state travels with the view. It is reset
			// to unselected first and then overwritten by the branch below.
			convertView.setTag(convertView.getId(), state_unselect);
			// Selection survives rebinding through pService. A saved cardNo shows as selected and
			// is kept once in cardList on every bind.
			if (pService.isCardExit(card.cardNo)) {

				finalHolder.iv_selectIcon
						.setImageResource(R.drawable.select_right);
				removeOne(cardList, card);
				cardList.add((Card) list.get(position));
				view.setBackgroundResource(R.drawable.tv_gradient_bg_blue_solider_shap);
				finalHolder.vi_divide_bottom.setVisibility(View.INVISIBLE);
				view.setTag(view.getId(), state_select);
			} else {
				finalHolder.iv_selectIcon
						.setImageResource(R.drawable.select_no);
				view.setBackgroundResource(R.drawable.tv_gradient_bg_transparent_solider_shap);
				finalHolder.vi_divide_bottom.setVisibility(View.VISIBLE);
				view.setTag(view.getId(), state_unselect);
			}
			
			finalHolder.iv_selectIcon.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle reads the state from the tag rather than from pService, so the
					// icon, cardList and the saved cardNo change together. Selecting adds the card
					// and inserts its cardNo; unselecting removes every matching cardNo from both.
					if (state_select.equals(view.getTag(view.getId()))) {
						finalHolder.iv_selectIcon
								.setImageResource(R.drawable.select_no);

						removeOne(cardList, (Card) list.get(position));
						view.setBackgroundResource(R.drawable.tv_gradient_bg_transparent_solider_shap);
						view.setTag(view.getId(), state_unselect);
						finalHolder.vi_divide_bottom
								.setVisibility(View.VISIBLE);
						pService.deleteOneCard(card.cardNo);

					} else if (state_unselect
							.equals(view.getTag(view.getId()))) {
						finalHolder.iv_selectIcon
								.setImageResource(R.drawable.select_right);
						cardList.add((Card) list.get(position));
						view.setBackgroundResource(R.drawable.tv_gradient_bg_blue_solider_shap);
						finalHolder.vi_divide_bottom
								.setVisibility(View.INVISIBLE);
						view.setTag(view.getId(), state_select);
						pService.insertCard(card.cardNo);
					}
				}
			});
		} else {
			// Rows of "my_card_type" hide the select icon and get no toggle listener set here.
			finalHolder.iv_selectIcon.setVisibility(View.INVISIBLE);
		}

		holder.tv_show_number.setText("卡号: " + card.cardNo);
		holder.tv_show_content.setText("￥" + NumberUtil.StrKeep(card.account));
		// Each dash in startTime and endTime becomes a dot, and the two are joined by a dash; for
		// example 1-2 and 3-4 become 1.2-3.4. A null time throws NullPointerException.
		holder.tv_validity_period.setText("有效期:  "
				+ card.startTime.replaceAll("-", ".") + "-"
				+ card.endTime.replaceAll("-", "."));
		return convertView;
	}

	/**
	 * Drops every entry with the same cardNo. card.cardNo must be non-null.
	 */
	protected void removeOne(List<Card> cardList2, Card card) {
		// After each removal the index steps back, so the element shifted into slot i is checked
		// too. For [A, B, A], removing A checks every element and leaves [B].
		for (int i = 0; i < cardList2.size(); i++) {

			if (card.cardNo.equals(cardList2.get(i).cardNo)) {
				cardList2.remove(i);
				// 删除后下一个元素移到当前下标
				i--;
			}

		}

	}

	/**
	 * Caches an address row's child views so lookups happen only when the row is inflated.
	 */
	class ViewHolder2 {
		ImageView iv_address_delete;
		ImageView iv_address_edit;
		CustomTextView tv_address_state;
		CustomTextView tv_set_default;
		CustomTextView tv_receiver_name;
		CustomTextView tv_receiver_address;
		CustomTextView tv_phone_number;
		ImageView iv_set_default;
		View lv_address_divide;
	}

	class ViewHolder {
		CustomTextView tv_show_number;
		CustomTextView tv_show_content;
		CustomTextView tv_validity_period;
		ImageView iv_selectIcon;
		View vi_divide_bottom;
	}

}
