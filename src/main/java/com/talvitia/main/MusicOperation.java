/*
 * Shows a dialog of actions for one song, chosen by its index into Global.musicList. The tapped
 * row index of the operation list picks the action. 0 deletes the file and its MediaStore row, 1
 * opens MP3SplitTool for the song and finishes the opening activity, 2 and 3 set the song as the
 * default ringtone or notification sound, and 4 only closes. Each listed action ends with
 * cancel(), which triggers the cancel listener that MainActivity uses to refresh its list.
 */
package com.talvitia.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.mp3split.R;
import com.brarafen.global.Global;
import com.brarafen.module.MusicOperationAdapter;
import com.brarafen.mp3splittool.MP3SplitTool;
import com.brarafen.mp3splittool.PlayerService;

import java.io.File;
import java.lang.ref.WeakReference;

public class MusicOperation extends Dialog {
	
	private ListView operationList = null;	
	private int position = -1;
	/**
	 * The constructor casts the context to Activity, so callers must pass an Activity; it is used
	 * only to finish that activity in action 1.
	 */
	private WeakReference<Activity> weakMain = null;
	
	public MusicOperation(Context context, int position) {
		super(context);
		this.position = position;
		this.weakMain = new WeakReference<Activity>((Activity)context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, so this order is required.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// An alpha of 0.6 makes the whole dialog window partly transparent.
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);
		
		setContentView(R.layout.music_operation_dialog);
		
		operationList = (ListView)findViewById(R.id.music_operation_item);
		
		MusicOperationAdapter adapter = new MusicOperationAdapter(getContext());
		
		operationList.setAdapter(adapter);
		operationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int operation, long id) {
				// The operation number is the row index, so this mapping depends on the row order
				// of MusicOperationAdapter.
				switch(operation){
					case 0:
						// Playback is stopped first so that the file is not in use while it is
						// deleted or cut.
						if(PlayerService.mediaPlayer != null){
							PlayerService.mediaPlayer.stop();
						}
						File file = new File(Global.musicList.get(position).getMusicPath());
						Log.v("path", file.getPath());
						// The row and the entry go only when the file is really gone.
						if(file.exists() && file.delete()){
							Log.v("delete","delete yes");												
							deleteRingMusic(file.getPath());
							Global.musicList.remove(position);
						}
						cancel();
						break;						
					case 1:
						if(PlayerService.mediaPlayer != null){
							PlayerService.mediaPlayer.stop();
						}
						Intent intent = new Intent();
						intent.setClass(getContext(), MP3SplitTool.class);
						Bundle bundle = new Bundle();
						// The split screen receives the same list index under the key "position".
						bundle.putInt("position", position);
						intent.putExtras(bundle);
						getContext().startActivity(intent);
						weakMain.get().finish();
						cancel();
						break;
					case 2:
						setRingMusic(Global.musicList.get(position).getMusicPath(), 0);
						cancel();
						break;
					case 3:
						setRingMusic(Global.musicList.get(position).getMusicPath(), 1);
						cancel();
						break;
					case 4:
						cancel();
						break;
					default:
						break;
				}
			}
		});
	}
	
	/**
	 * Removes any MediaStore row for the path, inserts a new row flagged as ringtone,
	 * notification, alarm and music, then makes the new row's URI the default ringtone (type 0) or
	 * notification sound (type 1); other types only replace the row. Deleting before inserting
	 * keeps a single row per path.
	 */
	public void setRingMusic(String path, int type){
		File sdfile = new File(path);  
        ContentValues values = new ContentValues();  
        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());  
        values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());  
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");  
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);  
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);  
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);  
        values.put(MediaStore.Audio.Media.IS_ALARM, true);  
        // getContentUriForPath picks the internal or external audio table from the file's
        // location.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());  
        getContext().getContentResolver().delete(uri,  
                MediaStore.MediaColumns.DATA + "=?",  
                new String[] { sdfile.getAbsolutePath() });  
        Uri newUri = getContext().getContentResolver().insert(uri, values);  		
        switch(type){
        case 0:
	        RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, newUri);
	        Log.v("set ring music", "succeed");
	        break;
        case 1:
        	RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
        	Log.v("set message music", "succeed");
        	break;
        default:
        	break;
        }
	}
	
	/**
	 * Deletes the MediaStore rows whose DATA equals the file's absolute path, so a deleted file
	 * drops out of the media library and the next getMusic scan.
	 */
	public void deleteRingMusic(String path){
		File sdfile = new File(path);  
        ContentValues values = new ContentValues();  
        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());  
        values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());  
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");  
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);  
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);  
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);  
        values.put(MediaStore.Audio.Media.IS_ALARM, true);  
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());  
        getContext().getContentResolver().delete(uri,  
                MediaStore.MediaColumns.DATA + "=?",  
                new String[] { sdfile.getAbsolutePath() });        
	}
}
