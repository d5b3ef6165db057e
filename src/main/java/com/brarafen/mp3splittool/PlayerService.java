/*
 * Plays songs from Global.musicList through one static MediaPlayer that MP3SplitTool and
 * MusicListAdapter also reach directly. Each start intent names a song position and an optional
 * millisecond progress. The song is prepared and played, and a new background thread reads the
 * player each second to move the global seek bar. When a song completes, the next one in the list
 * plays, wrapping to the first, and a musicplaying broadcast is sent; destroying the service
 * releases the player and sets it to null.
 */
package com.brarafen.mp3splittool;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.brarafen.global.Global;

import java.io.IOException;

/*
 *播放音乐服务 
 */
public class PlayerService extends Service implements Runnable,MediaPlayer.OnCompletionListener
{
	/**
	 * Static so it carries over between start intents and is what onCompletion advances.
	 */
	public static int    position            = -1;
	private   int    progress            = -1;
	public static MediaPlayer  mediaPlayer   = null;
	/**
	 * The latest progress thread; an older one ends once a newer one has started.
	 */
	private static volatile Thread progressThread = null;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		Log.v("service oncreate", "service start");
		// Any player left from earlier use is released before a fresh one is made.
		if(mediaPlayer!=null)
	    {
    		mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
	    }
		mediaPlayer=new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this); 
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{
		// A sticky service restarted by the system gets no intent and has nothing to play.
		if(intent==null)
			return;
		// -1 marks a missing extra. A missing progress plays from the start of the song, since it
		// has just been prepared.
		position=intent.getIntExtra("POSITION", -1);
		progress=intent.getIntExtra("progress", -1);
		
		Log.v("获取POSITION", position+"");
		Log.v("progress", progress+"");
		prepareMusic(position);//创建一个播放
		if(progress==-1)
		   playMusic();
		else
		   playMusic(progress);
	}
	
	@Override
	public void run()
	{
		int currentposition=0;
		// total is read once, so the loop's end test keeps using this song's duration even after
		// another song is prepared.
		int total=mediaPlayer.getDuration();
		// Polls once a second on a background thread; ends when the player or bar is cleared, the
		// position reaches the duration read at start, or playMusic has started a newer thread.
		while (Thread.currentThread() == progressThread && mediaPlayer != null && currentposition < total && Global.playerBar!=null) 
	    {
	    	  try 
	    	  {
				Thread.sleep(1000);//当前线程睡眠1000毫秒 根据当前播放时间更新进度条
				if(mediaPlayer != null && mediaPlayer.isPlaying()&&Global.playerBar!=null)
				{
					currentposition = mediaPlayer.getCurrentPosition();
					Log.v("update seekbar", currentposition+"");
					Global.playerBar.setProgress(currentposition);
				}
				else if(mediaPlayer != null && !mediaPlayer.isPlaying()&&Global.playerBar!=null)
				{
					currentposition = mediaPlayer.getCurrentPosition();
					Log.v("pause", currentposition+"");
					Global.playerBar.setProgress(currentposition);
				}
			}  catch (Exception e)
			{
		    	e.printStackTrace();
			}
	    }
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		Log.v("stopservice", "yyyy");
	    if(mediaPlayer!=null)
	    {
    		mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
	    }
	    Log.v("stopservice", "yyy");
	    //通知系统重新扫描外部存储
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+Environment.getExternalStorageDirectory())));
	}
	
	/*
	 *音乐播放完成时调用，接着播放下一首
	 */
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		// Wraps after the last song: with 5 songs, position 4 becomes 5, then 5 % 5 = 0.
		position++;
		position=position>=Global.musicList.size()?position%Global.musicList.size():position;//循环播放
		Log.v("next", "postion"+position+"  "+Global.musicList.get(position).getMusicName());
		Log.v("broadcast", "musicplaying");
		sendBroadcast(new Intent("musicplaying",Uri.parse("file://")));//发广播 自动更新播放器
		prepareMusic(position);
		playMusic();
	}
	
	/*
	 *播放MP3歌曲
	 */
	public void playMusic()
	{
		// Assigning progressThread makes any older polling thread leave its loop on its next
		// check.
		mediaPlayer.start();
		(progressThread=new Thread(this)).start();//更新进度条的线程
	}
	
	public void playMusic(int progress)
	{
		mediaPlayer.seekTo(progress);
		mediaPlayer.start();
		(progressThread=new Thread(this)).start();//更新进度条的线程
	}
	
	/*
	 *加载歌曲 static修饰的方法 只能使用静态成员在静态方法中是不能访问非静态的成员的
	 */
	public static void prepareMusic(int position)
	{
		// Creates the player if it is missing and resets it, since setDataSource needs the idle
		// state, then prepares synchronously. Any caught exception is printed and the method
		// returns normally.
		try 
		{
			if (mediaPlayer == null) 
			{
				Log.v("null med", "new med");
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.reset();
			Log.v("true", Global.musicList.get(position).getMusicPath());
			mediaPlayer.setDataSource(Global.musicList.get(position).getMusicPath());
			Log.v("true", "path");
			mediaPlayer.prepare();// 准备
			Log.v("playmusic", Global.musicList.get(position).getMusicName());
			// The max is the duration in milliseconds, matching the positions run writes to the
			// bar.
			if(Global.playerBar!=null)
			   Global.playerBar.setMax(mediaPlayer.getDuration());//记得进行设置
		} catch (IllegalArgumentException e)//非法参数异常
		{
			e.printStackTrace();
		} catch (SecurityException e) //安全性异常
		{
			e.printStackTrace();
		} catch (IllegalStateException e) //非法状态的异常
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();				
		}
	}
}
