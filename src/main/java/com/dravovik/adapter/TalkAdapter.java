/*
 * Binds a chat history to two row layouts: one for messages whose createuserid equals the current
 * user's id, and one for the other party. setData supplies the messages and setOtherInfo supplies
 * the other party's head icon; image taps call showPicListener directly. Each row gets a timestamp
 * and shows text, or an image when rcontent is empty. Own messages show their send state through a
 * progress bar and a fail icon chosen by sendState. Taps on failed text, or on an image with no
 * big picture, go to the listeners for resending. The first own-message row inflated sets
 * overEnable and notifies enableOverListener once.
 */
package com.dravovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.bean.OtherInfo;
import com.dravovik.bean.QuestionList;
import com.dravovik.minterface.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息列表
 */
public class TalkAdapter extends BaseAdapter implements Constant{

	private Context context;
	private LayoutInflater inflater;
	private List<QuestionList.MSG> list;
	private IsgoApplication application ;
	/**
	 * Parses createtime in the "yyyy-MM-dd HH:mm:ss" form; dateFormat below renders it for
	 * display.
	 */
	private SimpleDateFormat stringFormat;
	private SimpleDateFormat dateFormat;
	/**
	 * Read once in the constructor; getItemViewType compares each message's createuserid against
	 * it.
	 */
	private String userId;
	private OnShowBigPicListener showPicListener;
	private OtherInfo.Info info;
	private String lastCreateTime;
	private String dataType;//聊天记录是消息还是订单
	private OnCanEnableOverListener enableOverListener;
	/**
	 * Becomes true when the first own-message row is inflated and is never reset, so canEnableOver
	 * fires at most once per adapter.
	 */
	private boolean overEnable;
	private String currentPic,bigPic,path;
	private OnTextRepeatListener textSendListener;
	/**
	 * View types must fall within 0 to getViewTypeCount()-1, which is why these are 0 and 1.
	 */
	private final int  OTHER_TYPE = 0;
	private final int ME_TYPE = 1;
	private long lastDate = 0;
	/**
	 * 1000 × 60 × 5 = 300,000 ms, i.e. five minutes between shown timestamps.
	 */
	private final long INTERVAL = 1000 * 60 * 5;

	public TalkAdapter(Context context) {
		this.context=context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		application = (IsgoApplication) context.getApplicationContext();
		userId = application.getUserId_2();
		stringFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	}

	public OnTextRepeatListener getTextSendListener() {
        return textSendListener;
    }

    public void setTextSendListener(OnTextRepeatListener textSendListener) {
        this.textSendListener = textSendListener;
    }
    public void setDataType(String dataType){
		this.dataType=dataType;
	}
	public void setEnableOverListener(OnCanEnableOverListener enableOverListener1){
		this.enableOverListener=enableOverListener1;
	}
	public boolean getOverEnable(){
		return overEnable;
	}
	public void setOtherInfo(OtherInfo.Info info1){
		this.info=info1;
	}
	public void setData(List<QuestionList.MSG> msgList){
		this.list=msgList;
	}
	public void setShowBigPicListener(OnShowBigPicListener showBigPicListener){
		this.showPicListener=showBigPicListener;
	}

