/*
 * Static helpers for the app's dialogs and toasts: a confirm dialog and a version dialog built
 * from custom layouts, a reusable loading dialog, and centred custom-view toasts. The confirm and
 * version dialogs share the static dialog field, which the confirm buttons and closeDeleteDialog
 * dismiss and clear, so only the dialog stored last is reachable from here. The loading dialog is
 * kept in proDialog between showLodingDialog and closeLodingDialog.
 */
package com.dravovik.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovik.ISGO.R;
import com.dravovik.widget.PromptDialog;

public class DialogUtils {
    
    /**
     * Set whenever either dialog is built; a button handler reads it when clicked, so it dismisses
     * whichever dialog is stored at that moment.
     */
    private static AlertDialog dialog=null;
    /**
     * Built lazily by showLodingDialog and reused until closeLodingDialog dismisses it and sets it
     * to null.
     */
    private static PromptDialog proDialog;
    
    
    
  /**
  * 显示一个删除对话框
  * @param context
  * @param tittle
  */
    public static void showConfirmDialog(Context context, String tittle, String okStr, String cancleStr,
            final OkListener listener){
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view =View.inflate(context, R.layout.dialog_shoap_car_delete, null);
        TextView tv_tittle=(TextView) view.findViewById(R.id.tv_dialog_tittle);
        TextView tv_ok=(TextView) view.findViewById(R.id.tv_dialog_ok);
        TextView tv_cancle=(TextView)view.findViewById(R.id.tv_dialog_cancel);
        
        tv_tittle.setText(tittle);
        tv_ok.setText(okStr);
       tv_cancle.setText(cancleStr);
        
        tv_ok.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog is dismissed and the field cleared; it is
                // called without a null check here, so it must be non-null.
                listener.ok();
                dialog.dismiss();
                dialog=null;
            }
        });
        
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.cancel();
                dialog.dismiss();
                dialog=null;
            }
        });
        
        dialog = builder.create();
        
        // Cancelling with back or an outside touch only dismisses: neither listener method runs,
        // and the static field keeps its reference.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                
            }
        });
        // The content view and size are set after show(), because AlertDialog installs its own
        // layout while it is first shown and would replace anything set earlier.
        dialog.show();
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
        params.width =DensityUtils.dp2px(context, 270f);    //设置弹出框口宽度
        params.height =DensityUtils.dp2px(context,130f);    //设置弹出框口高度
        dialog.getWindow().setAttributes(params);
        
        
    }
    
    
    /**
     * 关闭确认弹框
     */
    public static void closeDeleteDialog(){
        // Only a dialog that is showing is dismissed and cleared; one already cancelled stays
        // referenced.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
            dialog=null;
        }
    }
    
    /**
     * 展示加载框
     * @param context
     */
    public static void showLodingDialog(Context context){
        // Built with the first caller's context and message; later calls reuse it, whatever
        // context they pass, until it is closed.
        if(proDialog==null){
            proDialog = new PromptDialog(context);
            proDialog.setShowMessage(context.getResources().getString(R.string.network_dialog_loading));
        }
        // Skips show() when the dialog is already visible, so repeated calls still show a single
        // dialog.
        if(proDialog!=null&&!proDialog.isShowing()){
            proDialog.show();
        }
    }
    
    /**
     * 关闭加载框
     */
    public static void closeLodingDialog(){
        if(proDialog!=null&&proDialog.isShowing()){
            proDialog.dismiss();
            proDialog=null;
        }
    }
    
    /**
     * 展示自定义的Toast
     */
    public static void showMyToast(Context context,String content,int toastLength){
        // toastLength goes straight to setDuration, so pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        View view = View.inflate(context, R.layout.custom_toast, null);
        TextView tv_toast = (TextView) view.findViewById(R.id.tv_toast_content);
        tv_toast.setText(content);
        Toast toast = new Toast(context);
        toast.setDuration(toastLength);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }
    
    /**
     * Works the same as showMyToast except that it inflates the custom_short_toast layout.
     */
    public static void showShortDialog(Context context,String content,int toastLength){
        View view = View.inflate(context, R.layout.custom_short_toast, null);
        TextView tv_toast = (TextView) view.findViewById(R.id.tv_toast_content);
        tv_toast.setText(content);
        Toast toast = new Toast(context);
        toast.setDuration(toastLength);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }
    
    private static Animation animation;
    private static boolean isNeedDelete;
    private static ImageView iv_loading;
    private static AlertDialog loadDialog;
    
    
    //版本更新弹框
    public static void showVersionDialog(Boolean isNewVersion,Context context,String content,int toastLength,final OkListener listener){
    	// Replaces the shared dialog field, so closeDeleteDialog will now dismiss this dialog.
    	dialog = new AlertDialog.Builder(context).create();
        
        View view = View.inflate(context, R.layout.version_dialog, null);
        
        TextView tv = (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        TextView  update= (TextView) view.findViewById(R.id.update);
        
        
        final WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
        
        // isNewVersion is unboxed, so null throws; true shows only the confirm button, and false
        // shows only the update button.
        if(isNewVersion){
        	tv_confirmView.setVisibility(View.VISIBLE);
        	update.setVisibility(View.GONE);
        	params.height = DensityUtils.dp2px(context, 120f);
        }else{
        	tv_confirmView.setVisibility(View.GONE);
        	update.setVisibility(View.VISIBLE);
        	params.height = DensityUtils.dp2px(context, 160f);
        }
        
        tv_confirmView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        update.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Dismisses before calling ok(); the listener may be null here, and the confirm
                // button never calls it.
                dialog.dismiss();
                if(listener!=null){
                	listener.ok();
                }
            }
        });
        
        
        tv.setText(content);
       
        
        dialog.show();
        dialog.getWindow().setContentView(view);
        params.width = DensityUtils.dp2px(context, 300f);    //设置弹出框口宽度
        params.height =DensityUtils.dp2px(context,160f);    //设置弹出框口高度
        dialog.getWindow().setAttributes(params);
       
    	
    }
    
    
    /**
     * Callbacks for the dialog buttons; showVersionDialog uses only ok().
     */
    public  interface OkListener{
          void ok();
          void cancel();
    }

}
