/*
 * Shows a text message in a custom-inflated toast centered on screen; the two methods differ only
 * in duration, long or short. Any exception while inflating or showing is caught and dropped, so a
 * failure shows nothing.
 */
package dev.valsalor.suscreen.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dev.valsalor.suscreen.R;

public class CustomToast {
	private Context context;
	private LayoutInflater inflater;

	public CustomToast(Context context, LayoutInflater inflater) {
		this.context = context;
		this.inflater = inflater;
	}

	public void showLongToast(String text){
		try{
			// Inflated without a parent view; the toast takes it as its own view.
			View mView = inflater.inflate(R.layout.layout_toast_customs, null);
			TextView mTextView = (TextView) mView.findViewById(R.id.tv_toast);
			mTextView.setText(text);
			Toast toast = new Toast(context);
			// Zero offsets keep the toast exactly at the center.
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(mView);
			toast.show();
		}catch(Exception e){

		}
	}

	public void showShortToast(String text){
		try{
			View mView = inflater.inflate(R.layout.layout_toast_customs, null);
			TextView mTextView = (TextView) mView.findViewById(R.id.tv_toast);
			mTextView.setText(text);
			Toast toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(mView);
			toast.show();
		}catch(Exception e){

		}
	}
}
