/*
 * Lets the user decide whether an invoice is wanted, pick a person or company header (with a
 * company name), and choose the invoice content from a config-supplied list. The choice is
 * returned as an Order.InvoiceObj result and saved in the "config" SharedPreferences. onCreate
 * creates an empty InvoiceObj, wires the views in init, and then processData restores the last
 * saved choices through the same when* helpers that the click handler uses. Those helpers keep
 * button selection, panel visibility, the invoiceObj fields and the needInvo/header strings in
 * step, and saveData later writes those strings back. Saving checks the company name, sets the
 * result, persists the choice and closes the screen.
 */
package com.dravovik.shopcar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravovik.ISGO.R;
import com.dravovik.adapter.InvoiceContentAdapter;
import com.dravovik.bean.ConfigInfo;
import com.dravovik.bean.Order;
import com.dravovik.minterface.Constant;
import com.dravovik.utils.CommitOrderUtils;
import com.dravovik.widget.CustomTextView;
import com.dravovik.widget.MyGrvideView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票信息
 * 
 */
public class SelectInvoiceActivity extends Activity implements
		View.OnClickListener, Constant {

	private CustomTextView tv_back;
	private CustomTextView tv_no_get_invoice;
	private CustomTextView tv_get_invoice;
	private CustomTextView tv_save_invoice;
	private LinearLayout ll_information_invoice;
	private EditText et_company_name;
	private CustomTextView tv_common_invoice;
	private CustomTextView tv_personal_invoice;
	private CustomTextView tv_company_invoice;
	private MyGrvideView gv_content; // 发票内容
	private SharedPreferences sp;
	private InvoiceContentAdapter adapter;
	/**
	 * The object handed back to the caller, filled in step by step by the when* helpers and by the
	 * content grid's selection listener.
	 */
	private Order.InvoiceObj invoiceObj;

	/**
	 * Trimmed company name from the last save click, null until then; it is persisted even when
	 * the header is personal.
	 */
	private String company;
	private String header;
	private String content;
	private String needInvo;

	private final String PERSON = "个人";
	private final String COMPANY = "公司";
	private final String KEY_HEADER = "key_header";
	private final String KEY_COMPANY = "key_company";
	private final String KEY_CONTENT = "key_content";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_invoice_layout);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// InvoiceObj is an inner class of Order, so an Order instance is needed to construct it.
		invoiceObj = new Order().new InvoiceObj();
		// init must run first because processData's helpers touch the view fields that init
		// assigns.
		init();
		processData();
	}

	/**
	 * 首先从SharedPreferences中获取上次需要发票的状况，上次选择的发票头，公司名称以及发票内容
	 */
	private void processData() {
		// With nothing saved, the default is the no-invoice string, so a first visit opens in the
		// no-invoice state with the info panel hidden.
		String needStr = sp.getString("key_needInvo", "不开发票");
		if ("开具发票".equals(needStr)) {
			whenGetinvoice();
			// whenCommon only marks the common invoice button as selected, and nothing in this
			// class clears it.
			whenCommon();
		} else {
			whenNogetInvoice();
		}

		String headerStr = sp.getString(KEY_HEADER, "");
		if (PERSON.equals(headerStr)) {
			whenPersonal();
		} else if (COMPANY.equals(headerStr)) {
			whenCompany();
		} else {
			// Any other stored value, including the empty default, falls back to the personal
			// header.
			whenPersonal();
		}

		String companyStr = sp.getString(KEY_COMPANY, "");
		et_company_name.setText(companyStr);
		// Puts the cursor after the restored name.
		et_company_name.setSelection(companyStr.length());

		// If info is null, creatContent does nothing: the grid gets no adapter and
		// invoiceObj.content stays unset.
		ConfigInfo info = CommitOrderUtils.getConfigInfo(this);
		creatContent(info);
	}

	/**
	 * Content choices copied from config; indexes here match the grid adapter's positions.
	 */
	private List<String> list = new ArrayList<String>();

	/**
	 * 创建发票内容
	 */
	private void creatContent(ConfigInfo info) {
		if (info != null) {
			list.clear();
			list.addAll(info.map.invoiceContent);
			// With an empty content list, no adapter is created and the grid stays blank.
			if(list.size() != 0){
				int lastContentPosition = getLastSelectContent();
				// Content is preselected so that saving without tapping the grid still returns
				// one. For example, if the saved content sits at index 2, the adapter highlights 2
				// and content = list.get(2).
				invoiceObj.content = list.get(lastContentPosition);
				adapter = new InvoiceContentAdapter(this);
				// The selected position is set before the data is pushed, so the first draw
				// already shows the highlight.
				adapter.setSelectPosition(lastContentPosition);
				gv_content.setAdapter(adapter);
				adapter.setDataAndNotify(list);
				adapter.setOnSelectListener(new InvoiceContentAdapter.OnSelectListener() {

					@Override
					public void onSelect(int selectPosition) {
						adapter.setSelectPosition(selectPosition);
						adapter.notifyDataSetChanged();
						// 需要获取内容
						invoiceObj.content = list.get(selectPosition);
					}
				});
			}
		}
	}

	/**
	 * 从sp中找到上次选择的发票内容位置
	 */
	private int getLastSelectContent() {
		// Returns the index of the saved content string, or 0 when it is absent. For example, with
		// list [A, B] and a saved value of C, the result is 0.
		String invoiceContent = sp.getString(KEY_CONTENT, "");
		for (int i = 0; i < list.size(); i++) {
			if (invoiceContent.equals(list.get(i))) {
				return i;
			}
		}
		return 0;
	}

	private void init() {
		((CustomTextView) findViewById(R.id.tv_top_tittle)).setText("发票信息");
		tv_back = (CustomTextView) findViewById(R.id.tv_top_back);
		tv_back.setVisibility(View.VISIBLE);
		tv_no_get_invoice = (CustomTextView) findViewById(R.id.tv_no_get_invoice);
		tv_get_invoice = (CustomTextView) findViewById(R.id.tv_get_invoice);
		tv_save_invoice = (CustomTextView) findViewById(R.id.tv_save_invoice);
		ll_information_invoice = (LinearLayout) findViewById(R.id.ll_information_invoice);
		et_company_name = (EditText) findViewById(R.id.et_company_name);
		et_company_name.setSelection(et_company_name.getText().length());
		tv_common_invoice = (CustomTextView) findViewById(R.id.tv_common_invoice);
		tv_personal_invoice = (CustomTextView) findViewById(R.id.tv_personal_invoice);
		tv_company_invoice = (CustomTextView) findViewById(R.id.tv_company_invoice);
		gv_content = (MyGrvideView) findViewById(R.id.gv_content);

		tv_get_invoice.setOnClickListener(this);
		tv_no_get_invoice.setOnClickListener(this);
		tv_common_invoice.setOnClickListener(this);
		tv_personal_invoice.setOnClickListener(this);
		tv_company_invoice.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_save_invoice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			onBackPressed();
			break;
		case R.id.tv_no_get_invoice:
			// The isSelected guards skip re-applying a state that is already active.
			if (!tv_no_get_invoice.isSelected()) {
				whenNogetInvoice();
			}
			break;
		case R.id.tv_get_invoice:
			if (!tv_get_invoice.isSelected()) {
				whenGetinvoice();
				whenCommon();
			}
			break;
		case R.id.tv_common_invoice:
			if (!tv_common_invoice.isSelected()) {
				whenCommon();
			}
			break;
		case R.id.tv_personal_invoice:
			if (!tv_personal_invoice.isSelected()) {
				whenPersonal();
			}
			break;
		case R.id.tv_company_invoice:
			if (!tv_company_invoice.isSelected()) {
				whenCompany();
			}
			break;
		case R.id.tv_save_invoice:
			// Trimming makes a whitespace-only name count as empty.
			String company_name = et_company_name.getText().toString().trim();
			company = company_name;
			// headerContent carries the name only for a wanted invoice with a company header;
			// otherwise it is cleared so that a name typed earlier is not returned.
			if (invoiceObj.flag) {
				if (COMPANY.equals(invoiceObj.headerType)) {
					if (TextUtils.isEmpty(company_name)) {
						Toast.makeText(SelectInvoiceActivity.this, "请输入公司名称",
								Toast.LENGTH_SHORT).show();
						// Returning here keeps the screen open, with nothing returned or saved.
						return;
					} else {
						invoiceObj.headerContent = company_name;
					}
				} else {
					invoiceObj.headerContent = "";
				}
			} else {
				invoiceObj.headerContent = "";
			}
			// The result is set before onBackPressed so that the calling activity receives it.
			returnData(invoiceObj);
			saveData();
			onBackPressed();
			break;

		default:
			break;
		}

	}

	/**
	 * 把本次选择信息保存在sp中
	 */
	private void saveData() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("key_needInvo", needInvo);
		editor.putString(KEY_HEADER, header);
		editor.putString(KEY_CONTENT, invoiceObj.content);
		editor.putString(KEY_COMPANY, company);
		// commit writes synchronously before the screen closes.
		editor.commit();
	}

	/**
	 * 返回数据
	 * 
	 * @param obj
	 */
	private void returnData(Order.InvoiceObj obj) {
		Intent intent = new Intent();
		intent.putExtra("msg", obj);
		// Result code 3, with the invoice object under "msg"; the caller must check for this code.
		setResult(3, intent);
	}

	/**
	 * 选择公司抬头账户的时候需要填写信息
	 */
	private void whenCompany() {
		tv_personal_invoice.setSelected(false);
		tv_company_invoice.setSelected(true);
		// The company header needs a name, so the input is shown; whenPersonal hides it again.
		et_company_name.setVisibility(View.VISIBLE);
		invoiceObj.headerType = COMPANY;
		header = COMPANY;
	}

	/**
	 * 选择普通抬头信息的时候不需要填写其它的信息
	 */
	private void whenPersonal() {
		tv_personal_invoice.setSelected(true);
		tv_company_invoice.setSelected(false);
		et_company_name.setVisibility(View.GONE);
		invoiceObj.headerType = PERSON;
		header = PERSON;
	}

	private void whenCommon() {
		tv_common_invoice.setSelected(true);
	}

	/**
	 * 点击需要发票的时候，除了设置按钮状态，还要对子控制条目进行处理
	 */
	private void whenGetinvoice() {
		tv_no_get_invoice.setSelected(false);
		tv_get_invoice.setSelected(true);
		ll_information_invoice.setVisibility(View.VISIBLE);
		// flag decides in the save branch whether header validation applies at all.
		invoiceObj.flag = true;
		needInvo = "开具发票";
	}

	/**
	 * 点击不需要发票的时候，除了设置按钮状态，还要对子控制条目进行处理
	 */
	private void whenNogetInvoice() {
		tv_no_get_invoice.setSelected(true);
		tv_get_invoice.setSelected(false);
		ll_information_invoice.setVisibility(View.GONE);
		invoiceObj.flag = false;
		needInvo = "不开发票";
	}
}
