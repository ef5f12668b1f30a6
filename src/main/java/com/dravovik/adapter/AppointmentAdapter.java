/*
 * Lists appointments, showing each one's name, content, a short creation date and an unread mark.
 * The unread mark appears only for the "AM" customer type. Tapping a row opens a screen that
 * depends on customer type and appointment status, passing the appointment under the "msg" extra.
 * For a non-"CS" user, the tap also marks a shown-unread appointment as read through
 * AppointmentManager.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.appointment.AppointmentManager;
import com.dravovik.appointment.ServiceSelectorActivity;
import com.dravovik.appointment.ShowAppointmentActivity;
import com.dravovik.bean.ApponitmentList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppointmentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private IsgoApplication application;
	private List<ApponitmentList.Appointment> list;

	public AppointmentAdapter(Context context) {
		this.context = context;
		application = (IsgoApplication) context.getApplicationContext();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only keeps the reference and does not call notifyDataSetChanged, so the caller must refresh
	 * the list afterwards.
	 */
	public void setDate(List<ApponitmentList.Appointment> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Until setDate is called the list is null, and the adapter reports no rows.
		return list != null ? list.size() : 0;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_appointment_layout,
					null);
			holder.tv_appointment_tittle = (TextView) convertView
					.findViewById(R.id.tv_appointment_tittle);
			holder.tv_appointment_time = (TextView) convertView
					.findViewById(R.id.tv_appointment_time);
			holder.tv_appointment_detail = (TextView) convertView
					.findViewById(R.id.tv_appointment_detail);
			holder.iv_appointment_flag = (ImageView) convertView
					.findViewById(R.id.iv_appointment_flag);
			// Each holder owns its own formatters, which parse the full timestamp and render it as
			// a two-digit year, month and day.
			holder.format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			holder.format2 = new SimpleDateFormat("yy/MM/dd");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ApponitmentList.Appointment appointment = list.get(position);
		holder.tv_appointment_tittle.setText(appointment.sname);
		holder.tv_appointment_detail.setText(appointment.acontent);
		// If createtime fails to parse, the time view is left with whatever text it already held.
		try {
			Date date = holder.format.parse(appointment.createtime);
			holder.tv_appointment_time.setText(holder.format2.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The mark shows only for "AM" users and only while cisread is 0. Every other type always
		// hides it.
		if ("AM".equals(application.getCustomerType())) {
			if (appointment.cisread == 0) {
				holder.iv_appointment_flag.setVisibility(View.VISIBLE);
			} else {
				holder.iv_appointment_flag.setVisibility(View.GONE);
			}
		} else {
			holder.iv_appointment_flag.setVisibility(View.GONE);
		}
		final ViewHolder finalHolder = holder;
		// A new listener is set on each bind, replacing the old one, so a recycled view always
		// opens the appointment it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For "CS" users, an astatus of 0 opens the service selector and any other value
				// opens the detail view. The mark is then hidden locally.
				if ("CS".equals(application.getCustomerType())) {
					if (appointment.astatus == 0) {
						Intent intent = new Intent(context,
								ServiceSelectorActivity.class);
						intent.putExtra("msg", appointment);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								ShowAppointmentActivity.class);
						intent.putExtra("msg", appointment);
						context.startActivity(intent);
					}
					finalHolder.iv_appointment_flag.setVisibility(View.GONE);
				} else {
					// The visible mark stands for unread here, so the read state is sent only when
					// it was showing. The mark itself stays until the row is rebound.
					if (finalHolder.iv_appointment_flag.getVisibility() == View.VISIBLE) {
						AppointmentManager.getInstance(context).setReadState(
								appointment.aid);
					}
					Intent intent = new Intent(context,
							ShowAppointmentActivity.class);
					intent.putExtra("msg", appointment);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_appointment_tittle;
		TextView tv_appointment_time;
		TextView tv_appointment_detail;
		ImageView iv_appointment_flag;
		SimpleDateFormat format;
		SimpleDateFormat format2;
	}
}
