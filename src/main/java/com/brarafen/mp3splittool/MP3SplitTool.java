/*
 * Screen for cutting one song from Global.musicList, chosen by the position passed in the
 * launching intent. It loads the song into PlayerService's shared static player, plays it through
 * the service, and lets the user take start and end points from the shared seek bar, which the
 * service moves each second. Pressing split releases the player, reads both times from the edit
 * fields in seconds, and cuts the file on a background task, appending the new file to the global
 * list. The flags playPause and original track the play button's state and whether the service has
 * started playback yet.
 */
package com.brarafen.mp3splittool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mp3split.R;
import com.talvitia.main.MainActivity;
import com.brarafen.global.Global;
import com.brarafen.module.MP3File;
import com.brarafen.module.Music;

import java.io.File;

/*
 *音频切割主界面
 */
public class MP3SplitTool extends Activity implements View.OnClickListener
{

	private Button musicPlay=null;
	private Button getStartTime=null;
	private Button getEndTime=null;
	private TextView musicName=null;
	
	private int position;//音乐在play列表的位置 从主界面传过来
	private String fileName=null;
	
	//获取剪切开始与结束音频的时间
	private long startTime;
	private long endTime;
	
	private ProgressDialog mediaUpdate=null;
	private EditText splitStartTime=null;//微调开始时间
	private EditText splitEndTime=null;//微调结束时间
	private Button   split=null;//切割按钮
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mp3_split_tool);
		Intent it=this.getIntent();
		Bundle  bundle=it.getExtras();
		// The launching intent must carry an int extra named position, as MusicListAdapter puts
		// it.
		position=bundle.getInt("position");
		musicPlay=(Button) this.findViewById(R.id.btn_player_start);
		getStartTime=(Button)this.findViewById(R.id.btn_split_start);
		getEndTime=(Button)this.findViewById(R.id.btn_split_end);
		back=(Button)this.findViewById(R.id.btn_split_back);
		musicName=(TextView)this.findViewById(R.id.split_music_name);
		// Stored globally so PlayerService can set its max to the song's duration in milliseconds
		// and move it while playing. Bar progress is therefore a playback position in
		// milliseconds.
		Global.playerBar=(SeekBar)this.findViewById(R.id.split_time_bar);
		split=(Button)this.findViewById(R.id.btn_split);
		splitStartTime=(EditText)this.findViewById(R.id.edt_split_start_time);
		splitEndTime=(EditText)this.findViewById(R.id.edt_split_end_time);
		getStartTime.getBackground().setAlpha(50);//透明度 0-255之间
		getEndTime.getBackground().setAlpha(50);
		back.getBackground().setAlpha(50);
		split.getBackground().setAlpha(50);
		
		//准备装载音乐
		PlayerService.prepareMusic(position);
		musicName.setText(Global.musicList.get(position).getMusicName());//切割音乐名字
		startTime=0;
		endTime=0;//初始化开始时间与结束时间
		// The end field starts empty, so split shows the prompt until an end time is taken.
		splitStartTime.setText("0");//一开始初始化为0 
		musicPlay.setOnClickListener(this);
		getStartTime.setOnClickListener(this);
		getEndTime.setOnClickListener(this);
		back.setOnClickListener(this);
		split.setOnClickListener(this);
		
		//音乐滚动条事件
		Global.playerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				// Releasing the bar resumes the player whether or not it was playing before the
				// drag.
				if(PlayerService.mediaPlayer!=null)
				          PlayerService.mediaPlayer.start();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				if(PlayerService.mediaPlayer!=null&&PlayerService.mediaPlayer.isPlaying())
					PlayerService.mediaPlayer.pause();
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				// On the first user drag nothing has been started through the service yet, so the
				// service is started at the dragged position. Later drags just seek the shared
				// player.
				if(fromUser)
				{
					if(original)
					{
					   playMusic(progress);
					   original=false;
					}
					else
					{
					   if(PlayerService.mediaPlayer!=null)
					        PlayerService.mediaPlayer.seekTo(progress);//滚到哪里就播放哪里
					}
				}
				// A user drag leads to playback, so the button switches to show pause.
				if(fromUser&&playPause)
				{
					musicPlay.setBackgroundResource(R.drawable.pause);
					playPause = false;
				}
				//音乐结束时停止服务
				if(PlayerService.mediaPlayer!=null&&progress>=PlayerService.mediaPlayer.getDuration())
				{
					// Reaching the duration stops the service, which releases the player. The bar,
					// button and both flags are reset so the next play starts the service again.
					Log.v("stop", "music");
					Intent it=new Intent(MP3SplitTool.this, PlayerService.class);
					stopService(it);
					Global.playerBar.setProgress(0);
					musicPlay.setBackgroundResource(R.drawable.play);
					playPause=true;
					original=true;
				}
			}
		}); 
		
		Toast.makeText(this, "MP3文件剪辑", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * True while the button shows play, so the next press starts or resumes playback.
	 */
	private Boolean playPause          = true;//true表示初始时候播放 
	/**
	 * True until playback has been started through the service. After that, presses and drags act
	 * on the existing player instead.
	 */
	private Boolean original           =true;//原始播放还是就是滚动条拉动播放
	
	private Button back=null;
	@Override
	public void onClick(View v) 
	{
	    switch(v.getId())
	    {
	    case R.id.btn_split_start:
	    	Log.v("startTime", startTime+"");
	    	// Progress in milliseconds is shown in seconds: 12250 becomes 12.25.
	    	float startTemp=(float)Global.playerBar.getProgress()/1000;
	    	splitStartTime.setText(startTemp+"");
	    	break;
	    case R.id.btn_player_start:
	    	// Resuming calls start on the shared player directly, so that player must exist at
	    	// this point.
	    	if(playPause)
	    	{
	    		musicPlay.setBackgroundResource(R.drawable.pause);
	    		playPause = false; 
	    		if(original)//原始播放
	    		{
		    	   Log.v("play", "dddd");
		    	   playMusic();
		    	   original=false;
	    		}else
	    		{
		    	   Log.v("no play", "dddd");
		    	   PlayerService.mediaPlayer.start();//滚动条拉动播放
	    		}
	    	}else
	    	{
	    		musicPlay.setBackgroundResource(R.drawable.play);
	    		PlayerService.mediaPlayer.pause();
	    		playPause=true;
	    	}
	    	break;
	    case R.id.btn_split_end:
	    	if(PlayerService.mediaPlayer!=null)
	    	{
				PlayerService.mediaPlayer.pause();
	    		Log.v("stop", "mmm");
	    	}
	    	// Keeps the button in step with the player that was just paused.
	    	if(!playPause)
	    	{
				musicPlay.setBackgroundResource(R.drawable.play);
				playPause = true; 
	    	}
	    	// Kept in milliseconds for the log only; split reads the field again and overwrites
	    	// it.
	    	endTime=Global.playerBar.getProgress();//获取到当前播放的时间后再进行剪切
	    	float endTemp=(float)Global.playerBar.getProgress()/1000;
	    	Log.v("endTime", endTime+"");
	    	splitEndTime.setText(endTemp+"");
	    	break;
	    case R.id.btn_split:
	    	// The player is released before cutting, and original is reset so the next play press
	    	// starts the service with a new player.
	    	if(PlayerService.mediaPlayer!=null)
	    	{
				PlayerService.mediaPlayer.stop();
				PlayerService.mediaPlayer.reset();
				PlayerService.mediaPlayer.release();
				PlayerService.mediaPlayer=null;
	    		original=true;
	    		Log.v("release", "mmm");
	    	}
	    	if(!playPause)
	    	{
				musicPlay.setBackgroundResource(R.drawable.play);
				playPause = true; 
	    	}
	    	// Fields are in seconds, turned back to milliseconds: "83.5" gives 83500.
	    	// Empty or non-numeric text cuts nothing and asks for the times.
	    	try
	    	{
	    		endTime=(int) (Float.parseFloat(splitEndTime.getText().toString())*1000);//改变值后保存进去
	    		startTime=(int) (Float.parseFloat(splitStartTime.getText().toString())*1000);
	    	}catch(NumberFormatException e)
	    	{
	    		Toast.makeText(this, "请输入切割的开始与结束时间", Toast.LENGTH_SHORT).show();
	    		break;
	    	}
	    	Log.v("endTime starttime", endTime+" "+startTime);
	    	// An AsyncTask instance runs only once, so each press builds a new one.
	    	backDoing waitBar=new backDoing();
	    	waitBar.execute();
	    	break;
	    case R.id.btn_split_back:
	    	Intent it=new     Intent();
	    	it.setClass(MP3SplitTool.this, MainActivity.class);
	    	startActivity(it);
	    	finish();
	    	break;
	    }
	}
	
	/*
	 *播放音乐
	 */
	public void playMusic()
	{
		// Starts PlayerService with the song position. With no progress extra, the service plays
		// from the start of the freshly prepared song.
		Intent intent=new Intent(MP3SplitTool.this,PlayerService.class);
		Log.v("切割Positon", position+"");
	    intent.putExtra("POSITION", position);
		
		MP3SplitTool.this.startService(intent);
	}
	
	public void playMusic(int progress)
	{
		// The progress extra makes the service seek to that millisecond position before playing.
		Intent intent=new Intent(MP3SplitTool.this,PlayerService.class);
		Log.v("切割Positon", position+"");
	    intent.putExtra("POSITION", position);
	    intent.putExtra("progress", progress);//从滚动条位置开始播放
		MP3SplitTool.this.startService(intent);
	}
	

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/*
	 *耗时后台操作
	 */
	class backDoing extends AsyncTask<String, Integer, String>
	{
		/**
		 * Shows a dimmed wait dialog while the cut runs off the UI thread, then a result dialog.
		 * The wait dialog closes only when the user confirms that result.
		 */
		private   ProgressDialog waitDialog                 = null;
		private   AlertDialog.Builder sucBuilder            = null;
		
		public backDoing()
		{
			waitDialog=new ProgressDialog(MP3SplitTool.this);//进度对话框
		}
		
		
		@Override
        protected void onPreExecute() 
	    {
			waitDialog.setMessage("努力切割中...");
			//半透明的等待对话框
		    WindowManager.LayoutParams lp = this.waitDialog.getWindow().getAttributes();
		    lp.alpha=0.7f;
		    this.waitDialog.getWindow().setAttributes(lp);
			waitDialog.show();
		}


		@Override
		protected String doInBackground(String... urls)
		{
			try
			{
				if(PlayerService.mediaPlayer!=null)
			    {
		    		PlayerService.mediaPlayer.stop();
			    }
				// The smaller time is passed first: start 90000 and end 30000 call cut(30000,
				// 90000). Equal times go to the second branch unchanged.
				MP3File newMP3File=new MP3File(Global.musicList.get(position).getMusicPath());
				//进行切割音乐
				if(startTime<endTime)
				{
				   fileName=newMP3File.cut(startTime,endTime);
				}else
					fileName=newMP3File.cut(endTime,startTime); 
			    Log.v("切割Suc", new File(fileName).getName());
				Music music=new Music(new File(fileName).getName(),fileName);
				// Appended to the global list, so the music list shows the new file after its
				// adapter's refresh.
				Global.musicList.add(music);//放到音乐列表的数据中
				return fileName;
			} catch (Exception e) 
			{
				// Failures are printed and give null, so the dialog tells of the failure.
				e.printStackTrace();
			} 
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// The success text reads fileName, which doInBackground set before returning.
			sucBuilder=new AlertDialog.Builder(MP3SplitTool.this).setTitle("MP3文件切割").setMessage(result==null?"切割失败":"切割成功,音频文件为:\n"+fileName).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					waitDialog.cancel();
					// Returns the bar to the beginning for the next selection.
					Global.playerBar.setProgress(0);
					if(mediaUpdate!=null)
						mediaUpdate.show();
				}
			});
			sucBuilder.create();
			sucBuilder.show();
		}
	}
}
