package net.elleria.camilibrary;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 파일 다운로더 - 다수의 다운로드를 백그라운드로 순서대로 수행
 */
public class CLDownload
{
    //--------------------------------------------------------------------------------------
    // 결과 코드
    public static final int DOWN_OK         = 0;
    public static final int DOWN_ERROR      = 1;
    //--------------------------------------------------------------------------------------
	public interface ICLDownloadListener
	{
		void onDownloadResult(int Id, int result);
	}
	//--------------------------------------------------------------------------------------
	private ICLDownloadListener lDownload;		// 다운로드 리스너
    private MsgHandler hHandler;				// 핸들러
    /**
     * Holds the running download, or null when idle. A new job starts only when this is null; a
     * thread that stop() or stopAll() let go may still be finishing beside it.
     */
    private DownJobThread tCurJob;				// 현재 작업중 상태 쓰레드

    private ArrayList<DownJobItem> lDownJob;	// 다운작업 목록
    private int TimeOut;						// 타임아웃
    private int BufSize;						// 버퍼 사이즈
	//--------------------------------------------------------------------------------------

	private class DownJobItem
	{
		int Id;			// 아이디
		String sUrl;	// URL
		String sPath;	// 저장할 경로
		
		public DownJobItem(int id, String url, String path)
		{
			this.Id = id;
			this.sUrl = url;
			this.sPath = path;
		}
	}
	
    /**
     * Built on the constructing thread's Looper, so CLDownload must be created on a thread that
     * has one, normally the main thread.
     */
    private class MsgHandler extends Handler
    {
    	// 다운로드 결과 처리 (msg.what 에 결과 코드가 담긴다)
        public void handleMessage(Message msg)
        {
        	// A result from a thread that stop() or stopAll() has let go (arg1 names the sending
        	// thread) is dropped: it belongs to no queued job.
        	if(tCurJob == null || msg.arg1 != (int)tCurJob.getId())
        		return;

        	// 콜백이 있다면 콜백을 부른다
        	if(lDownload != null)
        		lDownload.onDownloadResult(tCurJob.jiItem.Id, msg.what);
        	
        	// 마지막 비교후에 동시 접근을 막기 위해 처리
        	synchronized(lDownJob)
        	{
        		// 가장 첫번째 다운 기록을 삭제하고
        		if(lDownJob.size() > 0)
        			lDownJob.remove(0);

        		// 현재 작업을 비운다
        		tCurJob = null;
        	}
    		
        	// 다음 작업이 있다면 실행시킨다
    		this.post(onCheckAnotherJob);
        }
    }

	private class DownJobThread extends Thread
    {
    	private DownJobItem jiItem;
    	// Each job has its own buffer, since a stopped thread may still be reading beside the next.
    	private byte[] BufData = new byte[BufSize];		// 버퍼 메모리(64K)

    	public DownJobThread(DownJobItem jiItem)
    	{
    		this.jiItem = jiItem;
    	}
    	
