/*
 * Lists a fixed set of operation labels, one per row, each wrapped in a single-entry map keyed by
 * its index. getView inflates the row layout only when no recycled view is given and otherwise
 * just sets the label text.
 */
package com.brarafen.module;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mp3split.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicOperationAdapter extends BaseAdapter 
{
	private List<Map<Integer, String>>  data=null;
	private LayoutInflater myLayoutInflater=null;
	public MusicOperationAdapter(Context context) 
	{
		// Row order follows this array, so positions 0 to 4 show these five labels in turn.
		String[] musicOperationArr={"删除","切割","设为来电铃音","设为短信铃音","返回"};
		myLayoutInflater=LayoutInflater.from(context);     
		data=new ArrayList<Map<Integer,String>>();
		for(int i=0;i<musicOperationArr.length;i++)
		{
			Map<Integer,String> temp=new HashMap<Integer, String>();
			temp.put(i, musicOperationArr[i]);
			Log.v("info", musicOperationArr[i]);
			data.add(temp);
		}
		
		Log.v("size", data.size()+"");
	}
	public int getCount() 
	{
		return data!=null?data.size():0;
	}

	public Object getItem(int position) 
	{
		return null;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		holder  tag=null;
		if(convertView==null)
		{
			convertView=myLayoutInflater.inflate(R.layout.music_operation_items, null);
			tag=new holder();
			tag.operationName=(TextView) convertView.findViewById(R.id.tx_operation_name);
			convertView.setTag(tag);
		}else
		{
			tag=(holder)convertView.getTag();
		}
        // The map key equals the row position, as the constructor stores it.
        Log.v("tag", data.get(position).get(position));
		tag.operationName.setText(data.get(position).get(position));
		
		return convertView;
	}
	
	class holder
	{
		public TextView operationName=null;
	}

}
