/*
 * Turns integer status codes, posted by the sender and receiver threads and by this handler
 * itself, into UI feedback and transfer bookkeeping on the thread whose Looper it was built on.
 * Each `msg.what` case shows a toast or dialog and may change the shared
 * `TransportManagement.current_task`. Cases can also wake threads blocked on static locks
 * (`SendHeartThread.HeartLock`, `TransportManagement.currentLock`, `UploadThread.smallLock`).
 * Block-by-block transfers are driven by re-posting codes to this same handler: 71 queues 11 when
 * a download completes, and 79 queues 120 when an upload completes. `MainActivity.connectionType`
 * picks the path: 0 uses the UDP sender threads, and any other value sends `LookAndOthers`
 * requests.
 */
package com.lanredor.blinkp2p.ui.Handle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanredor.blinkp2p.R;
import com.lanredor.blinkp2p.getdata.receiver.HoleRecvThread;
import com.lanredor.blinkp2p.getdata.sender.SendHeartThread;
import com.lanredor.blinkp2p.getdata.sender.SendNextBlockThread;
import com.lanredor.blinkp2p.getdata.sender.SendOpeartionMsg;
import com.lanredor.blinkp2p.getdata.sender.SendWantThread;
import com.lanredor.blinkp2p.getdata.sender.UploadThread;
import com.lanredor.blinkp2p.getdata.sender.tcp.LookAndOthers;
import com.lanredor.blinkp2p.model.LG.LG;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.model.infaceter.OnDirPath;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.model.util.UIHelper;
import com.lanredor.blinkp2p.model.util.Util;
import com.lanredor.blinkp2p.model.values.PCINOF;
import com.lanredor.blinkp2p.model.values.Protocol;
import com.lanredor.blinkp2p.model.values.TransSportValues;
import com.lanredor.blinkp2p.setdata.data.MsgDAO;
import com.lanredor.blinkp2p.setdata.data.SendMsg;
import com.lanredor.blinkp2p.setdata.file.FileWriteStream;
import com.lanredor.blinkp2p.ui.activity.FilePreviewActivity;
import com.lanredor.blinkp2p.ui.activity.Filelook;
import com.lanredor.blinkp2p.ui.activity.InitActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;
import com.lanredor.blinkp2p.ui.windows.MyProgressDIalog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 对应PC端发的消息做处理
 */