		@Override
		public void run()
		{
	    	HttpURLConnection conn = null;
	    	InputStream inputStream = null;
	    	OutputStream outputStream = null;
	    	boolean bDone = false;
	        
            try
        	{
                File file = new File(jiItem.sPath);
                URL url = new URL(jiItem.sUrl);
                
                // 데이터 다운로드
                System.setProperty("http.keepalive", "false");
                conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(TimeOut*1000);
                // The read timeout is half of the connect timeout; for the default of 14, that is
                // 7000 ms.
                conn.setReadTimeout(TimeOut*500);
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(false);
                if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                	hHandler.sendMessage(Message.obtain(hHandler, DOWN_ERROR, (int)getId(), 0));	// 오류
                	return;									// 종료
                }
                
				// An interrupted job returns without sending a message, so the queue is advanced
				// by stop() instead of by the handler.
				if(isInterrupted()) return;
				
                // 파일 생성 및 오픈
                inputStream = conn.getInputStream();
                outputStream = new FileOutputStream(file);
                
                // 파일 생성하고 데이터 받기 시작함
                for(;isInterrupted() == false;)
                {
                	int bytesInput = inputStream.read(BufData, 0, BufSize);
                	if(bytesInput < 0)	break;
                	outputStream.write(BufData, 0, bytesInput);
                }
                // On an exception or interrupt the streams are closed and the partly written file
                // is deleted in finally.
                outputStream.close();
                
				if(isInterrupted()) return;
				bDone = true;

				// 결과를 메시지 핸들러로 보냄
                Message msg = Message.obtain(hHandler, DOWN_OK, (int)getId(), 0, DOWN_OK);
                hHandler.sendMessage(msg);
        	}
            catch(IOException e)		// IOException은 Exception에 포함되지만 구분 짓기 위해 일부러 추가함
            {
            	// 오류 발생시 오류 코드로 메시지를 보냄
            	hHandler.sendMessage(Message.obtain(hHandler, DOWN_ERROR, (int)getId(), 0));
            }
    		catch(Exception e)
    		{
            	// 오류 발생시 오류 코드로 메시지를 보냄
            	hHandler.sendMessage(Message.obtain(hHandler, DOWN_ERROR, (int)getId(), 0));
        	}
            finally
            {
            	// 스트림을 닫고, 다 받지 못한 파일은 지운다
            	try { if(inputStream != null) inputStream.close(); } catch(IOException e) {}
            	try { if(outputStream != null) outputStream.close(); } catch(IOException e) {}
            	if(outputStream != null && !bDone) new File(jiItem.sPath).delete();

            	// 접속 종료
            	if(conn != null)
            		conn.disconnect();
            }
		}
    }
    
    public CLDownload()
    {
        hHandler = null;
        tCurJob = null;
        lDownload = null;
        lDownJob = null;
        TimeOut = 14;
        BufSize = 256 * 256;									// 64k
        hHandler = new MsgHandler();							// 핸들러 설정
        lDownJob = new ArrayList<DownJobItem>();				// 다운 목록
    }
	
    public void setListener(ICLDownloadListener lDownload)
    {
    	this.lDownload = lDownload;
    }
    
    // 지연 시간 설정
    public void setTimeOut(int second)
    {
    	TimeOut = second;
    }
    
    // 다운작업 항목 추가
    public void download(int id, String url, String path)
    {
    	DownJobItem item = new DownJobItem(id, url, path);
    	
    	synchronized (lDownJob)
    	{
    		// 리스트에 저장
    		lDownJob.add(item);
    		
    		// 아무것도 하지 않더라도 핸들러를 설정해야 하므로 수행한다
    		hHandler.post(onCheckAnotherJob);
    	}
    }
    
    // 모두 삭제처리
    public void stopAll()
    {
		// 쓰레드가 동작 중이었다면
		if(tCurJob != null)
		{
			// 인터럽트 신호
			tCurJob.interrupt();
			tCurJob = null;
		}
    	
    	// 항목들 모두를 정지처리 한다
		synchronized(lDownJob)
		{
			// 전체를 삭제처리
			lDownJob.clear();
		}
    }
    
    // 다운 중지
    public void stop(int id)
    {
		// 쓰레드가 동작 중이었다면
		if(tCurJob != null && tCurJob.jiItem.Id == id)
		{
			// 인터럽트 신호
			tCurJob.interrupt();

			// 마지막 비교후에 동시 접근을 막기 위해 처리
			synchronized(lDownJob)
			{
				// 가장 첫번째 다운 기록을 삭제하고
				if(lDownJob.size() > 0)
					lDownJob.remove(0);
				
				tCurJob = null;
			}
    		
    		// 다음 작업이 있다면 작동시키도록 조건을 설정
    		hHandler.post(onCheckAnotherJob);
    	}
		else
		{
	    	// 항목들 모두를 정지처리 한다
			synchronized(lDownJob)
			{
		    	// 하나씩 리스트로부터 검색한다
		    	for(DownJobItem item : lDownJob)
		    	{
		    		if(item.Id == id)
		    		{
		    			// Removing and then breaking at once avoids a
		    			// ConcurrentModificationException from the for-each loop.
		    			lDownJob.remove(item);
		    			break;
		    		}
		    	}
			}
		}
    }

    // 다음 작업이 있는가 검사하는 녀석
    // 핸들러를 통해 메인 쓰레드에서 실행되며, 실제 다운로드는 별도 쓰레드에서 수행한다
    private Runnable onCheckAnotherJob = new Runnable()
    {
        public void run()
        {
        	// 이미 할 일이 있다면 넘겨버린다
        	if(tCurJob != null)	return;
        	
        	// 컬렉션 접근에 동기화를 설정함
        	synchronized(lDownJob)
        	{
        		// 다음 항목을 읽음 없다면 그대로 종료
        		if(lDownJob.size() == 0)
        			return;
				
        		// 해야 할 항목을 가져온다
        		DownJobItem item = lDownJob.get(0);
				
				// 할 일을 한다
				tCurJob = new DownJobThread(item);
				tCurJob.start();
			}
    	}
    };
}
