/*
 * Shows the bound union card's number and balance, then a paged list of its consumption history.
 * initData asks BenefitNetManager for the card, and a reply with flag I0001 goes to processData,
 * which stores the card id and requests the first page through getHistoryData. Each page is
 * appended to the shared list by processHistoryData and shown through one reused adapter. Pull-up
 * moves currentPage forward, and pull-down clears the list and starts again at page 0. A failed
 * history request closes the loading dialog, steps currentPage back and shows the network error
 * text in place of the list.
 */
package com.dravovik.benefit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.adapter.BenefitConsumeHistoryAdapter;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.UnionCard;
import com.dravovik.bean.UnionCardHistory;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.widget.MyRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BenefitCardDetailsActivity extends BaseActivity implements View.OnClickListener {

	private MyRefreshListView lv_hository;
	private TextView tv_card_number;
	private TextView tv_content_num;
	private TextView tv_top_back;
	private ImageView iv_search_consume;
	/**
	 * Zero-based page index. The request offset is currentPage * limit, so page 2 with limit 10
	 * starts at row 20.
	 */
	private int currentPage = 0;
	private int limit = 10;
	private String cartId;
	/**
	 * Holds every page received since the last pull-down, and the adapter is given this same list
	 * each time.
	 */
	private List<UnionCardHistory.UnionHistoryData> list = new ArrayList<UnionCardHistory.UnionHistoryData>();
	private BenefitConsumeHistoryAdapter adapter;
	private TextView tv_top_tittle;
	private TextView tv_no_history;
	private final String NO_DATA = "暂无消费记录!";
	private final String NET_ERROR = "网络连接失败,请检查!";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_benefit_details_layout);
		init();
	}
	
	private void init(){
		
		initView();
		initData();
	}
	
/**
 * 控制没有数据的时候显示的控件
 * @param datas
 * @param tips
 */
	private void controlEmptyVisible(List<UnionCardHistory.UnionHistoryData> datas,String tips){
		
		// A null or empty list hides the list view and shows tips in the empty-state text;
		// otherwise the list is shown and the text hidden.
		if(datas==null||datas.size()==0){
			
			lv_hository.setVisibility(View.GONE);
			tv_no_history.setVisibility(View.VISIBLE);
			tv_no_history.setText(tips);
		}else{
			
			lv_hository.setVisibility(View.VISIBLE);
			tv_no_history.setVisibility(View.GONE);
		}
	}
	
	private void initData(){
		
		// The card must load first, because its id is the key for every later history request.
		BenefitNetManager.getInstance(this).getUnionCardInfo(new MyOkHttpUtils.OkCallBack() {
			
			@Override
			public void onSucess(String result) {
				
				Gson gson = new Gson();
				UnionCard unionCard = gson.fromJson(result, UnionCard.class);
				
				// Any other flag leaves the card number, balance and history empty.
				if(unionCard.flag.equals("I0001")){
					 processData(unionCard);
				 }
			}
			
			@Override
			public void onFaile(Exception error) {
				
				controlEmptyVisible(null,NET_ERROR);
			}
		});
	}
	
	private boolean isFrist = true;
	private void processHistoryData(List<UnionCardHistory.UnionHistoryData> datas){
		
		// The empty or non-empty view is chosen only from the first history response, or the first
		// one after a failure. An empty later page therefore does not hide rows already shown.
		if(isFrist){
			controlEmptyVisible(datas,NO_DATA);
			isFrist = false;
		}
		
		// Pages are appended, so a refresh has to clear the list first, as pull-down does, or rows
		// would repeat.
		if(datas!=null&&datas.size()>0){
			
			list.addAll(datas);
		}
		
		// The adapter is created once, and setData is passed the same growing list so appended
		// rows appear.
		if(adapter==null){
			
			adapter = new BenefitConsumeHistoryAdapter(this);
		}
		
		adapter.setData(list);
		
		// The adapter is bound only on the first page; later pages reach the view through setData
		// alone.
		if(lv_hository.getAdapter()==null){
			
			lv_hository.setAdapter(adapter);
		}
	}
	
	
	protected void processData(UnionCard unionCard) {
		
		 // The id is kept in a field because the pull listeners reuse it for every later page.
		 cartId = unionCard.datas.cardid;
		 
		 tv_card_number.setText(cartId);
		 tv_content_num.setText(unionCard.datas.balance + "");
		 // Page 0 gives offset 0 for the first request.
		 currentPage = 0;
		 
		 getHistoryData(null, null, cartId, currentPage * limit, limit);
	}



	private void initView() {
		
		tv_card_number = (TextView) findViewById(R.id.tv_card_number);
		tv_content_num = (TextView) findViewById(R.id.tv_content_num);
		lv_hository = (MyRefreshListView) findViewById(R.id.lv_history);
		tv_top_back = (TextView) findViewById(R.id.tv_top_back);
		iv_search_consume = (ImageView) findViewById(R.id.iv_search_consume);
		tv_top_tittle = (TextView) findViewById(R.id.tv_top_tittle);
		tv_no_history  = (TextView) findViewById(R.id.tv_no_history);

		tv_top_back.setVisibility(View.VISIBLE);
		
		iv_search_consume.setOnClickListener(this);
		tv_top_back.setOnClickListener(this);
		
		lv_hository.setOnRefeshListener(new MyRefreshListView.OnRefeshListener() {
			
			@Override
			public void onPullUpRefresh() {
				
				DialogUtils.showLodingDialog(BenefitCardDetailsActivity.this);
				// Advance before asking: going from page 0 to 1 requests offset 10. If the request
				// fails, onFaile steps the page back.
				currentPage = currentPage+1;
				getHistoryData(null, null, cartId, currentPage*limit, limit);
			}
			
			@Override
			public void onPullDownToRefresh() {
				
				DialogUtils.showLodingDialog(BenefitCardDetailsActivity.this);
				
				// Clearing before the request means the refreshed first page replaces the rows
				// instead of extending them.
				if(list!=null&&list.size()>0){
					
					list.clear();
				}
				
				currentPage = 0;
				getHistoryData(null, null, cartId, currentPage*limit, limit);
			}
		});
	}



	protected void getHistoryData(Date startTime, Date endTime,
			String cartId, int start, int limit) {
		
		 BenefitNetManager.getInstance(this).getUnionCardHistory(startTime, endTime, cartId, start, limit,
				 new MyOkHttpUtils.OkCallBack() {
					
					@Override
					public void onSucess(String result) {
						
						DialogUtils.closeLodingDialog();
						Gson gson = new Gson();
						UnionCardHistory historys = gson.fromJson(result, UnionCardHistory.class);
						
						// Only I0001 adds rows. I0002 ends the refresh with true and adds nothing,
						// and any other flag keeps the list as it is without ending the refresh.
						if("I0001".equals(historys.flag)){
							
							processHistoryData(historys.datas);
							lv_hository.complateRefesh(false);
							
						}else if("I0002".equals(historys.flag)){
								
							lv_hository.complateRefesh(true);
						}
					}
					
					@Override
					public void onFaile(Exception error) {
						
						DialogUtils.closeLodingDialog();
						lv_hository.complateRefesh(false);
						// Reset so that, once this error text has replaced the list, the next
						// successful page decides again between list and empty text.
						isFrist = true;
						// Undo the pull-up advance so the same offset is asked for again; page 0
						// stays at 0.
						if(currentPage>0){
							currentPage = currentPage-1;
						}
						controlEmptyVisible(null,NET_ERROR);
					}
				});
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_top_back:
			
			onBackPressed();
			break;

		default:
			break;
		}
		
	}
}
