/*
 * Feeds a ListView with one row per entry of Global.musicList, showing each song's name and parent
 * folder and highlighting the row set by setItemSelected. The rows are rebuilt from the global
 * list by initialize, which runs from the constructor and from refresh. Each row's split button
 * opens MP3SplitTool with the row position, finishes the hosting activity and stops the shared
 * player if one exists.
 */
package com.brarafen.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.mp3split.R;
import com.brarafen.global.Global;
import com.brarafen.mp3splittool.MP3SplitTool;
import com.brarafen.mp3splittool.PlayerService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *MusicListView的适配器
 */
public class MusicListAdapter extends BaseAdapter
{

	private LayoutInflater   myInflater=null;//加载main_music_listview_item布局文件
	private int itemSelected=-1;//listview的选中项
    /**
     * Static, so every adapter instance shares it. Each map holds one entry whose key is its own
     * row index, which getView uses to look the song up.
     */
    public static  List<Map<Integer, Music>> myData = null;//列表显示的数据
    /**
     * The constructor casts the context to Activity, so it must be one. This reference is what the
     * split button finishes.
     */
    private WeakReference <Activity> weak;
    private Context context=null;
	public MusicListAdapter(Context context) 
	{
		  Log.v("进入musicAdapter", "  ");
		  this.context=context;
         weak = new WeakReference<Activity>((Activity) context);
		//根据Context上下文加载Layout文件 获取全部控件
		 myInflater = LayoutInflater.from(context);//在当前的这个类里能获取活动的一个界面
		 initialize();//初始化显示数据
	}		
		
	/**
	 * Replaces myData with a fresh copy built from Global.musicList, which must already be set. An
	 * empty list gives zero rows.
	 */
	public void initialize()
	{
		  myData = new ArrayList<Map<Integer, Music>>();//按行存放一个map static
		  for(int i=0;i<Global.musicList.size();i++)
		  {
			  Map<Integer, Music> temp=new HashMap<Integer, Music>();
			  temp.put(i, Global.musicList.get(i));//i为postion
			  myData.add(temp);
		  }			  
	}

	/**
	 * Call this after Global.musicList changes so the ListView redraws with the new rows.
	 */
	public void refresh()
	{
		initialize();
		this.notifyDataSetChanged();//通知listview数据已改变
	}
	
	
	public int getCount() //数据有多少行
	{
		int datasize=0;
		if(myData!=null)
		{
			Log.v("datasize", myData.size()+"");
			datasize=myData.size()  ;
		}
		return datasize;
	}

	
	
	public Object getItem(int position) 
	{
		return null;
	}

	
	public long getItemId(int position) 
	{
		return 0;
	}

	
	
	/**
	 * Inflates a row and its Holder only when no recycled view is given, so the click listener is
	 * attached once per view. Text, colour and the button's position tag are set on every call
	 * because a recycled row may still show another position's data.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	   Holder tag=null;
       if(convertView==null)
       {
		   Log.v("convertview是空","1");
    	   convertView=myInflater.inflate(R.layout.main_music_listview_item, null);
		   tag=new Holder();
		   tag.musicAddr=(TextView)convertView.findViewById(R.id.item_music_addr);
		   tag.musicName=(TextView)convertView.findViewById(R.id.item_music_name);
		   tag.musicSplit=(Button) convertView.findViewById(R.id.item_btn_split);
		   
		   //新构建了一个事件
		   View.OnClickListener btnListener=new View.OnClickListener()
		   {	
			public void onClick(View v) 
			{
				// Reads the position getView stored on the button, so a recycled button opens the
				// song it currently shows.
				int index=(Integer)v.getTag();//按钮当前所在行的位置
				Log.v("POSTION qiege ", "" + index);
			
				Intent intent=new Intent();
				Activity parentMain=weak.get();
				Bundle bd=new Bundle();
				bd.putInt("position", index);//传递了参数position
				intent.putExtras(bd);
				intent.setClass(context, MP3SplitTool.class);
				context.startActivity(intent);
				parentMain.finish();
				//停止正在播放的音乐
				if(PlayerService.mediaPlayer!=null)
					PlayerService.mediaPlayer.stop();
			}
		   };
		   tag.musicSplit.setOnClickListener(btnListener);
           convertView.setTag(tag);
       }
       else//复用已经滚出屏幕的视图
       {
    	   Log.v("convertview不是空","1");
    	   tag=(Holder)convertView.getTag();//得到存放的所有控件
       }
       tag.musicSplit.setTag(position);
       // Looks up the row at position, then the map key equal to that same position, as initialize
       // stores it. The address column shows the folder holding the file.
       tag.musicAddr.setText(new File(myData.get(position).get(position).getMusicPath()).getParent());
       tag.musicName.setText(myData.get(position).get(position).getMusicName());
       Log.v("data", myData.get(position).get(position).getMusicName());
       // The selected row's name gets the highlight colour and every other row the normal one,
       // which also clears a highlight left on a recycled view.
       if(position==itemSelected)
       {
    	   Log.v("setColor", "aaa");
    	   tag.musicName.setTextColor(Color.parseColor("#F08080"));
       }else
       {
    	   Log.v("no setcolor", "bbb");
    	   tag.musicName.setTextColor(Color.parseColor("#FFEBCD"));
       }
	   return convertView;
	}

	public void setItemSelected(int itemSelected)
	{
		this.itemSelected = itemSelected;
	}

	public class Holder//用于收集所有的控件   根据getview控件创建所有的控件
	{
		public TextView   musicAddr;            //根据View的id2实例化一个实际的对象也需要持有者在getView进行初始化
		public TextView   musicName;
		public Button     musicSplit;
	}

}
