/*
 * Shows a two-button dialog for one room. The set button passes the stored roomId to an optional
 * ManageListener and then closes the dialog. The cancel button, or a tap on the layout root, only
 * closes it. setListener may be called before or after show(), because the listener is read when
 * the button is clicked.
 */
package com.galmeto.kk.main.myfollow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kk.R;

public class ManageSetPopup {
	
	private final int type = 1;
	private final Context context;
	private Dialog dialog;
	private TextView setButton, cancelButton;
	private final long roomId;
	private ManageListener listener;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_set) {
				// Without a listener, the set button still dismisses the dialog.
				if (listener != null) {
					listener.onSetManager(roomId);
				}
				dismiss();
			} else if(v.getId() == R.id.btn_cancel) {
				dismiss();
			} else {
				dismiss();
			}
		}
	};
	
	public ManageSetPopup(Context context, long roomId) {
		this.context = context;
		this.roomId = roomId;
	}
	
	public void setListener(ManageListener listener) {
		this.listener = listener;
	}
	
	@SuppressLint("InflateParams")
	public void show() {
		dialog = new Dialog(context, R.style.Theme_PublishDialog);
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.kk_manage_set_pop, null);
		dialog.setContentView(layout);
		setButton = (TextView) layout.findViewById(R.id.btn_set);
		cancelButton = (TextView) layout.findViewById(R.id.btn_cancel);
		
		layout.setOnClickListener(clickListener);
		setButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		
		dialog.show();
	}
	
	/**
	 * Does nothing before show() or once the dialog is already hidden.
	 */
	public void dismiss() {
		if((null != dialog) && (dialog.isShowing())) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Called with the roomId value the popup was constructed with.
	 */
	public interface ManageListener {
		void onSetManager(long userId);
	}

}
