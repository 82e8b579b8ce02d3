/*
 * Constructing one registers it in the shared map under its ID. callback() removes that entry,
 * posts the runnable to the handler, then nulls both, so only the first call does anything.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

public class CocosCallbackHelp {

	private Handler _hander;
	private Runnable _runnable;
	HashMap<Integer, CocosCallbackHelp> mmap;
	private int ID;

	public CocosCallbackHelp(Handler handler, Runnable runnable, HashMap<Integer, CocosCallbackHelp> map,int ID) {
		_hander = handler;
		_runnable = runnable;
		this.mmap = map;
		this.ID = ID;
		this.mmap.put(ID, this);
	}

	public void callback() {
		Log.v("CocosCallbackHelp", "call back");
		if (_hander != null) {
			Log.v("CocosCallbackHelp", "post");
			mmap.remove(ID);
			_hander.post(_runnable);
			_hander = null;
			_runnable = null;
		}
	}
 
}
