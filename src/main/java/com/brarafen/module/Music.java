/*
 * Holds a song's display name and file path, set only by the constructor and read through the two
 * getters.
 */
package com.brarafen.module;

/*
 *一首音乐的名称与路径
 */
public class Music
{
	private String musicName;//显示的名称
	private String musicPath;//文件的路径
	
	public Music(String musicName, String musicPath)
	{
		this.musicName=musicName;
		this.musicPath=musicPath;
	}
	
	public String getMusicName()
	{
		return this.musicName;
	}
	
	public String getMusicPath()
	{
		return this.musicPath;
	}
}
