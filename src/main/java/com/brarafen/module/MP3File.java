/*
 * Cuts a time span out of an MP3 file by copying whole Layer III frames. cut reads the entire file
 * into memory and skips an ID3v2 tag. It then scans for valid frame headers, working out each
 * frame's byte length and duration from its header bits. Frames whose running start time lies in
 * [start, end) are written unchanged to a new file beside the source.
 */
package com.brarafen.module;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 *MP3File 按时间切割MPEG Layer III音频帧
 */
public class MP3File
{
	//Layer III的比特率(kbps)，第一行MPEG1，第二行MPEG2与MPEG2.5
	private static final int[][] BITRATES={
		{0,32,40,48,56,64,80,96,112,128,160,192,224,256,320},
		{0,8,16,24,32,40,48,56,64,80,96,112,128,144,160}};
	//采样率，按版本位：0为MPEG2.5，1保留，2为MPEG2，3为MPEG1
	private static final int[][] SAMPLE_RATES={{11025,12000,8000},null,{22050,24000,16000},{44100,48000,32000}};
	
	private File file;//文件对象
	
	public MP3File(String path)
	{
		this.file=new File(path);
	}
	
	/*
	 *把开始时间在[start,end)毫秒内的整帧原样写到源文件旁的新文件，返回新文件的绝对路径
	 */
	public String cut(long start, long end) throws IOException
	{
		byte[] data=new byte[(int)file.length()];
		FileInputStream fis=new FileInputStream(file);
		int read=0;
		while(read<data.length)
		{
			int n=fis.read(data, read, data.length-read);
			if(n<0)
				break;
			read+=n;
		}
		fis.close();
		ID3V2 id3=new ID3V2(file);
		id3.initialize();
		int offset=id3.getTagSize()==-1?0:id3.getTagSize()+10;//跳过ID3v2标签：10字节的头加上标签大小
		ByteArrayOutputStream frames=new ByteArrayOutputStream();
		double time=0;//当前帧的开始时间(毫秒)
		while(offset+4<=data.length)
		{
			int b1=data[offset+1]&0xFF, b2=data[offset+2]&0xFF;
			int version=(b1>>3)&3;
			int bitrateIndex=b2>>4, rateIndex=(b2>>2)&3;
			// Besides the sync and layer bits, this rejects the reserved version 1, the free (0)
			// and bad (15) bitrate indexes and the reserved rate index 3, which keeps the table
			// lookups below in range.
			if((data[offset]&0xFF)!=0xFF || (b1&0xE0)!=0xE0 || version==1 || ((b1>>1)&3)!=1
					|| bitrateIndex==0 || bitrateIndex==15 || rateIndex==3)
			{
				offset++;//不是Layer III帧头，继续找帧同步
				continue;
			}
			int sampleRate=SAMPLE_RATES[version][rateIndex];
			int samples=version==3?1152:576;//每帧的采样数
			// Multiplying before dividing keeps precision: MPEG1 at 128 kbit/s and 44100 Hz gives
			// 144*128*1000/44100 = 417 (417.96 truncated), or 418 with the padding bit.
			int length=samples/8*BITRATES[version==3?0:1][bitrateIndex]*1000/sampleRate+((b2>>1)&1);//帧长，含填充字节
			if(offset+length>data.length)
				break;//最后一帧不完整
			// A frame is chosen by its start time alone, so the last frame kept may run past end.
			if(time>=start && time<end)
				frames.write(data, offset, length);
			time+=samples*1000.0/sampleRate;
			offset+=length;
		}
		if(frames.size()==0)
			throw new IOException("no MPEG audio frame in ["+start+","+end+") ms of "+file.getPath());
		String name=file.getName();
		int dot=name.lastIndexOf(".");
		// cut(30,110) on song.mp3 writes song_30_110.mp3, and a name without a dot is used whole;
		// calling again with the same times overwrites that file.
		File newFile=new File(file.getParentFile(), (dot>=0?name.substring(0, dot):name)+"_"+start+"_"+end+".mp3");
		FileOutputStream fos=new FileOutputStream(newFile);
		frames.writeTo(fos);
		fos.close();
		return newFile.getAbsolutePath();
	}
}
