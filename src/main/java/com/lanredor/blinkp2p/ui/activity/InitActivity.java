/*
 * Login screen: it takes a user ID and password, which can be typed, picked from a saved-account
 * dropdown or scanned from a QR code, checks them, resets the shared hole-punching counters and
 * starts the UDP login threads on the application's DatagramSocket. onCreate calls initIDs before
 * regiserListeners, because the listeners use the views that initIDs finds and fills. Results of
 * each login attempt come back through a LoginHandler built for that attempt. The inner handler
 * serves the account dropdown and the login-success message. Pressing back twice within two
 * seconds tears down transport and finishes the registered activities.
 */
package com.lanredor.blinkp2p.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.zxing.MipcaActivityCapture;
import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.Tool.DensityUtil;
import com.lanredor.blinkp2p.Tool.Tools;
import com.lanredor.blinkp2p.getdata.receiver.HoleRecvThread;
import com.lanredor.blinkp2p.getdata.sender.AskToRelayThread;
import com.lanredor.blinkp2p.getdata.sender.SendHelloThread;
import com.lanredor.blinkp2p.getdata.sender.SendWantThread;
import com.lanredor.blinkp2p.model.Comment;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.model.base.mBaseActivity;
import com.lanredor.blinkp2p.model.datamodel.SkinConfig;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.model.util.UIHelper;
import com.lanredor.blinkp2p.model.values.LoginBeanGson;
import com.lanredor.blinkp2p.model.values.Protocol;
import com.lanredor.blinkp2p.setdata.loginsetdata.LoginSetData;
import com.lanredor.blinkp2p.ui.Handle.LoginHandler;
import com.lanredor.blinkp2p.ui.windows.DropDownPopWindows;
import com.lanredor.blinkp2p.ui.windows.MyProgressDIalog;
import com.umeng.analytics.MobclickAgent;

import java.net.DatagramSocket;

public class InitActivity extends mBaseActivity {
	private Context context;
	private EditText mclearedittext, mEditTextPasswd;
	private TextView mButtonWant;
	private Button mButtonSweep;
	/**
	 * Request code used to start the QR scanner and matched again in onActivityResult.
	 */
	protected static final int SCANNIN_GREQUEST_CODE = 1;

	private TextView init_auto;
	private TextView init_password;
	private ImageView init_downImage;
	private RelativeLayout init_idLinear;
	public Handler mHandler;

	/**
	 * Socket owned by the UdpSocket application object and fetched in initIDs; the send and
	 * receive threads started in startP2P share it.
	 */
	private DatagramSocket mDatagramSocket = null;

	/**
	 * mThreadSendWant sends the login request; mThreadRecv holds the HoleRecvThread instance
	 * returned for the same socket and handler.
	 */
	private Thread mThreadSendWant, mThreadRecv;
	private Integer mSendCount;

	public static String mPc_ip;
	public static int mPc_port = 0;

	private final String mPageName = "InitActivity";

	private CheckBox checkboxautologin;
	private CheckBox checkemepassword;

	private MyProgressDIalog myProgressDIalog;
	private DropDownPopWindows mDownPopWindows;
	private RelativeLayout loginEditRelative = null;
	private RelativeLayout loginScanRelative = null;
	private ImageView loginLogo = null;

	public static int flag = 0;

	private SkinConfig skinConfig = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inithideStatuBar();
		setContentView(R.layout.activity_init);
		MyApplication.getInstance().addActivity(this);
		/**
		 * 获取分辨率的宽度
		 */
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();// 手机屏幕的宽度
		int screenHeight = display.getHeight();// 手机屏幕的高度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		/**
		 * 获得屏幕上的分辨率
		 */
		width = (int) (dm.widthPixels * dm.density);
		height = (int) (dm.heightPixels * dm.density);
		LG.i(this.getClass(), "First method:" + dm.toString()
				+ "\nSecond method:Y=" + screenWidth + ";X=" + screenHeight);

