package net.elleria.camilibrary;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 등록된 요청을 순서대로 하나씩 GET 으로 처리하고, 결과는 생성한 쓰래드의 Handler 를 통해 리스너로 전달한다.
 */
public class CLHttp {

	public static final int HTTP_OK = 0;
	public static final int HTTP_ERROR = 1;

	public interface ICLHttpListener {
		void onHttpResult(int iId, int nResult, String sResult);
	}

	private class HttpJobItem {
		int Id;
		int Type;
		String sUrl;
		public HttpJobItem(int id, int type, String url) {
			Id = id;
			Type = type;
			this.sUrl = url;
		}
	}

	private class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created this object, since the Handler binds to that
			// thread's Looper. A result from a thread that stop() or stopAll() has let go (arg1
			// names the sending thread) is dropped: it belongs to no queued job.
			if(tCurJob == null || msg.arg1 != (int)tCurJob.getId()) return;
			if(lHttpGet != null) lHttpGet.onHttpResult(tCurJob.jiItem.Id, msg.what, (String)msg.obj);
			synchronized (lHttpJob) {
				// The finished job is always at index 0, because onCheckAnotherJob only ever
				// starts the head of the list and leaves it queued until its result is handled
				// here.
				if(lHttpJob.size() > 0) lHttpJob.remove(0);
				tCurJob = null;
			}
			// Posted rather than called directly, so the next job starts only after this message
			// has been fully handled.
			post(onCheckAnotherJob);
		}
	}

	private class HttpJobThread extends Thread {

		private HttpJobItem jiItem;
		public HttpJobThread(HttpJobItem jiItem) {
			this.jiItem = jiItem;
		}
		@Override
		public void run() {
			HttpURLConnection conn = null;
			boolean bOwner = false;
			try {
				// 이전 작업이 끝나지 않았으면 끝날때까지 기다림.
				// IsRunning is static, so this wait spans every CLHttp instance in the process and
				// only one request runs at a time across all of them; it is checked and taken under
				// one lock.
				while(true) {
					synchronized (CLHttp.class) { if(!IsRunning) IsRunning = bOwner = true; }
					if(bOwner) break;
					// An interrupted thread leaves without reporting, so no result message is sent
					// for a stopped job.
					if(isInterrupted()) return;
					try { Thread.sleep(5); } catch(InterruptedException e) { return; }
				}
				URL url = new URL(jiItem.sUrl);
				conn = (HttpURLConnection)url.openConnection();
				// Connecting and each read are limited. With TimeOut 30 this is 30000 ms.
				conn.setConnectTimeout(TimeOut * 1000);
				conn.setReadTimeout(TimeOut * 1000);
				conn.setRequestMethod("GET");
				conn.setUseCaches(false);
				conn.setDoInput(true);
				int nResult = conn.getResponseCode();
				// Any status other than 200, including other 2xx codes and redirects, is reported
				// as HTTP_ERROR with a null body.
				if(nResult != HttpURLConnection.HTTP_OK) {
					hHandler.sendMessage(Message.obtain(hHandler, HTTP_ERROR, (int)getId(), 0));
					return;
				}
				if(isInterrupted()) return;
				InputStreamReader isr = new InputStreamReader(conn.getInputStream(), sCharSet);
				BufferedReader br = new BufferedReader(isr);
				String sLine;
				String sResult = "";
				while(!isInterrupted() && (sLine = br.readLine()) != null) sResult += sLine;
				br.close();
				if(isInterrupted()) return;
				Message msg = Message.obtain(hHandler, HTTP_OK, (int)getId(), 0, sResult);
				hHandler.sendMessage(msg);
			} catch (IOException ie) {
				// Io Error
				hHandler.sendMessage(Message.obtain(hHandler, HTTP_ERROR, (int)getId(), 0));
			} catch (Exception e) {
				// Other Error
				hHandler.sendMessage(Message.obtain(hHandler, HTTP_ERROR, (int)getId(), 0));
			} finally {
				if(conn != null) conn.disconnect();
				// Cleared on every exit path of the thread that took it, so that the next job's
				// wait loop can end.
				if(bOwner) IsRunning = false;
			}
		}
	}

	private final ArrayList<HttpJobItem> lHttpJob = new ArrayList<>();
	MsgHandler hHandler = null;
	HttpJobThread tCurJob = null;
	ICLHttpListener lHttpGet = null;
	private static volatile boolean IsRunning = false;

	public void setListener(ICLHttpListener lListener) {
		lHttpGet = lListener;
	}

	public CLHttp() {
        hHandler = new MsgHandler();
    }

	private Runnable onCheckAnotherJob = new Runnable() {
		@Override
		public void run() {
			// While a job is in flight, further posts do nothing, and queued items wait until
			// handleMessage clears tCurJob.
			if(tCurJob != null) return;
			synchronized (lHttpJob) {
				if(lHttpJob.size() == 0) return;
				HttpJobItem hiNext = lHttpJob.get(0);
				tCurJob = new HttpJobThread(hiNext);
				tCurJob.start();
			}
		}
	};

	int TimeOut = 30;
	String sCharSet = "UTF-8";
	public void setTimeOut(int iSeconds) { TimeOut = iSeconds; }
	public void setCharSet(String sCharSet) { this.sCharSet = sCharSet; }

	public void getHttp(int iId, String sUrl) {
		// The type value 1 is stored but never read.
		HttpJobItem hi = new HttpJobItem(iId, 1, sUrl);
		synchronized (lHttpJob) {
			lHttpJob.add(hi);
			hHandler.post(onCheckAnotherJob);
		}
	}

	public void stopAll() {
		if(tCurJob != null) {
			// Interrupting a thread that is blocked in connect or read does not end it at once. It
			// can still post a result, which the handler drops since the thread is no longer
			// tCurJob.
			tCurJob.interrupt();
			tCurJob = null;
		}
		synchronized (lHttpJob) {
			lHttpJob.clear();
		}
	}

	public void stop(int iId) {
		if(tCurJob != null && tCurJob.jiItem.Id == iId) {
			tCurJob.interrupt();
			synchronized (lHttpJob) {
				// Index 0 is the current job, so removing it keeps the queue head in line with
				// tCurJob.
				lHttpJob.remove(0);
				tCurJob = null;
			}
			hHandler.post(onCheckAnotherJob);
		} else {
			synchronized (lHttpJob) {
				for(HttpJobItem it : lHttpJob) if(it.Id == iId) {
					// Removing during the loop is allowed only because the loop breaks straight
					// after. Only the first queued item with this id is removed.
					lHttpJob.remove(it);
					break;
				}
			}
		}
	}

}
