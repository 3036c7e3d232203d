/*
 * Runs the RECOVERY login. The constructor gathers device identifiers, sends one NetHandler login
 * per identifier, and keeps the replies whose isRemedy is "true". Once every request has answered,
 * a dialog lists those accounts by name. Choosing one logs in again with its token and hands the
 * outcome to the listener JoySdk supplied. dataList and answered are shared between the reply
 * callbacks and the list adapter, and the adapter is only built after the last reply.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.third.DeviceInfo;
import com.zenranex.joysdk.R;
import com.utils.JoySdkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JoyTokenLoginDialog {

	/**
	 * This activity is used both for the NetHandler requests and as the dialog's context.
	 */
	private Activity context;
	private TransDbHelper mDbHelper;
	private AccountAdapter mAccountAdapter;
	private NetHandler.OnLogin listener ;
	private String token;
	private static final int insertData = 1;
	/**
	 * Holds the raw JSON reply strings of recoverable accounts; it is filled by the login
	 * callbacks and read by AccountAdapter.
	 */
	private List<String> dataList;
	/**
	 * Counts every reply, successful or not, so it can be compared with the number of identifiers.
	 */
	private int answered;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};
	
	/**
	 * login runs straight from the constructor, so creating the object already starts the network
	 * requests.
	 */
	public JoyTokenLoginDialog(Activity context,NetHandler.OnLogin listener){
		this.context = context;
		this.listener = listener;
		login();
		
	}
	/**
	 * Kept as a field so that both the back icon and the row buttons can dismiss it.
	 */
	Dialog dialog;

	/**
	 * The back icon only dismisses the dialog, so on that path the listener is never called.
	 */
	public void showAccontView(Context context) {

		dialog = new Dialog(context, R.style.login_dialog);

		View view = View.inflate(context, R.layout.dialog_account_show, null);
		ListView listview = (ListView) view
				.findViewById(R.id.lj_linerListView);
		ImageView image = (ImageView) view.findViewById(R.id.lj_back);
		LinearLayout linearNote = (LinearLayout) view.findViewById(R.id.lj_linerNote);
		LinearLayout linearAccount = (LinearLayout) view.findViewById(R.id.lj_accountView);
		mAccountAdapter = new AccountAdapter(context);
		listview.setAdapter(mAccountAdapter);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		// Android requires window features to be requested before setContentView adds content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// The window and list are sized before show so the dialog first appears at its final size.
		dialogContent(context, dialog,listview,linearNote,linearAccount);
		dialog.show();
	}
	
	/**
	 * With no identifiers, no request is sent, so the dialog never appears and the listener is not
	 * called. With three identifiers, the dialog opens on the third reply, whichever one that is.
	 */
	public void login(){
		mDbHelper = new TransDbHelper(context);
		final List<String> list = getDeviceIds(context);
		
		dataList = new ArrayList<String>();
		answered = 0;
		for(int i=0;i<list.size();i++){
			final String device = list.get(i);
			NetHandler.getInstance().login(context,device, new NetHandler.OnLogin() {
				@Override
				public void onLogin(boolean isSuccess, String data) {
					answered++;
					if(isSuccess&&data!=null){
						try {
							JSONObject dataObj = new JSONObject(data);
							// getString throws JSONException when the key is missing, so replies
							// without isRemedy are dropped, as are any whose value is not exactly
							// "true".
							String isRemedy = dataObj.getString("isRemedy");
							if("true".equals(isRemedy)){
								dataList.add(data);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// 所有设备号的结果（成功与否）都返回后显示账号列表（返回顺序不定）
					if(list.size()==answered){
						showAccontView(context);
					}
				}
			});
		}
	}
	
	

	/**
	 * 功能：获取设备ID号
	 */
	public List<String> getDeviceIds(Context activity) {
		// Collects the device ID, subscriber ID and SIM serial first, then the MAC and Android ID.
		// Each one is skipped if it is null, empty or "null" in any case.
		List<String> list  =new ArrayList<String>();
		try {
			TelephonyManager manager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);

			String deviceid = manager.getDeviceId();
			if (!"".equals(deviceid)&&!"null".equalsIgnoreCase(deviceid)&&deviceid!=null) {
				list.add(deviceid);
				JoySdkLogger.d("deviceid:"+deviceid);
			}
			String SubscriberId = manager.getSubscriberId();
			if (!"".equals(SubscriberId)&&!"null".equalsIgnoreCase(SubscriberId)&&SubscriberId!=null) {
				list.add(SubscriberId);
				JoySdkLogger.d(" SubscriberId:"+SubscriberId);
			}
			String SimSerialNumber = manager.getSimSerialNumber();
			if (!"".equals(SimSerialNumber)&!"null".equalsIgnoreCase(SimSerialNumber)&SimSerialNumber!=null) {
				list.add(SimSerialNumber);
				JoySdkLogger.d("SimSerialNumber:"+SimSerialNumber);
			}
		} catch (Exception e) {
			// The finally block still runs after this return and appends the MAC and Android ID to
			// the same list. For example, if getSubscriberId throws, the caller gets [deviceId,
			// mac, androidId].
			return list;
			
		}
		finally{
			String Mac = DeviceInfo.getWlanMac(activity);
			if(Mac!=null&&!"".equals(Mac)&&!"null".equalsIgnoreCase(Mac)){
				list.add(Mac);
				JoySdkLogger.d("Mac:"+Mac);
			}
			String androidId = DeviceInfo.getAndroidID(activity);
			if(androidId!=null&&!"".equals(androidId)&&!"null".equalsIgnoreCase(androidId)){
				list.add(androidId);
				JoySdkLogger.d("androidId:"+androidId);
			}
			
			JoySdkLogger.d("list:"+list);
		}
		return list;

	}

	

	/**
	 * For a 1080×1920 display, the dialog becomes 756×1344 and the list (1344/20)*10 = 670 pixels
	 * high. The integer divisions round down at each step.
	 */
	private void dialogContent(Context mContext, Dialog dialog, ListView linerListView, View linerNote,View accountView) {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		int hight = wm.getDefaultDisplay().getHeight();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

		params.width = (width / 10) * 7;
		params.height = (hight / 10) * 7;

		ViewGroup.LayoutParams listParams = linerListView.getLayoutParams();
		linerNote.getLayoutParams();
		accountView.getLayoutParams();

		// Gives the list half the dialog height, rounded down to a multiple of ten.
		listParams.height = (params.height/20)*10;

		linerListView.setLayoutParams(listParams);

		dialog.getWindow().setAttributes(params);

	}

	/**
	 * 功能： 帐号 适配器
	 */
	public class AccountAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public AccountAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer dataList, which is complete by the time the adapter exists.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the account JSON.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			try {
				
				// New rows are inflated once and store their views in a holder, and recycled rows
				// take the holder back from the tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.dialog_account_listview_item, null);
					holder.text = (TextView) convertView
							.findViewById(R.id.lj_show_account_id);
					holder.button = (Button) convertView
							.findViewById(R.id.lj_show_account_button);

					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Each row re-parses its JSON and takes "realaccountname", empty if that key is
				// missing, so a recycled view always gets this row's text and click handler.
				final JSONObject dataObj = new JSONObject(dataList.get(position));
				String text = dataObj.optString("realaccountname");
				holder.text.setText("" + text);

				holder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (listener !=null&&dataList!=null) {
							// The chosen account's token logs in again, so that NetHandler's user and
							// session are this account's, not those of the last device reply; then
							// its full reply is passed as a successful login. The dialog closes
							// whether or not a listener is set.
							NetHandler.getInstance().tokenLogin(context, dataObj.optString("token"), new NetHandler.OnLogin() {
								@Override
								public void onLogin(boolean isSuccess, String data) {
									listener.onLogin(isSuccess, isSuccess ? dataObj.toString() : data);
								}
							});
						}
						dialog.dismiss();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's text and button so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView text;
		Button button;
	}


}
