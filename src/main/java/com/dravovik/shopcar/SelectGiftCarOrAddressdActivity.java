/*
 * Shows one screen that lists either gift cards to pick for an order, the user's own gift cards
 * fetched from the server, or the user's delivery addresses, chosen by the "select_type" extra.
 * processData stores that mode in intentType, and the mode then steers every later step: which
 * loader runs, what the labels say, what item clicks do, what onRestart reloads and what
 * onBackPressed returns. Card lists are reordered off the UI thread so that cards found in the
 * local ProductService store come first. Address lists are fetched, sorted with the default first,
 * and edited through the adapter's WhenClickListener callbacks. On back press, the chosen address
 * (result code 4) or the selected cards (result code 5) are put in this activity's intent and set
 * as its result.
 */
package com.dravovik.shopcar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.adapter.ShowGiftCardOrAddressAdapter;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.Addresss;
import com.dravovik.bean.Addresss.AddressItem;
import com.dravovik.bean.MyCards;
import com.dravovik.bean.Order.Card;
import com.dravovik.bean.Result;
import com.dravovik.db.ProductService;
import com.dravovik.minterface.Constant;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.NetWorkUtils;
import com.dravovik.widget.CustomTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择一个具体的礼品卡/地址/我的礼品卡
 */
public class SelectGiftCarOrAddressdActivity extends BaseActivity implements View.OnClickListener, Constant {

	String TAG = SelectGiftCarOrAddressdActivity.class.getSimpleName();
	private CustomTextView tv_back, tv_bind, tv_bind_card, tv_tittle, tv_top_right, tv_card_empty;
	private ShowGiftCardOrAddressAdapter adapter;
	/**
	 * In card_type mode this list comes from the "msg" extra; in my_card_type mode it comes from
	 * the server response. SortGiftCardTask reorders it in place.
	 */
	private List<Card> cardList;
	private SharedPreferences sp;
	private ProductService pService;
	private ListView lv_show_cards;
	private List<JSONObject> list;
	private int clickPosition;
	/**
	 * Keeps the current mode; an intent whose bundle has no recognized type leaves the previous
	 * mode in force.
	 */
	private String intentType;

