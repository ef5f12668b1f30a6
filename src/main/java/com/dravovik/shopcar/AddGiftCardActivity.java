/*
 * Binds a gift card to the current user. The user enters a card number and password, which are
 * checked locally for presence and a minimum password length of 4. The number is uppercased and
 * sent with the user id in the URL, and the password goes in a multipart form. Each known result
 * flag maps to its own toast, and only success closes the screen.
 */
package com.dravovik.shopcar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.Result;
import com.dravovik.postfromdata.FormFieldKeyValuePair;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.widget.CustomTextView;
import com.dravovik.widget.MyEditText;

import java.util.ArrayList;
import java.util.List;

/**
 *  添加礼品卡绑定
 */
public class AddGiftCardActivity extends BaseActivity implements View.OnClickListener {
	private MyEditText et_card_number;
	private MyEditText et_card_password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_gift_card_layout);
		init();
	}

	private void init() {
		CustomTextView tv_back=(CustomTextView) findViewById(R.id.tv_top_back);
		tv_back.setOnClickListener(this);
		tv_back.setVisibility(View.VISIBLE);
		CustomTextView  tv_tittle=(CustomTextView) findViewById(R.id.tv_top_tittle);
		tv_tittle.setText("礼品卡绑定");
		et_card_number=(MyEditText) findViewById(R.id.et_add_gift_card_number);
		et_card_password=(MyEditText) findViewById(R.id.et_add_gift_card_password);
		CustomTextView tv_save_gift_card=(CustomTextView) findViewById(R.id.tv_save_gift_card);
		tv_save_gift_card.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_top_back:
			onBackPressed();
			break;
		case R.id.tv_save_gift_card:
			String gift_number=et_card_number.getText().toString().trim();
			String gift_password=et_card_password.getText().toString().trim();
			// Only the first failing check shows a toast; a 3-character password stops at the
			// length check, a 4-character one is sent.
			if(TextUtils.isEmpty(gift_number)){
				Toast.makeText(this, "请输入12位卡号", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(gift_password)){
				Toast.makeText(this, "请输入4-6位密码", Toast.LENGTH_SHORT).show();
			}else if(gift_password.length()<4){
				Toast.makeText(this, "密码位数不能小于4位", Toast.LENGTH_SHORT).show();
			}
			else{
				// Uppercasing makes entry case-insensitive, so "ab12" is sent as "AB12".
				bindGiftCard(gift_number.toUpperCase(),gift_password);				
			}
			
			break;

		default:
			break;
		}
		
	
		
	}
	private void bindGiftCard(String gift_number,String gift_password) {
		// The user id and card number go into the URL, the password into the POST form.
		String url=HttpUrl.getBindCardUrl(HttpUrl.getUserId(this),gift_number);
		List<FormFieldKeyValuePair> fields=new ArrayList<FormFieldKeyValuePair>();
		fields.add(new FormFieldKeyValuePair("cardPwd",gift_password));
		MyOkHttpUtils.getInstance().multipartPost(this, url, fields, new MyOkHttpUtils.OkCallBack() {
			
			@Override
			public void onSucess(String json) {
					Gson gson=new Gson();
					Result result=gson.fromJson(json, Result.class);
					String flag=result.flag;
					// A flag not listed here shows nothing and leaves the screen open.
					if("I0001".equals(flag)){
						Toast.makeText(AddGiftCardActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
						finish();
					}else if("03010004".equals(flag)){
						Toast.makeText(AddGiftCardActivity.this, "该礼品卡无效", Toast.LENGTH_SHORT).show();
					}else if("03010003".equals(flag)){
						Toast.makeText(AddGiftCardActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
					}else if("03010008".equals(flag)){
						Toast.makeText(AddGiftCardActivity.this, "礼品卡没有激活", Toast.LENGTH_SHORT).show();
					}else if("03010009".equals(flag)){
						Toast.makeText(AddGiftCardActivity.this, "该礼品卡不能重复绑定", Toast.LENGTH_SHORT).show();
					}else if("03010010".equals(flag)){
						Toast.makeText(AddGiftCardActivity.this, "礼品卡绑定失败", Toast.LENGTH_SHORT).show();
					}
					
				

			}
			
			@Override
			public void onFaile(Exception exception) {
				// A transport failure shows the network error and leaves the inputs as they are.
				Toast.makeText(AddGiftCardActivity.this, R.string.network_connection_faile, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	
}
