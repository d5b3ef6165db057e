/*
 * Reads the first ten bytes of a file and, when they begin with the tag marker, computes the ID3v2
 * tag size from that header. In every other case tagSize stays -1. initialize must run before
 * getTagSize returns anything but -1.
 */
package com.brarafen.module;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/*
 *ID3V2
 */
public class ID3V2
{
	private File file;//文件对象
	private int tagSize=-1;//整个ID3V2的tag大小
	
	public ID3V2(File file)
	{
		this.file=file;
	}
	
	/*
	 *处理比特数组，得到整个ID3的大小
	 */
	public void initialize() throws IOException
	{
		if(file==null)
			throw new NullPointerException("MP3 file is not found");
		FileInputStream fis=new FileInputStream(file);//文件输入流
	    byte[] buffer=new byte[10];
	    fis.read(buffer);//读到缓冲区中
	    if(buffer[0]==73 && buffer[1]==68 && buffer[2]==51)//文件头为"ID3"时含有ID3v2标签
	    {
	    	Log.v("it is not MP3", "yes");
	    	// Bytes 6 to 9 each add seven bits, highest first. For example, bytes 0,0,2,1 give
	    	// (2<<7) + 1 = 257.
	    	tagSize=(buffer[9]&0XFF)+((buffer[8]&0XFF)<<7)+((buffer[7]&0XFF)<<14)+((buffer[6]&0XFF)<<21);//得到整个id3v2的大小
	    	fis.close();
	    }
	    else
	    {
	    	Log.v("it is not MP3", "yes");
	    	fis.close();
	    }
	}
	
	/*
	 *得到ID3v2的大小
	 */
	public int getTagSize()
	{
		return this.tagSize;
	}
}