	@Override
	public int getCount() {
		return list!=null ? list.size() : 0;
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
	public int getItemViewType(int position){
		// For example, userId "42" and createuserid "42" give ME_TYPE; any other id gives
		// OTHER_TYPE.
		return list.get(position).createuserid.equals(userId) ? ME_TYPE : OTHER_TYPE;
	}
	@Override
	public int getViewTypeCount(){
		// With two types, the ListView recycles each layout separately, so a convertView's tag
		// always matches the holder class for its type.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OtherHolder otherHolder=null;
		MeHolder meHolder = null;
		// The type is computed first so the inflate branch and the reuse branch both pick the
		// holder class that matches the layout.
		int type = getItemViewType(position);
		final QuestionList.MSG msg=list.get(position);
		if (convertView == null) {
			switch (type) {
			case  OTHER_TYPE:
				otherHolder = new OtherHolder();
				convertView=inflater.inflate(R.layout.talk_msg_other_layout, null);				
				otherHolder.tv_other_msg_time=(TextView) convertView.findViewById(R.id.tv_other_msg_time);
				otherHolder.iv_other_head_icon=(ImageView) convertView.findViewById(R.id.iv_other_head_icon);
				otherHolder.tv_other_content=(TextView) convertView.findViewById(R.id.tv_other_content);
				otherHolder.iv_other_content=(ImageView) convertView.findViewById(R.id.iv_other_content);
				
				convertView.setTag(otherHolder);
				break;
			case ME_TYPE:
				// This runs only when a row is inflated, not when a recycled row is rebound, so
				// the flag flips the first time an own message appears on screen.
				if (!overEnable) {
					overEnable = true;
					if (enableOverListener!=null) {
						enableOverListener.canEnableOver();
					}
				}
				meHolder = new MeHolder();
				convertView = inflater.inflate(R.layout.talk_msg_me_layout, null);
				meHolder.tv_me_msg_time = (TextView) convertView.findViewById(R.id.tv_me_msg_time);
				meHolder.iv_me_head_icon = (ImageView) convertView.findViewById(R.id.iv_me_head_icon);
				meHolder.tv_me_content = (TextView) convertView.findViewById(R.id.tv_me_content);
				meHolder.iv_me_content = (ImageView) convertView.findViewById(R.id.iv_me_content);
				meHolder.iv_send_faile = (ImageView) convertView.findViewById(R.id.iv_send_faile);
				meHolder.pb_send = (ProgressBar) convertView.findViewById(R.id.pb_send);
				convertView.setTag(meHolder);
				break;
			}


		}else {
			switch (type) {
			case OTHER_TYPE:
				otherHolder = (OtherHolder) convertView.getTag();
				break;
			case ME_TYPE:
				meHolder = (MeHolder) convertView.getTag();
			}
		}

		switch (type) {
		case OTHER_TYPE:
			// A createtime that cannot be parsed is caught here, so the rest of the row still
			// binds.
			try {//设置时间
				setDate(otherHolder.tv_other_msg_time, msg, position);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// With no info set, the head image is left untouched.
			if (info!=null) {
				//加载头像（或图片）经上一级方法设置info值
				Glide.with(context).load("http://app.shop.example/"+info.headicon).diskCacheStrategy(DiskCacheStrategy.ALL).into(otherHolder.iv_other_head_icon);//设置头像
			}
			// An empty rcontent marks an image message, so the image view replaces the text view.
			if (TextUtils.isEmpty(msg.rcontent)) {
				otherHolder.iv_other_content.setVisibility(View.VISIBLE);
				otherHolder.tv_other_content.setVisibility(View.GONE);
				// Other-party rows pass no fail icon or progress bar.
				setImage(otherHolder.iv_other_content,msg,null,null);

			}else {
				otherHolder.iv_other_content.setVisibility(View.GONE);
				otherHolder.tv_other_content.setVisibility(View.VISIBLE);
				otherHolder.tv_other_content.setText(msg.rcontent);
			}
			break;
		case ME_TYPE:
			try {
				setDate(meHolder.tv_me_msg_time, msg, position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			meHolder.iv_me_head_icon.setImageBitmap(application.getUserPhoto());
			//设置发送状态
			meHolder.pb_send.setVisibility(View.INVISIBLE);
			meHolder.iv_send_faile.setVisibility(View.INVISIBLE);
			// Both indicators are hidden just above, so any sendState other than 1000 or 1001
			// leaves them hidden; 1000 shows the progress bar and 1001 shows the fail icon.
			if(msg.sendState == 1000){
				meHolder.pb_send.setVisibility(View.VISIBLE);
				meHolder.iv_send_faile.setVisibility(View.INVISIBLE);
			}else if(msg.sendState == 1001){
				meHolder.pb_send.setVisibility(View.INVISIBLE);
				meHolder.iv_send_faile.setVisibility(View.VISIBLE);
			}else if(msg.sendState == 1002){
				meHolder.pb_send.setVisibility(View.INVISIBLE);
				meHolder.iv_send_faile.setVisibility(View.INVISIBLE);
			}
			if (TextUtils.isEmpty(msg.rcontent)) {
				meHolder.iv_me_content.setVisibility(View.VISIBLE);
				meHolder.tv_me_content.setVisibility(View.GONE);
                // The image branch receives this row's own fail icon and progress bar.
                setImage(meHolder.iv_me_content,msg,meHolder.iv_send_faile,meHolder.pb_send);

			}else {
				meHolder.iv_me_content.setVisibility(View.GONE);
				meHolder.tv_me_content.setVisibility(View.VISIBLE);
				meHolder.tv_me_content.setText(msg.rcontent);
			}
			// Tapping text retries only when sendState is 1001. The listener sees it still 1001
			// (TalkingActivity skips 1000); then it is set to 1000 and the list refreshed, so the
			// progress bar shows at once.
			meHolder.tv_me_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(msg.sendState == 1001 && textSendListener != null){
						textSendListener.repeatSendText(msg);
						msg.sendState = 1000;
						notifyDataSetChanged();
					}
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * 设置时间戳
	 * @param tv
	 * @param msg
	 * @param position
	 * @throws Exception
	 */
	private void setDate(TextView tv,QuestionList.MSG msg,int position) throws Exception{
        
		// A bad createtime throws here, and getView catches it.
		Date currentDate = stringFormat.parse(msg.createtime);
		long currentTime = currentDate.getTime();//当前
		if(position == 0){
			tv.setVisibility(View.VISIBLE);
		}else{
			// The gap is measured against the previous message in the list; for example, 10:00:00
			// then 10:04:59 is 299,000 ms, under INTERVAL, so the time stays hidden, while
			// 10:05:00 shows it.
			Date lastDate = stringFormat.parse(list.get(position-1).createtime);
			long lastTime = lastDate.getTime();
			if(currentTime - lastTime >= INTERVAL ){
				tv.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE rather than GONE keeps the row's layout height steady.
				tv.setVisibility(View.INVISIBLE);
            }
            
        }
        // The text is set even when hidden, so it is ready if the view is shown again.
        tv.setText(dateFormat.format(currentDate).toString());
		
	}


	
	/**
	 * 设置图片
	 * @param iv
	 * @param msg
	 */
	private void setImage(ImageView iv,QuestionList.MSG msg,ImageView fail,ProgressBar pBar){
		//加载大图
		if (!TextUtils.isEmpty(msg.smallPic)) {
			// When smallPic is present, the bigPic path is what gets loaded, appended to the app
			// host.
			currentPic = msg.bigPic;
			String url = "http://app.shop.example" + currentPic;
			// The load is skipped when the view's tag already equals this url.
			if (!url.equals(iv.getTag())) {
				Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
			}
		}else if(!TextUtils.isEmpty(msg.localPic)){
			// With no server picture, the local file path is loaded instead.
			if (!msg.localPic.equals(iv.getTag())) {
				Glide.with(context).load(msg.localPic).into(iv);
			}
		}
		// Unlike the text retry, this sets sendState to 1000 and refreshes before calling
		// repeatLoadPic, so the listener sees 1000; a message that has a bigPic opens the large
		// view instead.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   if(!TextUtils.isEmpty(msg.bigPic)){
				   showPicListener.showBigPic(msg);
			   }else{
				   msg.sendState = 1000;
				   notifyDataSetChanged();
				   showPicListener.repeatLoadPic(msg);
			   }
             
			}
		});
	}




	/**
	 * Views for the other party's row, found once at inflation.
	 */
	class OtherHolder {
		TextView tv_other_msg_time,tv_other_content;
		ImageView iv_other_head_icon,iv_other_content,iv_send_faile;
	}
	/**
	 * Views for the user's own row, including the send-state indicators.
	 */
	class MeHolder {
		TextView tv_me_msg_time,tv_me_content;
		ImageView iv_me_head_icon,iv_me_content,iv_send_faile;
		ProgressBar pb_send;
	}
	
	/**
	 * Called once, when the first own-message row is inflated.
	 */
	public interface OnCanEnableOverListener{
		public void canEnableOver();
	}
	/**
	 * showBigPic is called for images that have a bigPic, and repeatLoadPic for those without.
	 */
	public interface OnShowBigPicListener{
		public void showBigPic(QuestionList.MSG msg);
        public void repeatLoadPic(QuestionList.MSG msg);
	}
    /**
     * Receives a text message whose sendState is 1001 when the user taps it.
     */
    public interface OnTextRepeatListener{
		public void repeatSendText(QuestionList.MSG msg);
    }
	

}
