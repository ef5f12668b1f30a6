/*
 * Turns a list of MyOrderItem records into order rows. Each row shows its sub-orders in a nested
 * MyOrdersItemAdapter, the order total and one action label chosen from the order's dataType. The
 * action button does one of two things. For an order awaiting payment, it writes the order into
 * static Constants fields and opens OnLinePayActivity. For two other dataTypes, it runs
 * StatisticianTask, which builds a JSON list of every product in the order off the main thread. It
 * then sends that list through OrderUtils.Buy, and on success it closes MyOrdersActivity and calls
 * the shop-car switch on Constants.mainActivity.
 */
package com.dravovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.bean.MyOrder.MyOrderItem;
import com.dravovik.bean.MyOrder.OrderItem;
import com.dravovik.bean.MyOrder.ProductItem;
import com.dravovik.bean.Result;
import com.dravovik.shopcar.Constants;
import com.dravovik.shopcar.MyOrdersActivity;
import com.dravovik.shopcar.OnLinePayActivity;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.NumberUtil;
import com.dravovik.utils.OrderUtils;
import com.dravovik.utils.OrderUtils.OnUpdateListener;
import com.dravovik.widget.CustomTextView;
import com.dravovik.widget.MyListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowMyOrdersAdapter extends BaseAdapter{
	
	/**
	 * Log tag used when the buy request in StatisticianTask fails.
	 */
	private String TAG = ShowMyOrdersAdapter.class.getSimpleName();
	/**
	 * Holds the caller's list as is; setData does not call notifyDataSetChanged, so the caller
	 * must refresh the view after changing it.
	 */
	private List<MyOrderItem> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Shared by the constructor and the StatisticianTask callbacks, which send the buy request and
	 * switch to the shop car.
	 */
	private OrderUtils orderUtils;

	public ShowMyOrdersAdapter(Context context){
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		orderUtils = new OrderUtils(context);
	}
	
	public void setData(List<MyOrderItem> list){
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is never asked for a row before setData
		// supplies data.
		return list != null && list.size()>0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		 ViewHolder holder = null;
		 
         if (convertView == null) {
        	 holder = new ViewHolder();
        	 // The row is inflated without a parent, so the layout params of the root of
        	 // item_order_layout are not applied; the SuppressLint above covers this.
        	 convertView = inflater.inflate(R.layout.item_order_layout, null);
        	 holder.listView = (MyListView) convertView.findViewById(R.id.lv_order_item);
        	 holder.tv_order_item_next = (CustomTextView) convertView.findViewById(R.id.tv_order_item_next);
        	 holder.tv_ordre_item_price = (CustomTextView) convertView.findViewById(R.id.tv_ordre_item_price);
        	 holder.vi_orders_divides = convertView.findViewById(R.id.vi_orders_divides);
        	 // Each recycled row owns one nested adapter and keeps it; binding a new position only
        	 // replaces that adapter's data, type and pay order id.
        	 holder.adapter = new MyOrdersItemAdapter(context);
        	 // The holder rides on the view's tag so that a recycled convertView skips the
        	 // findViewById lookups.
        	 convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag(); 
        }
        
        // Only the last row hides its divider; the else branch is needed because a recycled view
        // may come from a row that was last before.
        if(position == list.size()-1){
        	holder.vi_orders_divides.setVisibility(View.GONE);
        }else{
        	holder.vi_orders_divides.setVisibility(View.VISIBLE);
        }
        
        final MyOrderItem orderItem = list.get(position);
        final String dataType = orderItem.dataType;
        final String payOrderId = orderItem.payOrderId;
        // The dataType is passed down before the data, so the nested rows can be drawn for this
        // order's state.
        holder.adapter.setDataType(dataType);
        setNextDetails(holder.tv_order_item_next,dataType);
        // gathering must be a numeric string: a null value or text that is not a number throws
        // here and stops the row from binding.
        double gathering = Double.parseDouble(orderItem.gathering);
        String keepGathering = NumberUtil.doubleKeep(gathering);
        holder.tv_ordre_item_price.setText(keepGathering+"");
        holder.adapter.setData(orderItem.subOrderDetails);
        //订单编号
        holder.adapter.setPayOrderId(payOrderId);
        // setAdapter is called again on every bind, after the data and pay order id are set, so
        // the nested list is rebuilt for this order.
        holder.listView.setAdapter(holder.adapter);
        
        String status = holder.tv_order_item_next.getText().toString().trim();
        
        // A new listener is set on each bind and replaces the one from the view's earlier
        // position, so a tap always acts on this row's captured order.
        holder.tv_order_item_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				   //待支付
			        if("DSKORDER".equals(dataType)){
			        	// The count stored is the number of sub-orders, not of products; these
			        	// static fields are written before the activity starts.
			        	List<OrderItem> list = orderItem.subOrderDetails;
			        	Constants.CURRENT_ORDER_NUM = list.size();
			        	Constants.CURRENT_ORDER_PRICE = orderItem.gathering;
			        	Constants.CURRENT_ORDER_PAY_WAY = "在线支付";
			        	Constants.CURRENT_PAY_ORDER_ID = orderItem.payOrderId;
			        	Intent payIntent = new Intent(context,OnLinePayActivity.class);
			        	// The pay order id also goes to the payment screen as the "msg" extra.
			        	payIntent.putExtra("msg", payOrderId);
			        	context.startActivity(payIntent);
			        	
			        //已完成	
			        }else if("CGORDER".equals(dataType)){
			        	// Completed and cancelled orders share the same action: the whole order is
			        	// sent through StatisticianTask.
			        	new StatisticianTask().execute(orderItem);
			        	
			        //已取消	
			        }else if("SBORDER".equals(dataType)){
			        	new StatisticianTask().execute(orderItem);
			        	
			        //待送货		
			        }else if("DSHORDER".equals(dataType)){
			        	
			        //订单取消	
			        }else if("QXORDER".equals(dataType)){
			        	
			        //订单转送货	
			        }else if("ZDSXORDER".equals(dataType)){
			        	
			        }
				
			}
		});

		return convertView;
	}
	
	/**
	 * Maps dataType to the button label and visibility. Three dataTypes share the "配送中" branch,
	 * and two get a hidden "删除订单" label. A dataType that matches no branch leaves the text and
	 * visibility the recycled view last had. The click handler only acts on DSKORDER, CGORDER and
	 * SBORDER.
	 */
	private void setNextDetails(CustomTextView tv_order_item_next,String dataType) {
		//待支付
		if("DSKORDER".equals(dataType)){
			 tv_order_item_next.setText("去支付");
			 tv_order_item_next.setVisibility(View.VISIBLE);
		//已完成
		}else if("CGORDER".equals(dataType)){
			tv_order_item_next.setText("再次购买");
			tv_order_item_next.setVisibility(View.VISIBLE);
		//已取消
		}else if("SBORDER".equals(dataType)){
			tv_order_item_next.setText("再次购买");
			tv_order_item_next.setVisibility(View.VISIBLE);
		//待送货
		}else if("DSHORDER".equals(dataType)||"HDFKQRORDER".equals(dataType)||"HDFKDSHORDER".equals(dataType)){
			tv_order_item_next.setText("配送中");
			tv_order_item_next.setVisibility(View.VISIBLE);
		//订单取消
		}else if("QXORDER".equals(dataType)){
			tv_order_item_next.setText("删除订单");
			tv_order_item_next.setVisibility(View.GONE);
		//订单转送货	
		}else if("ZDSXORDER".equals(dataType)){
			tv_order_item_next.setText("删除订单");
			tv_order_item_next.setVisibility(View.GONE);
		//货到付款待确认	
		}else if("HDFKDQRORDER".equals(dataType)){
			tv_order_item_next.setText("等待确认");
			tv_order_item_next.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Views and nested adapter of one row, created once per inflated view and reused on recycling.
	 */
	class ViewHolder{
		MyListView listView;
		CustomTextView tv_order_item_next;
		CustomTextView tv_ordre_item_price;
		View vi_orders_divides;
		MyOrdersItemAdapter adapter;
	}
	
	/**
	 * 统计商品
	 */
	class StatisticianTask extends AsyncTask<MyOrderItem, Void, JSONObject>{
		/**
		 * Builds {"userId", "datas": [...]} with one entry per product across all sub-orders, each
		 * with quantity 1. For example, sub-orders holding 2 and 1 products give three entries.
		 * The array is put into params1 before it is filled; JSONObject keeps the reference, so
		 * the later entries still appear in the body.
		 */
		@Override
		protected JSONObject doInBackground(MyOrderItem... params) {
			JSONObject params1 = new JSONObject();
			JSONArray array = new JSONArray();
			try {
				params1.put("userId", HttpUrl.getUserId(context));
				params1.put("datas", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only the first argument is read; execute is always called with a single order.
			List<OrderItem> orderList = params[0].subOrderDetails;
			for(OrderItem orderItem:orderList){
				List<ProductItem> productList = orderItem.orderDetailMid;
				for(ProductItem product:productList){
					JSONObject object = new JSONObject();
					try {
						object.put("customerId", HttpUrl.getUserId(context));
						object.put("productId", product.productId);
						// The quantity is fixed at 1 whatever amount was on the original order.
						object.put("quantity", 1);
						array.put(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			return params1;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// onPostExecute runs on the main thread, where the Toasts and the activity finish in
			// the callbacks below are called.
			orderUtils.Buy(result, new OnUpdateListener() {
				@Override
				public void updateSucess(String response) {
					Gson gsonG = new Gson();
					// This local result hides the method's JSONObject parameter of the same name
					// inside the callback.
					Result result = gsonG.fromJson(response,Result.class);
					// Only the flag value "I0001" takes the branch that closes MyOrdersActivity
					// and switches to the shop car; any other flag shows the failure Toast.
					if("I0001".equals(result.flag)){
						Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
						((MyOrdersActivity)context).finish();
						//刷新购物车
						orderUtils.swtichToShopCar(Constants.mainActivity);
					}else{
						Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void updateFail(String s) {
					// A transport failure shows the network-error string and logs the message;
					// "+\"\"" keeps a null message from reaching the logger as null.
					Toast.makeText(context,R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
					LogUtil.e(TAG, s+"");
				}
			});
		}
	}
}
