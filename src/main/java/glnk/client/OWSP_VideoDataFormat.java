package glnk.client;

/**
 * The 16-byte video format of a switch-stream reply, filled by GlnkSwitchRespFormat.
 */
public class OWSP_VideoDataFormat
{
	int codec;
	int bitrate;
	short width;
	short height;
	byte framerate;
	byte colorDepth;
	byte frameInterval;
	byte reserve;
}
