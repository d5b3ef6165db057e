/*
 * Shares the music list and the seek bar between the activities, the list adapter and the player
 * service.
 */
package com.brarafen.global;

import android.widget.SeekBar;

import com.brarafen.module.Music;

import java.util.ArrayList;

//整个程序的全局变量
public class Global {
	public static ArrayList<Music> musicList=null;//存放音乐的名称与路径
	public static SeekBar playerBar=null;
}