	private Addresss address;// gson解析的json对象
	private List<AddressItem> addressList;// 所有地址集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_gift_card_layout);
		initView();
		processData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes processData read the new extras instead of the launch ones.
		setIntent(intent);
		processData();
	}

	private void initView() {
		lv_show_cards = (ListView) findViewById(R.id.lv_show_gift_card);
		lv_show_cards.setOverScrollMode(View.OVER_SCROLL_NEVER);
		tv_card_empty = (CustomTextView) findViewById(R.id.tv_when_gifts_card_empty);
		tv_back = (CustomTextView) findViewById(R.id.tv_top_back);
		tv_bind = (CustomTextView) findViewById(R.id.tv_bind_gift_card);
		tv_bind.setOnClickListener(this);

		tv_back.setOnClickListener(this);
		tv_back.setVisibility(View.VISIBLE);
		tv_tittle = (CustomTextView) findViewById(R.id.tv_top_tittle);
		tv_top_right = (CustomTextView) findViewById(R.id.tv_top_right);
		adapter = new ShowGiftCardOrAddressAdapter(this);
		sp = getSharedPreferences("cards", MODE_PRIVATE);
		pService = new ProductService(this);
		list = new ArrayList<JSONObject>();
	}

	/**
	 * The item click listener is attached in every mode, but a tap only moves the highlight in
	 * card_type mode.
	 */
	private void processData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String type = (String) bundle.get("select_type");
			if ("card_type".equals(type)) {// 礼品卡选择
				intentType = "card_type";
				cardList = (List<Card>) bundle.getSerializable("msg");
			} else if ("my_card_type".equals(type)) {// 我的礼品卡
				intentType = "my_card_type";
			} else if ("address_type".equals(type)) {// 地址选择
				intentType = "address_type";
			}
		}
		if ("card_type".equals(intentType)) {
			initSelectGiftCard();
		} else if ("address_type".equals(intentType)) {
			initSelectAddress();
		} else if ("my_card_type".equals(intentType)) {
			initMyGiftCard();
		}
		lv_show_cards.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ("card_type".equals(intentType)) {
					adapter.setClickPosition(position);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Reuses the card_type sorting and display path, so the user's own cards get the same ordering
	 * and labels. A flag other than I0001 leaves the screen unchanged with no message.
	 */
	private void initMyGiftCard() {
		DialogUtils.showLodingDialog(SelectGiftCarOrAddressdActivity.this);
		String url = HttpUrl.getMyCardsUrl(HttpUrl.getUserId(this));
		MyOkHttpUtils.getInstance().sendGet(SelectGiftCarOrAddressdActivity.this, url,
				new MyOkHttpUtils.OkCallBack() {

					@Override
					public void onSucess(String result) {
						DialogUtils.closeLodingDialog();
						Gson gson = new Gson();
						MyCards cards = gson.fromJson(result, MyCards.class);
						if ("I0001".equals(cards.flag)) {
							cardList = cards.datas.cards;
							initSelectGiftCard();
						}
					}

					@Override
					public void onFaile(Exception exception) {
						DialogUtils.closeLodingDialog();
						Toast.makeText(SelectGiftCarOrAddressdActivity.this, R.string.network_connection_faile,Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void initSelectAddress() {
		getSelectAddress();
		adapter.setInterFace(new WhenClickListener() {

			@Override
			public void OnSetDefault(int position) {
				// Positions refer to addressList as currently sorted. All flags are cleared before
				// the tapped item is marked, so sortAddressList sees a single "1". For example,
				// tapping C in [A(default), B, C] gives [C, A, B].
				AddressItem item = addressList.get(position);
				setDefaultAddress(item);
				for (AddressItem other : addressList) {
					other.isdefault = "0";
				}
				item.isdefault = "1";
				addressList = sortAddressList(addressList);
				adapter.setData(addressList);
				// The new default moves to the front and the highlight moves at once. It does not
				// wait for the server reply, which only reports failure.
				adapter.setClickPosition(0);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void OnClickEditor(int position) {
				AddressItem item = addressList.get(position);
				Intent intent = new Intent(SelectGiftCarOrAddressdActivity.this, AddAddressActivity.class);
				// Sets the flag from the position, because after sortAddressList the default
				// address sits at index 0.
				if (position == 0) {
					item.isdefault = "1";
				} else {
					item.isdefault = "0";
				}
				intent.putExtra("msg", item);
				startActivity(intent);
			}

			@Override
			public void OnClickDelete(final int position) {
				DialogUtils.showConfirmDialog(SelectGiftCarOrAddressdActivity.this, "你确定要删除此地址吗", "确定", "取消",
						new DialogUtils.OkListener() {

							@Override
							public void ok() {
								// The row is removed and the list redrawn before the server
								// replies. On success the list is fetched again; on failure the
								// row stays hidden until the next fetch, such as in onRestart.
								AddressItem item = addressList.get(position);
								String url = HttpUrl.getDeleteAddressUrl(item.id, item.uuid);
								 addressList.remove(position);
								 adapter.notifyDataSetChanged();
								MyOkHttpUtils.getInstance().sendGet(SelectGiftCarOrAddressdActivity.this, url,
										new MyOkHttpUtils.OkCallBack() {

											@Override
											public void onSucess(String result) {
												Gson gson = new Gson();
												Result r = gson.fromJson(result, Result.class);
												if ("I0001".equals(r.flag)) {
													Toast.makeText(SelectGiftCarOrAddressdActivity.this, "删除成功",
															Toast.LENGTH_SHORT).show();
													getSelectAddress();
												} else {
													Toast.makeText(SelectGiftCarOrAddressdActivity.this, "删除失败",
															Toast.LENGTH_SHORT).show();
												}
											}

											@Override
											public void onFaile(Exception exception) {
												Toast.makeText(SelectGiftCarOrAddressdActivity.this,
														R.string.network_connection_faile, Toast.LENGTH_SHORT).show();

											}
										});
							}

							@Override
							public void cancel() {

							}
						});
			}
		});
		tv_tittle.setText("收货地址");
		tv_card_empty.setText("您还没有填写地址,现在赶快去填写地址吧!");
		tv_bind.setText("+新增收货地址");
		tv_top_right.setVisibility(View.GONE);
		tv_top_right.setOnClickListener(this);
	}

	/**
	 * 方法说明： 设置默认地址
	 */
	private void setDefaultAddress() {
		// Only when exactly one address exists is it sent to the server as the default; with zero
		// or several addresses nothing is sent.
		if (addressList != null && addressList.size() == 1) {
			setDefaultAddress(addressList.get(0));
		}
	}

	private void setDefaultAddress(AddressItem item) {
		// The reply only triggers a failure toast; local flags and order are not changed by it.
		String url = HttpUrl.getSetDefaultAddress(HttpUrl.getUserId(this), item.uuid);
		MyOkHttpUtils.getInstance().sendGet(SelectGiftCarOrAddressdActivity.this, url, new MyOkHttpUtils.OkCallBack() {

			@Override
			public void onSucess(String result) {
				Gson gson = new Gson();
				Result r = gson.fromJson(result, Result.class);
				if (!"I0001".equals(r.flag)) {
					Toast.makeText(SelectGiftCarOrAddressdActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFaile(Exception exception) {
				Toast.makeText(SelectGiftCarOrAddressdActivity.this, R.string.network_connection_faile,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Stores the object under "msg" in this activity's own intent, so the caller receives it with
	 * the given result code when the screen closes.
	 */
	protected void returnData(Serializable obj, int recode) {
		Intent intent = getIntent();
		intent.putExtra("msg", obj);
		setResult(recode, intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if ("address_type".equals(intentType)) {
			getSelectAddress();
		}else if("card_type".equals(intentType)){
			initSelectGiftCard();
		}else if("my_card_type".equals(intentType)){
			initMyGiftCard();
		}
	}

	private void getSelectAddress() {
		// When offline, only a toast is shown and the current list stays as it is.
		if (!NetWorkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
		} else {
			DialogUtils.showLodingDialog(SelectGiftCarOrAddressdActivity.this);
			String url = HttpUrl.getUserAddressUrl(HttpUrl.getUserId(this));
			MyOkHttpUtils.getInstance().sendGet(SelectGiftCarOrAddressdActivity.this, url,
					new MyOkHttpUtils.OkCallBack() {

						@Override
						public void onSucess(String result) {
							DialogUtils.closeLodingDialog();
							Gson gson = new Gson();
							address = gson.fromJson(result, Addresss.class);
							if ("I0001".equals(address.flag)) {
								processAddressData(address);
							} else {
								// Keeps the previous list; the empty view appears only if no list
								// was loaded before.
								controlEmptyVisible(addressList);
								LogUtil.e(TAG, address.flag + ":" + address.desc);
							}
						}

						@Override
						public void onFaile(Exception exception) {
							controlEmptyVisible(addressList);
							Toast.makeText(SelectGiftCarOrAddressdActivity.this,
									R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
							DialogUtils.closeLodingDialog();
						}
					});
		}
	}

	private void processAddressData(Addresss address) {
		// Each successful fetch replaces addressList with a freshly sorted copy.
		addressList = sortAddressList(address.datas);
		controlEmptyVisible(addressList);
		adapter.setData(addressList);
		adapter.setType(intentType);
		// The adapter is attached only on the first load; later loads refresh its data instead.
		if (lv_show_cards.getAdapter() == null) {
			lv_show_cards.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		setDefaultAddress();
	}

	/**
	 * 方法说明：把默认地址排到地址列表的前面
	 */
	private List<AddressItem> sortAddressList(List<AddressItem> data) {
		// Non-default items keep their order, and each default is inserted at the front, so with
		// several defaults the last one found ends first. For example, [A(1), B(0), C(1)] becomes
		// [A], then [A, B], then [C, A, B]. An empty input gives an empty list.
		List<AddressItem> sortList = new ArrayList<AddressItem>();
		for (int i = 0; i < data.size(); i++) {
			if ("1".equals(data.get(i).isdefault)) {
				sortList.add(0, data.get(i));
			} else {
				sortList.add(data.get(i));
			}
		}
		return sortList;
	}

	/**
	 * 地址为空时界面显示，其他时候隐藏
	 */
	private void controlEmptyVisible(List<? extends Object> list) {
		// A null list and an empty list both show the empty message.
		if (list == null || list.size() == 0) {
			tv_card_empty.setVisibility(View.VISIBLE);
			lv_show_cards.setVisibility(View.GONE);
		} else {
			tv_card_empty.setVisibility(View.GONE);
			lv_show_cards.setVisibility(View.VISIBLE);
		}
	}

	// 初始化选择礼品卡的情况
	private void initSelectGiftCard() {
		// A new task is created on each call because an AsyncTask instance can only be executed
		// once.
		new SortGiftCardTask().execute(cardList);
	}

	/**
	 * 礼品卡排序的异步任务
	 */
	class SortGiftCardTask extends AsyncTask<List<Card>, Void, List<Card>> {
		List<Card> selectList = new ArrayList<Card>();
		List<Card> otherList = new ArrayList<Card>();

		@Override
		protected List<Card> doInBackground(List<Card>... params) {
			selectList.clear();
			otherList.clear();
			List<Card> taskList = params[0];
			Map<String, String> selectMap = pService.getAllCards();
			for (Card card : taskList) {
				if (selectMap.get(card.cardNo) == null) {
					otherList.add(card);
				} else {
					selectList.add(card);
				}
			}
			taskList.clear();
			taskList.addAll(selectList);
			taskList.addAll(otherList);
			return taskList;
		}

		@Override
		protected void onPostExecute(List<Card> result) {
			// Runs on the UI thread, so the views can be updated here.
			setGiftCardData(result);
		}

		private void setGiftCardData(List<Card> result) {
			tv_tittle.setText("礼品卡");
			tv_card_empty.setText("很遗憾,您暂时无可用的礼品卡");
			tv_bind.setText("+验证并绑定礼品卡");
			tv_top_right.setVisibility(View.GONE);
			controlEmptyVisible(result);
			adapter.setData(result);
			adapter.setType(intentType);
			if (lv_show_cards.getAdapter() == null) {
				lv_show_cards.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			// onBackPressed sets the activity result before the screen closes.
			onBackPressed();
			finish();
			break;
		case R.id.tv_bind_gift_card:
			// Both card modes open the bind screen; onRestart reloads the list when the user comes
			// back.
			if ("card_type".equals(intentType) || "my_card_type".equals(intentType)) {
				startActivity(new Intent(this, AddGiftCardActivity.class));
			} else if ("address_type".equals(intentType)) {
				Intent intent = new Intent(this, AddAddressActivity.class);
				// The string "add" marks a new address, whereas the edit path passes an
				// AddressItem under the same "msg" key.
				intent.putExtra("msg", "add");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In address mode, returns the item at the adapter's default position, but only if that
		// index is within the list; an empty list sets no result. In card_type mode the adapter's
		// selected cards are returned. my_card_type mode returns nothing.
		if ("address_type".equals(intentType)) {
			if (addressList != null && addressList.size() > 0)
				if(adapter.getDefaultPosition()<addressList.size())
				{
					returnData(addressList.get(adapter.getDefaultPosition()), 4);  
				}
		}else if("card_type".equals(intentType))
		{
			returnData(adapter.getSelectCards(), 5);
		}
		super.onBackPressed();
	}

	/**
	 * 地址列表条目的点击事件监听
	 */
	public interface WhenClickListener {
		void OnSetDefault(int position);

		void OnClickEditor(int position);

		void OnClickDelete(int position);
	}
}