		// context must be set before initIDs, which passes it to DensityUtil.getHeight and Tools.
		context = this;
		initIDs();
		mSendCount = 0;
		regiserListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);

	}

	private int width;
	private int height;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always show it.
	 */
	private long exitTime = 0;

	/**
	 * 处理扫码返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String reslut = bundle.getString("result");
				if (reslut.length() > 20) {
					UIHelper.ToastMessageNetError(context,
							R.string.error_input_long);
				} else {
					Log.d("rim",
							"pw=====" + bundle.getString("result") + "");
					// 显示扫描到的内容
					mclearedittext.setText(bundle.getString("result"));
				}

			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initIDs() {
		mclearedittext = (EditText) findViewById(R.id.init_activity_edit_text);
		mEditTextPasswd = (EditText) findViewById(R.id.activity_init_edit_passwd);
		mButtonWant = (TextView) findViewById(R.id.init_activity_button_want);

		// 点击扫码按钮
		mButtonSweep = (Button) findViewById(R.id.init_activity_button_sweep);
		loginEditRelative = (RelativeLayout) findViewById(R.id.loginEditRelative);
		loginScanRelative = (RelativeLayout) findViewById(R.id.loginScanRelative);
		loginLogo = (ImageView) findViewById(R.id.loginLogo);

		init_auto = (TextView) findViewById(R.id.init_auto);
		init_password = (TextView) findViewById(R.id.init_password);
		init_downImage = (ImageView) findViewById(R.id.init_downImage);

		init_idLinear = (RelativeLayout) findViewById(R.id.init_idLinear);
		// Splits the screen height 3:2 between the edit area and the scan area; with 1920 px,
		// integer division gives 384, so the heights are 1152 and 768.
		DensityUtil.setHeight(loginEditRelative,
				DensityUtil.getHeight(context) / 5 * 3);
		DensityUtil.setHeight(loginScanRelative,
				DensityUtil.getHeight(context) / 5 * 2);

		checkboxautologin = (CheckBox) findViewById(R.id.activity_checkbox_autologin);
		// Auto-login implies remembering the password: checking auto-login checks remember, and
		// unchecking remember unchecks auto-login. This listener reads checkemepassword, which is
		// assigned just below, and it works because callbacks only fire after both boxes are
		// found.
		checkboxautologin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkemepassword.setChecked(true);
						}
					}
				});

		checkemepassword = (CheckBox) findViewById(R.id.activity_checkbox_remeberpassword);
		checkemepassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked) {
							checkboxautologin.setChecked(false);
						}
					}
				});

		// The application object must be a UdpSocket, or this cast throws ClassCastException.
		UdpSocket application = (UdpSocket) getApplication();
		mDatagramSocket = application.getState();

		// 点击弹出选择账号的弹窗
		init_downImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDownPopWindows = new DropDownPopWindows(InitActivity.this,
						handler, init_idLinear.getWidth());
				mDownPopWindows.initPopuWindow(mclearedittext, mEditTextPasswd);
				mDownPopWindows.popupWindwShowing(mclearedittext);
			}
		});

		// 初始化数据
		LoginBeanGson account = LoginSetData.getIntance().getLoginAttr();
		if (account != null) {
			mclearedittext.setText(account.getUsername());
			checkemepassword.setChecked(account.isRemeber());
			checkboxautologin.setChecked(account.isAutologin());

			if (account.isRemeber()) {
				mEditTextPasswd.setText(account.getPassword());
			}
		}

		// 获取设置信息
		skinConfig = SkinConfig.getInstance();
		if (skinConfig.getColor() == 0) {
			skinConfig = Tools.getSkinConfig(InitActivity.this);
		}
		mButtonWant.setBackgroundDrawable(getResources().getDrawable(
				skinConfig.getButtonColor()));
		mButtonSweep.setBackgroundDrawable(getResources().getDrawable(
				Comment.skinScanselectArray[skinConfig.getPosition()]));
		init_auto.setTextColor(getResources().getColor(
				Comment.skinArray[skinConfig.getPosition()]));
		init_password.setTextColor(getResources().getColor(
				Comment.skinArray[skinConfig.getPosition()]));
	}

	private void regiserListeners() {
		mButtonSweep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e("Ruan", Tools.isCamera(context) + "");
				// The scanner opens only when Tools.isCamera reports a camera; its result returns
				// through onActivityResult with SCANNIN_GREQUEST_CODE.
				if (Tools.isCamera(context)) {
					Intent intent = new Intent();
					intent.setClass(InitActivity.this,
							MipcaActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
				} else {
					Toast.makeText(context, R.string.Camera, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		mButtonWant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = mclearedittext.getText().toString();

				// The ID is upper-cased into the static Protocol.UID that the sender threads read,
				// e.g. "ab12" becomes "AB12".
				Protocol.UID = username.toUpperCase();

				Logger_i();

				Protocol.passwd = mEditTextPasswd.getText().toString();

				// Checks run in order: empty ID, empty password, ID of 48 or more characters,
				// password over 15 characters. The first failure shows a toast and returns before
				// any thread starts.
				if (Protocol.UID.length() == 0) {
					UIHelper.ToastMessageNetError(context,
							R.string.error_input_null_user);
					return;
				}

				if (Protocol.passwd.length() == 0) {
					UIHelper.ToastMessageNetError(context,
							R.string.error_input_null_userpw);
					return;
				}

				if (Protocol.UID.length() >= 48) {
					UIHelper.ToastMessageNetError(context,
							R.string.error_user_long);
					return;
				}
				if (Protocol.passwd.length() > 15) {
					UIHelper.ToastMessageNetError(context,
							R.string.error_pw_long);
					return;
				}

				// The Protocol flags are cleared, and the checkbox states go to the LoginHandler
				// instead, which receives the thread results for this attempt.
				Protocol.isremeber = false;
				Protocol.autologin = false;

				mHandler = new LoginHandler(InitActivity.this,
						Protocol.UID, Protocol.passwd,
						checkboxautologin.isChecked(),
						checkemepassword.isChecked(), false);

				// init must run before startP2P so counters and flags left by an earlier attempt
				// don't leak into the new threads.
				init();
				startP2P();

			}

			private void Logger_i() {
				// 不输出密码
				LG.i(getClass(), "Protocol uid=0" + "passwd=***");
			}
		});
	}

	/**
	 * Resets the static counters and flags that SendWantThread, SendHelloThread, AskToRelayThread
	 * and HoleRecvThread share. It is public and static, so it can be called without an instance
	 * of this activity.
	 */
	public static void init() {
		//set variables to 0
		SendWantThread.isAnswerRecvd = false;
		SendWantThread.sendCount.getAndSet(0);
		HoleRecvThread.answerCount.getAndSet(0);
		SendHelloThread.sendCountLo.getAndSet(0);
		SendHelloThread.mIsHelloRecv = false;
		HoleRecvThread.helloRecvCountLo.getAndSet(0);
		HoleRecvThread.ackRecvCount.getAndSet(0);
		AskToRelayThread.answerRecv.getAndSet(false);
		AskToRelayThread.sendCount.getAndSet(0);
		HoleRecvThread.serverToMobileCount.getAndSet(0);
		HoleRecvThread.recvSubCount.getAndSet(0);
		HoleRecvThread.mHoleOK = false;
	}

	/**
	 * Shows the progress dialog, then starts the want-sender with the current UID, password,
	 * socket and handler. The receiver comes from HoleRecvThread.getInstance with the relay host
	 * and port.
	 */
	private void startP2P() {
		myProgressDIalog = new MyProgressDIalog(this);
		myProgressDIalog.init();
		MyProgressDIalog.showProgressDialog();

		mThreadSendWant = new SendWantThread(Protocol.UID, Protocol.passwd,
				mDatagramSocket, mHandler);
		mThreadSendWant.start();

		String host = "relay.example";
		int port = 6060;
		mThreadRecv = HoleRecvThread.getInstance(this, mDatagramSocket,
				mHandler, host, port);

	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		super.onWindowFocusChanged(hasWindowFocus);
	}

	// 两次按返回键退出程序
	@Override
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public void onBackPressed() {

		// With an empty fragment back stack, the first press, or any press more than 2000 ms after
		// the last toast, only shows the toast and records the time. A second press within 2000
		// ms, e.g. at 1500 ms, destroys TransportManagement and calls MyApplication.exit. With
		// fragments stacked, back works as usual.
		int count = getFragmentManager().getBackStackEntryCount();
		if (count == 0) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(InitActivity.this,
						getResources().getString(R.string.activity_main_exit),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				return;
			} else {
				TransportManagement.getInstance().onDestry();
				MyApplication.getInstance().exit();
			}
		}
		super.onBackPressed();
	}

	/**
	 * Read_SharePerence carries a Boolean in obj and opens MainActivity when it is true; messages
	 * 1 and 2 come from the dropdown with the row index in the data bundle.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case Read_SharePerence:
				boolean isLogin = (Boolean) msg.obj;
				if (isLogin) {
					// 登陆成功
					Intent intent = new Intent(InitActivity.this,
							MainActivity.class);
					InitActivity.this.startActivity(intent);
				}
				break;

			// The chosen row fills the ID, and LoginSetData then fills the matching stored
			// password.
			case 1:// 点击事件，得到所选行的数据
				int selIndex = data.getInt("selIndex");

				mclearedittext.setText(mDownPopWindows.getdatas(selIndex));
				LoginSetData.getIntance().setPasswd(mclearedittext,
						mEditTextPasswd);

				mDownPopWindows.dismiss();
				break;

			// Deleting removes the user from storage and from the dropdown list, refreshes the
			// adapter and clears both fields.
			case 2:// 删除按钮
				int delIndex = data.getInt("delIndex");
				String removeuser = mDownPopWindows.getdatas(delIndex);

				LoginSetData.getIntance().removeUser(removeuser);
				mDownPopWindows.removedatasItem(delIndex);
				mDownPopWindows.AdapterUpdate();
				mclearedittext.setText("");
				mEditTextPasswd.setText("");
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Negative, so it cannot clash with the dropdown codes 1 and 2.
	 */
	public static final int Read_SharePerence = -99;

}
