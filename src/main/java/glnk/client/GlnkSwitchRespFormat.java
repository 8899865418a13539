/*
 * Parses a fixed 24-byte little-endian record into a device id, a channel and a nested video
 * format, then exposes those values through getters; a null or wrongly sized array yields null
 * instead of an object.
 */
package glnk.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlnkSwitchRespFormat
{
	private int deviceId;
	private short channel;
	private short reserve;
	
	private OWSP_VideoDataFormat videoFormat;
	
	public static GlnkSwitchRespFormat getGlnkSwitchRespFormat(byte[] data) throws IOException
	{
		// Only an exact 24-byte array is accepted: 4+2+2 header bytes, 4+4 for codec and bitrate,
		// 2+2 for width and height, then four single bytes.
		if (data == null || data.length != 24)
			return null;
		
		GlnkSwitchRespFormat daHead = new GlnkSwitchRespFormat();
		daHead.videoFormat = new OWSP_VideoDataFormat();
		
		ByteBuffer buf = ByteBuffer.wrap(data);
		// Without little-endian order, a device id of 1 stored as bytes 01 00 00 00 would read
		// back as 16777216.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		daHead.deviceId 			= buf.getInt();
		daHead.channel 				= buf.getShort();
		daHead.reserve 				= buf.getShort();
		
		daHead.videoFormat.codec	    = buf.getInt();
		daHead.videoFormat.bitrate      = buf.getInt();
		daHead.videoFormat.width        = buf.getShort();
		daHead.videoFormat.height       = buf.getShort();		
		daHead.videoFormat.framerate    = buf.get();
		daHead.videoFormat.colorDepth   = buf.get();
		daHead.videoFormat.frameInterval= buf.get();
		daHead.videoFormat.reserve      = buf.get();
		
		return daHead;
	}
	
	public int GetDeviceId()
	{
		return deviceId;
	}
	
	public short GetChannel()
	{
		return channel;
	}
	
	public int GetVideoCodec()
	{
		return videoFormat.codec;
	}
	
	public int GetVideoBitrate()
	{
		return videoFormat.bitrate;
	}
	
	public int GetVideoWidth()
	{
		return videoFormat.width;
	}
	
	public int GetVideoHeight()
	{
		return videoFormat.height;
	}
	
	public int GetVideoFramerate()
	{
		return videoFormat.framerate;
	}
	
	public int GetVideoColorDepth()
	{
		return videoFormat.colorDepth;
	}
	
	public int GetVideoFrameInterval()
	{
		return videoFormat.frameInterval;
	}
}
