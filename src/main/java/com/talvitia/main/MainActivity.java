/*
 * Lists the device's audio files and drives playback through PlayerService. The song list lives in
 * the shared static Global.musicList, which getMusic fills from MediaStore. The index POSITION
 * picks both the highlighted row and the track sent to the service as an Intent extra. Play and
 * pause read the static PlayerService.mediaPlayer directly and mirror its state in playPause and
 * the button background. A broadcast receiver rebuilds the list after a media scan and moves the
 * highlight on each "musicplaying" broadcast; a long press releases the player and opens
 * MusicOperation for that row.
 */
package com.talvitia.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.example.mp3split.R;
import com.brarafen.global.Global;
import com.brarafen.module.Music;
import com.brarafen.module.MusicListAdapter;
import com.brarafen.mp3splittool.PlayerService;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{

	private ListView musicList = null;
	private ImageButton sysExit = null;
	/**
	 * Index into Global.musicList of the selected song, kept in range by wrapping at both ends in
	 * onClick and in the receiver.
	 */
	private int POSITION = 0;
	private MusicListAdapter myMusic = null;
	private mediaReceiver scannerReceiver = null;
	private Button play = null;
	private Button next = null;
	private Button last = null;
	/**
	 * True means the button shows the play icon, so the next tap starts or resumes playback; false
	 * means playback is running.
	 */
	private Boolean playPause = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The list is scanned only when none exists yet, so a recreated activity reuses the shared
		// list; later rescans come from the scanner broadcast.
		if(Global.musicList == null){
			Log.v(" null", "YYY");
			getMusic();
		}
		
		scannerReceiver = new mediaReceiver();
		
		musicList = (ListView)findViewById(R.id.musiclist);
		sysExit = (ImageButton)findViewById(R.id.sysexit);
		play = (Button)findViewById(R.id.main_player_do);
		next = (Button)findViewById(R.id.main_player_next);
		last = (Button)findViewById(R.id.main_player_last);
		Global.playerBar = (SeekBar)findViewById(R.id.playerbar);
		// Matches the button to a player that kept running while the activity was gone.
		if(PlayerService.mediaPlayer != null && PlayerService.mediaPlayer.isPlaying()){
			play.setBackgroundResource(R.drawable.pause);
			playPause = false;
		}
		else{
			play.setBackgroundResource(R.drawable.play);
		}
		
		
		myMusic = new MusicListAdapter(this);

		musicList.setAdapter(myMusic);		
		next.setOnClickListener(this);
		play.setOnClickListener(this);
		last.setOnClickListener(this);
		sysExit.setOnClickListener(this);
		musicList.setOnItemLongClickListener(this);
		musicList.setOnItemClickListener(this);
		
		// MediaPlayer reports milliseconds, so the bar's range and progress are in milliseconds,
		// the same unit seekTo takes below.
		if(PlayerService.mediaPlayer != null){
			Global.playerBar.setMax(PlayerService.mediaPlayer.getDuration());
			Global.playerBar.setProgress(PlayerService.mediaPlayer.getCurrentPosition());
		}
		
		// Dragging pauses the player, each user move seeks, and releasing resumes; setProgress
		// calls from code arrive with fromUser false and do not seek.
		Global.playerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(PlayerService.mediaPlayer != null)
					PlayerService.mediaPlayer.start();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(PlayerService.mediaPlayer != null)
					PlayerService.mediaPlayer.pause();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser == true){
					if(PlayerService.mediaPlayer != null)
						PlayerService.mediaPlayer.seekTo(progress);
				}
			}
		});
		
		IntentFilter filter = new IntentFilter(); //创建IntentFilter对象  
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);  
        // The scanner-finished broadcast carries a file: data URI, so the filter needs this scheme
        // to match it.
        filter.addDataScheme("file");
        filter.addAction("musicplaying");
        registerReceiver(scannerReceiver, filter);      
        
        myMusic.registerDataSetObserver(new DataSetObserver() {
		});
        // Highlights the row the running service is on when the activity is recreated.
        if(PlayerService.mediaPlayer != null && PlayerService.position >= 0){
        	POSITION = PlayerService.position;
        	myMusic.setItemSelected(POSITION);
    		myMusic.notifyDataSetInvalidated();
        }
			
        Toast.makeText(this, "长按选项获得更多操作", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Rebuilds Global.musicList from the external audio table, reading only the DATA column (the
	 * file path). The shown name is the file name up to its last dot, so "/sdcard/a.b.mp3" gives
	 * "a.b", and a name without a dot is kept whole. A null cursor leaves an empty list.
	 */
	public void getMusic(){
		if(Global.musicList != null){
			Global.musicList.clear();
			Global.musicList = null;
		}
		Global.musicList = new ArrayList<Music>();
		ContentResolver resolver = getContentResolver();
		String[] projection = {MediaStore.MediaColumns.DATA};
		Cursor musicCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if(musicCursor != null){
			while(musicCursor.moveToNext()){
				String fileName = new File(musicCursor.getString(0)).getName();
				// strip the extension, if there is one
				int dot = fileName.lastIndexOf(".");
				String musicName = dot >= 0 ? fileName.substring(0, dot) : fileName;
				Music temp = new Music(musicName, musicCursor.getString(0));
				Global.musicList.add(temp);
			}
			musicCursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
 		case R.id.main_player_last:
 			// With no songs there is nothing to move to or play.
 			if(Global.musicList.isEmpty())
 				break;
 			POSITION -= 1;
 			// Wraps backwards: with 5 songs and POSITION 0, the decrement gives -1, which becomes
 			// 4.
 			POSITION = POSITION < 0 ? POSITION + Global.musicList.size() : POSITION;
 			myMusic.setItemSelected(POSITION);
			myMusic.notifyDataSetInvalidated();			
 			playMusic();
 			break;
 		case R.id.main_player_do:
 			if(PlayerService.mediaPlayer == null && Global.musicList.isEmpty())
 				break;
 			// Resumes an existing player, or with no player starts the service on POSITION.
 			if(playPause){
 				play.setBackgroundResource(R.drawable.pause);
 				playPause = false;
 				if(PlayerService.mediaPlayer != null){
 					PlayerService.mediaPlayer.start();					
 				}
 				else{
 					myMusic.setItemSelected(POSITION);
 					myMusic.notifyDataSetInvalidated();
 					playMusic();
 				}
 			}
 			else{
 				play.setBackgroundResource(R.drawable.play);
 				
 				PlayerService.mediaPlayer.pause();
 				playPause = true;
 			}
 			break;
 		case R.id.sysexit:
 			sysExit();
 			break;
 		case R.id.main_player_next:
 			if(Global.musicList.isEmpty())
 				break;
 			POSITION += 1;
 			// Wraps forwards: with 5 songs and POSITION 4, the increment gives 5, and 5 % 5 is 0.
 			POSITION = POSITION >= Global.musicList.size() ? POSITION % Global.musicList.size() : POSITION;
 			myMusic.setItemSelected(POSITION);
			myMusic.notifyDataSetInvalidated();			
 			playMusic();
 			break;
 		default:
 			break;
 		}
	}
	
	/**
	 * Handles both broadcast actions registered in onCreate, updating the shared list and the
	 * adapter highlight.
	 */
	public class mediaReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))  
            {  
            	Log.v("媒体库更新完了", "yes");
            	getMusic();
            	Log.v("datasize", "" + Global.musicList.size());
            	myMusic.refresh();
            	Toast.makeText(MainActivity.this, "文件列表已更新", Toast.LENGTH_LONG).show();
            } 
            else if(intent.getAction().equals("musicplaying")){
            	Log.v("next", "changecolor");
            	
            	// Moves only the highlight, using the same wrap as the next button, and does not
            	// start the service again.
            	POSITION += 1;
     			POSITION = POSITION >= Global.musicList.size() ? POSITION % Global.musicList.size() : POSITION;
     			myMusic.setItemSelected(POSITION);
    			myMusic.notifyDataSetInvalidated();			
            }
            		
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(scannerReceiver);
	}
	
	/**
	 * Each call sends a new start intent with the index in the "POSITION" extra.
	 */
	public void playMusic(){
		Intent intent = new Intent(this, PlayerService.class);
		intent.putExtra("POSITION", POSITION);
		startService(intent);
	}
	
	public void sysExit(){
		// The service is stopped before the activity finishes.
		Intent intent = new Intent(this, PlayerService.class);
		stopService(intent);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The player is released below, so the button goes back to the play state.
		if(!playPause){
			play.setBackgroundResource(R.drawable.play);
			playPause = true;
		}
		if(PlayerService.mediaPlayer != null){
			PlayerService.mediaPlayer.stop();
			PlayerService.mediaPlayer.reset();
			PlayerService.mediaPlayer.release();
			// Nulling the static field makes every null check here and in the dialog treat
			// playback as stopped.
			PlayerService.mediaPlayer = null;
		}		
		
		Dialog operationDialog = new MusicOperation(this, position);
		operationDialog.show();
		// The dialog may remove an entry from the shared list, so cancelling it refreshes the
		// adapter.
		operationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				myMusic.refresh();
			}
		});
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row becomes the current song and is sent to the service right away.
		POSITION = position;
		if(playPause){
			play.setBackgroundResource(R.drawable.pause);
			playPause = false;
		}
		myMusic.setItemSelected(position);
		myMusic.notifyDataSetInvalidated();
		playMusic();	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch(mi.getItemId()){
		case R.id.menu_sys_exit:
			sysExit();
			break;
		case R.id.menu_my_info:
			Toast.makeText(this, "渤海黑山软件学院自由开发者", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		// Returns true for every item, including ones not handled above.
		return true;
	}
	
	
	
}
