/*
 * Lets the user take or pick a photo, crops it through CropHelper and passes the result to a web
 * page as Base64 PNG data. showSelectPhotoDialog starts the capture, and the host must forward its
 * activity result to handleResult. CropHelper then calls onPhotoCropped, and uploadPhoto calls a
 * JavaScript callback in the given MyWebViewLayout. The same CropParams instance is returned to
 * CropHelper and used by clearCache.
 */
package com.dalrira.mobile.meipinjie.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.crop.CropHandler;
import com.dalrira.mobile.meipinjie.crop.CropHelper;
import com.dalrira.mobile.meipinjie.crop.CropParams;
import com.dalrira.mobile.meipinjie.ui.view.MyToast;
import com.dalrira.mobile.meipinjie.ui.view.MyWebViewLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
*@des 上传头像
*/
public class UploadAvatar  implements CropHandler{
	 
    CropParams mCropParams = new CropParams();
    Activity mActivity = null; 
    /**
     * Stays null with the two-argument constructor, in which case CropHelper receives a null
     * fragment.
     */
    Fragment mFragment = null; 
    MyWebViewLayout mLayout = null;
    
    public  UploadAvatar(Activity act,Fragment fragment,MyWebViewLayout webview) {
    	mActivity = act;
    	mFragment = fragment;
    	mLayout = webview;
    }
    
    public  UploadAvatar(Activity act,MyWebViewLayout webview) {
    	mActivity = act;
    	mLayout = webview;
    }
    
	public void showSelectPhotoDialog(){
    	// Without a network connection, the dialog is not shown at all.
    	if (!NetUtils.getInstance().checkNetWork()) {
			MyToast.getInstance().showText("没有网络连接", Toast.LENGTH_SHORT);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		String[] items = mActivity.getResources().getStringArray(R.array.get_photo_type);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The item index follows the get_photo_type array: 0 opens the camera, 1 opens the
				// gallery, and any other index does nothing.
				switch (arg1) {
				case 0:
					// 拍照
					CropHelper.cropPhotoFromCamera(UploadAvatar.this,mFragment);
					break;
				case 1:
					// 相册
					CropHelper.cropPhotoFromGallery(UploadAvatar.this,mFragment);
					break;
				}
			}
		});
		builder.show();
    }
    
    public void  handleResult(int requestCode, int resultCode, Intent data){
    	 CropHelper.handleResult(UploadAvatar.this, mFragment,requestCode, resultCode, data);  
    }
    
    public void uploadPhoto(final Bitmap bitmap){
    	 try { 
             ByteArrayOutputStream outStream = new ByteArrayOutputStream();
             // PNG is lossless, so the quality value of 100 has no effect on the output.
             bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
             byte[] imageBytes = outStream.toByteArray();
             outStream.close();
             // The encoded text goes through Util.replaceBlank before it is placed inside a
             // single-quoted JavaScript string literal.
             String data = Base64.encodeToString(imageBytes, Base64.DEFAULT).trim();
             if(mLayout != null){
            	 mLayout.loadUrl("javascript:$.Raw.CallBack(1,'"+Util.replaceBlank(data)+"')");// 此处为js返回
             }
             // The bitmap is recycled here, so the caller must not use it afterwards. If close
             // throws IOException, this step is skipped and the bitmap is not recycled.
             bitmap.recycle();
         } catch (IOException e) { 
             e.printStackTrace();
         }
    }
    
    public void clearCache(){
    	if (getCropParams() != null) {
    		CropHelper.clearCachedCropFile(getCropParams().uri);
		}
    }
    
	@Override
	public void onPhotoCropped(Bitmap bitmap,String msg) {
		// Without a bitmap nothing is sent to the page; msg is only logged.
		if (bitmap != null)
			uploadPhoto(bitmap);
		if(msg != null)
			Log.d("onPhotoCropped", msg);
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public Activity getContext(){
		return mActivity;
	}

}