public class MainHandler extends Handler {
	/**
	 * 与本类通信的上下文
	 */
	private Context mContext;
	/**
	 * Callback run after the upload path changes (cases 87 and 124). It is set only by the
	 * two-argument constructor; when it is null, those calls throw inside their try blocks and the
	 * exception is caught.
	 */
	private OnDirPath odp;
	/**
	 * Replaced by a new `MsgDAO` in cases 11 and 120 and closed right after its single insert, so
	 * it never stays open between messages.
	 */
	private MsgDAO msgdao;
	public MainHandler(Context context, OnDirPath odp) {
		mContext = context;
		this.odp = odp;
	}
	/**
	 * Leaves `odp` null.
	 */
	public MainHandler(Context context) {
		mContext = context;
	}
	/**
	 * Unknown codes reach `default` and are ignored. Most cases read
	 * `TransportManagement.current_task` without a null check, so those codes must only be posted
	 * while a task is current.
	 */
	public void handleMessage(Message msg) {
		LG.i(getClass(), "msg==" + msg.what );
		switch (msg.what) {
		case -100:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.setting_pcwd),
					Toast.LENGTH_SHORT).show();
			break;
		case -35:
			// Upload failure marks the current task with state -1, then notifies observers so
			// listeners see the change before the toast.
			TransportManagement.current_task.setState(-1);
			TransportManagement.getInstance().notifuObservers();
			Toast.makeText(mContext, mContext.getResources().getString(R.string.main_handler_upload_fair),
					Toast.LENGTH_SHORT).show();
			break;
		case -33:
			// Exceptions from closing the progress dialog are dropped so the toast below still
			// shows.
			try {
				MyProgressDIalog.dissmissProgress();
			} catch (Exception e) {
			}
			Toast.makeText(mContext, mContext.getResources().getString(R.string.main_handler_uploadpath_seterror),
					Toast.LENGTH_SHORT).show();
			break;
		case -32:
			try {
				MyProgressDIalog.dissmissProgress();
			} catch (Exception e) {
			}
			UIHelper.ToastMessageNetError(mContext,
					R.string.main_handler_uploadpath_error);
			break;
		case -10:
			try {
				MyProgressDIalog.dissmissProgress();
			} catch (Exception e) {
			}
			Toast.makeText(mContext, mContext.getResources().getString(R.string.send_loss),
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.main_handler_empty_dir), Toast.LENGTH_SHORT).show();
			// The directory turned out empty, so `mCurrentPath` is moved back with
			// `Util.backWard`.
			FilePreviewActivity.mCurrentPath = Util.backWard(
					FilePreviewActivity.mCurrentPath);
			break;
		case 8:
			try {
				// `getInstance` is called with null before dismissing, inside the same try, so a
				// throw from either skips the rest of the block but not the heartbeat wake-up
				// below.
				MyProgressDIalog.getInstance(null);
				MyProgressDIalog.dissmissProgress();
			} catch (Exception e) {
			}
			// Sets the heartbeat counter to `HeartLossMax`, then wakes the thread waiting on
			// `HeartLock` so it sees that value at once.
			SendHeartThread.timeCount.set(SendHeartThread.HeartLossMax);
			synchronized (SendHeartThread.HeartLock) {
				SendHeartThread.HeartLock.notify();
			}
			break;
		case 9:
			// `msg.obj` must be a `String` here; any other type throws `ClassCastException`.
			String mFileDownloading = (String) msg.obj;
			Toast.makeText(
					mContext,
					mFileDownloading
							+ mContext.getResources().getString(R.string.main_handler_start_download),
							Toast.LENGTH_LONG).show();
			break;
		case 10:
			try {
				MyProgressDIalog.dissmissProgress();
			} catch (Exception e) {
			}
			// Any open progress dialog is closed first, then the feedback dialog is built for this
			// context.
			MyProgressDIalog.getInstance(mContext);
			MyProgressDIalog.CreateNolmalDialog(mContext, mContext.getResources().getString(R.string.feedback), mContext.getResources().getString(R.string.feedback_text));
			break;
		case 11:
			// Download finished: the history row is written as timestamp, pc, send, phone and file
			// path. The file stream is closed, the task gets state 3 and leaves the list, and
			// every thread waiting on `currentLock` is woken.
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			msgdao = new MsgDAO(mContext);
			msgdao.insertdb(
					df.format(new Date()),
					mContext.getResources().getString(R.string.pc),
					mContext.getResources().getString(R.string.send),
					mContext.getResources().getString(R.string.phone),
					TransportManagement.current_task.getAbsolutePath());
			msgdao.close();
			FileWriteStream.CloseFile();
			Toast.makeText(
					mContext,
					TransportManagement.current_task.getFileName()
							+ mContext.getResources().getString(R.string.main_handler_download_success),
					Toast.LENGTH_LONG).show();
			LG.i(getClass(), "download filename=="
					+ TransportManagement.current_task.getFileName());
			TransportManagement.current_task
					.setState(3);
			Util.removeListItem(TransportManagement.current_task);
			synchronized (TransportManagement.currentLock) {
				TransportManagement.currentLock.notifyAll();
			}
			TransportManagement.getInstance().notifuObservers();
			break;
		case 40:
			try {
				MyProgressDIalog.dissmissProgress();
	
			} catch (Exception e) {
			}
			MyProgressDIalog.CreateNolmalDialog(mContext, "", mContext.getResources().getString(R.string.main_handler_change_lost));
			break;
		case 71:
			// Download block arrived. Progress is the received count `num` against `sum`. Example
			// with `sum` 5: at `num` 1 the transfer stats are reset. At 2 to 4 the next block is
			// requested. At 5 operation 12 is sent for the file and code 11 is queued.
			int sum = TransportManagement.current_task.getTotalblock();
			AtomicInteger num = TransportManagement.current_task
					.getAlreadblock();
			LG.i(getClass(), "sum===" + sum + "num==" + num.get());
			if (num.get() == 1) {
				TransSportValues.initdata();
			}
			if (sum == num.get()) {
				TransSportValues.update(num.get());
				if (MainActivity.connectionType == 0) {
					// When `connectionType` is 0, operation 12 goes through `SendOpeartionMsg` on
					// the UDP state; otherwise it goes through `LookAndOthers` with the file's
					// absolute path.
					SendNextBlockThread.interrupted();
					new SendOpeartionMsg(InitActivity.mPc_ip,
							InitActivity.mPc_port, UdpSocket.getState(), 12,
							TransportManagement.current_task.getFileName(), this)
							.start();
				} else {
					new LookAndOthers(12,
							TransportManagement.current_task.getAbsolutePath())
							.start();
				}
				// Queued, not called, so the code 11 bookkeeping runs after this message returns
				// and after the start of operation 12.
				sendEmptyMessage(11);
				break;
			} else {
				if (MainActivity.connectionType == 0) {
					LG.i(getClass(),
							"id===" + TransportManagement.current_task.getAlreadblock());
					// On the UDP path, resetting the counter of `SendNextBlockThread` to 0 lets it
					// go on to the next block; the TCP path asks explicitly instead.
					SendNextBlockThread.timeCount.set(0);
				} else {
					new LookAndOthers(71, SendMsg.sendMsgDownloadSmall(),0).start();
				}
			}
			break;
		case 74:
			try {
				MyProgressDIalog.setDialogSuccess(mContext, R.string.main_handler_shutdown_recved);
			} catch (Exception e) {
			}
			break;

		case 75:
			try {
				MyProgressDIalog.setDialogSuccess(mContext, R.string.main_handler_restart_recved);
			} catch (Exception e) {
			}
			break;
		case 79:
			// Upload block acknowledged. `upid` is read before `AddNum()`, so the checks below use
			// the earlier count. Example with `total` 3: `upid` 0 and 1 release the uploader for
			// another block, and `upid` 2 completes the upload. When `total` is 0, the task
			// completes at once without calling `AddNum()`.
			int upid = TransportManagement.current_task.getAlreadblock().get();
			int total = TransportManagement.current_task.getTotalblock();
			if (total == 0) {
				TransSportValues.update(upid);
				TransportManagement.current_task.setPercentage("100%");
				TransportManagement.current_task
						.setState(3);
				// Completion bookkeeping is left to case 120, queued behind this message.
				// `isUploadEnd` is set only on the UDP path.
				sendEmptyMessage(120);
				if (MainActivity.connectionType == 0) {
					UploadThread.isUploadEnd = true;
				}
				break;
			}
			TransportManagement.current_task.AddNum();
			LG.i(getClass(), "id==" + upid + "total==" + total);
			if (upid == total - 1) {
				TransSportValues.update(upid);
				TransportManagement.current_task.setPercentage("100%");
				TransportManagement.current_task
				.setState(3);
		        sendEmptyMessage(120);
		        if (MainActivity.connectionType == 0) {
		        	UploadThread.isUploadEnd = true;
				}
				break;
			}
			if (upid <= total - 1) {
				if (MainActivity.connectionType == 0) {
					// On the UDP path the upload thread waits on `smallLock`, so `notifyAll()`
					// lets it send the next block; the other path requests it with
					// `LookAndOthers(79, "")`.
					synchronized (UploadThread.smallLock) {
						UploadThread.smallLock.notifyAll();
					}
				} else {
					new LookAndOthers(79, "").start();
				}
			}
			break;
		case 85:
			try {
				MyProgressDIalog.setDialogSuccess(mContext, R.string.main_handler_lock_recved);
			} catch (Exception e) {
			}
			break;
		case 86:
			try {
				MyProgressDIalog.dissmissProgress();
			} catch (Exception e) {
			}
			Toast.makeText(mContext, mContext.getResources().getString(R.string.main_handler_uploadpath_success),
					Toast.LENGTH_SHORT).show();
			break;
		case 87:
			try {
				MyProgressDIalog.dissmissProgress();
			} catch (Exception e) {
			}
			try {
				// `msg.obj` carries the new upload path. A null `obj` or null `odp` throws; the
				// exception is caught and its stack trace printed.
				Filelook.uploadpath = msg.obj.toString();
				odp.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 88:
			try {
				MyProgressDIalog.dissmissProgress();
				// Inside the same try as the dismissal, so if dismissing throws, `setIsget(true)`
				// is skipped.
				PCINOF.GetInstance().setIsget(true);
			} catch (Exception e) {
			}
			break;
		case 89:
			try {
				MyProgressDIalog.dissmissProgress();
			} catch (Exception e) {
			}
			MyProgressDIalog.CreateNolmalDialog(mContext, "", mContext.getResources().getString(R.string.main_handler_change_sucess));
			break;

		case 104:
			// Reconnect prompt. "Yes" re-runs `InitActivity.init()`, then starts `SendWantThread`
			// with `Protocol.UID` and `passwd` and `HoleRecvThread` against the relay host and
			// port. Each thread gets its own `newState()` from the application context, which must
			// be a `UdpSocket`, and this handler for replies. "No" opens `InitActivity`.
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext.getResources().getString(R.string.main_handler_reconnect)).setMessage(
					mContext.getResources().getString(R.string.main_handler_ask_reconnect));
			builder.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					InitActivity.init();
					Thread t_want = new SendWantThread(
							Protocol.UID,
							Protocol.passwd,
							((UdpSocket) mContext
									.getApplicationContext())
									.newState(), MainHandler.this);
					t_want.start();
					Thread t_hole_recv = new HoleRecvThread(mContext,
							((UdpSocket) mContext
									.getApplicationContext())
									.newState(), MainHandler.this, "p2p-relay.example", 6060);
					t_hole_recv.start();
				}
			});
				builder.setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext,
								InitActivity.class);
						mContext.startActivity(intent);
					}
				});

				// A failure to show the dialog is printed and otherwise ignored.
				try {
					builder.create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		case 105:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.activity_init_passwd_error), Toast.LENGTH_SHORT).show();
			break;
		case 106:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.activity_init_pc_offline), Toast.LENGTH_SHORT).show();
			break;
		case 107:
			Toast.makeText(mContext, mContext.getResources().getString(R.string.activity_init_others_already_connected), Toast.LENGTH_SHORT).show();
			break;
		case 112:
			Toast.makeText(
					mContext,
					TransportManagement.current_task.getFileName()
							+ mContext.getResources().getString(R.string.main_handler_download_failed),
					Toast.LENGTH_LONG).show();
			// Download failure closes the file and releases waiters like case 11, but writes no
			// history row and does not call `Util.removeListItem`.
			TransportManagement.current_task
					.setState(-1);
			FileWriteStream.CloseFile();
			synchronized (TransportManagement.currentLock) {
				TransportManagement.currentLock.notifyAll();
			}
			TransportManagement.getInstance().notifuObservers();
			break;
		case 113:
			MyProgressDIalog.dissmissProgress();
			break;
		case 114:
			String mFileWaitingDownload = (String) msg.obj;
			Toast.makeText(mContext, mFileWaitingDownload + mContext.getResources().getString(R.string.main_handler_waitting_download),
					Toast.LENGTH_SHORT).show();

			break;
		case 115:
			MyProgressDIalog.dissmissProgress();
			Toast.makeText(mContext, mContext.getResources().getString(R.string.main_handler_look_lost_msg), Toast.LENGTH_SHORT).show();
			break;

		case 116:
			try {
				MyProgressDIalog.seetDialogTimeOver(R.string.main_handler_shutdown_lost, mContext);
			} catch (Exception e) {
			}
			break;

		case 117:
			try {
				MyProgressDIalog.seetDialogTimeOver(R.string.main_handler_restart_lost, mContext);
			} catch (Exception e) {
			}
			break;
		case 118:
			// Upload starting: transfer stats are reset before the first block acknowledgement
			// (case 79) arrives.
			TransSportValues.initdata();
			String mFileUploading = (String) msg.obj;
			Toast.makeText(mContext, mFileUploading + mContext.getResources().getString(R.string.main_handler_start_upload),
					Toast.LENGTH_SHORT).show();
			break;
		case 119:
			LG.i(getClass(), "上传文件失败");
			Toast.makeText(
					mContext,
					TransportManagement.current_task.getFileName()
							+ mContext.getResources().getString(R.string.main_handler_upload_failed),
					Toast.LENGTH_SHORT).show();
			// The same close, state -1 and wake-up sequence as a failed download, with no history
			// row written.
			FileWriteStream.CloseFile();
			TransportManagement.current_task
					.setState(-1);
			synchronized (TransportManagement.currentLock) {
				TransportManagement.currentLock.notifyAll();
			}
			TransportManagement.getInstance().notifuObservers();
			break;
		case 120:
			// Upload finished, reached from case 79 or posted elsewhere. The history row is
			// written in the direction phone, send, pc. The task is set to state 3 and 100% again,
			// removed from the list, and waiters plus observers are notified.
			SimpleDateFormat df2 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			msgdao = new MsgDAO(mContext);
			msgdao.insertdb(
					df2.format(new Date()),
					mContext.getResources().getString(R.string.phone),
					mContext.getResources().getString(R.string.send),
					mContext.getResources().getString(R.string.pc),
					TransportManagement.current_task.getAbsolutePath());
			msgdao.close();
			Toast.makeText(
					mContext,
					TransportManagement.current_task.getFileName()
							+ mContext.getResources().getString(R.string.main_handler_upload_success),
					Toast.LENGTH_SHORT).show();
			TransportManagement.current_task
					.setState(3);
			TransportManagement.current_task.setPercentage("100%");
			Util.removeListItem(TransportManagement.current_task);
			synchronized (TransportManagement.currentLock) {
				TransportManagement.currentLock.notifyAll();
			}
			TransportManagement.getInstance().notifuObservers();
			break;
		case 121:
			String mFileWaitingUpload = (String) msg.obj;
			Toast.makeText(mContext, mFileWaitingUpload + mContext.getResources().getString(R.string.main_handler_waitting_upload),
					Toast.LENGTH_SHORT).show();
			break;
		case 122:
			try {
				MyProgressDIalog.dissmissProgress();
			} catch (Exception e) {
			}
			Toast.makeText(mContext, mContext.getResources().getString(R.string.main_handler_change_lost),
					Toast.LENGTH_SHORT).show();
			break;
		case 123:
			try {
				MyProgressDIalog.dissmissProgress();
			} catch (Exception e) {
			}
			UIHelper.ToastMessageNetError(mContext,
					R.string.main_handler_original_error);
			break;
		case 124:
			try {
				MyProgressDIalog.dissmissProgress();
				// `odp.update()` shares the try with the dismissal, so a throw from the dismissal
				// skips the update, while the success toast always shows.
				odp.update();
			} catch (Exception e) {
			}
			Toast.makeText(mContext, mContext.getResources().getString(R.string.main_handler_change_sucess),
					Toast.LENGTH_SHORT).show();

			break;
		case 127:
			try {
				MyProgressDIalog.dissmissProgress();
			} catch (Exception e) {
			}
			Toast.makeText(mContext, mContext.getResources().getString(R.string.main_handler_getinfo_fair),
					Toast.LENGTH_SHORT).show();
			break;

		case 1180:
			try {
				// Lock command timed out: the progress dialog switches to its timeout text, as in
				// cases 116 and 117 for shutdown and restart.
				MyProgressDIalog.seetDialogTimeOver(R.string.main_handler_lock_lost, mContext);
			} catch (Exception e) {
			}
			break;
		case 1181:
			try {
				MyProgressDIalog.dissmissProgress();
			} catch (Exception e) {
			}
			MyProgressDIalog.CreateNolmalDialog(mContext, "", mContext.getResources().getString(R.string.main_handler_change_lost));
			break;
		case 1260:
			MyProgressDIalog.dissmissProgress();
			Toast.makeText(mContext, mContext.getResources().getString(R.string.main_handler_look_lost_half_msg), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
