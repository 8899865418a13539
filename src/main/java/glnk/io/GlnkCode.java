/*
 * Holds only integer constants: response codes, PTZ commands, and selectors for data type, stream
 * and audio on or off.
 */
package glnk.io;

public final class GlnkCode {
	
	/**
	 * 1 is the only success code; the other values name specific error or state outcomes. No
	 * constant has the value 3.
	 */
	public static class ResponseCode {
		public static final int RESPONSECODE_SUCC = 1;
		public static final int USER_PWD_ERROR = 2;
		public static final int PDA_VERSION_ERROR =  4;
		public static final int MAX_USER_ERROR = 5;//最大用户数
		public static final int DEVICE_OFFLINE = 6;//设备不在线
		public static final int DEVICE_HAS_EXIST =  7;//不能重复创建中转设备，一个中转连接只能有一个设备实例
		public static final int DEVICE_OVERLOAD =  8;//中转连接超出负载
		public static final int INVALID_CHANNLE =  9;
		public static final int PROTOCOL_ERROR =  10;//协议版本不支持
		public static final int NOT_START_ENCODE = 11;
		public static final int TASK_DISPOSE_ERROR = 12;
		public static final int CONFIG_ERROR = 13;//配置出错
		public static final int NOT_SUPPORT_TALK = 14;//不支持对讲
		public static final int TIME_ERROR = 15;//时间格式错误
		public static final int OVER_INDEX_ERROR = 16;//索引越界
		public static final int MEMORY_ERROR = 17;
		public static final int QUERY_ERROR = 18;
		
		public static final int NO_USER_ERROR = 19;
		public static final int NOW_EXITING = 20;//立即转为中继
		public static final int GET_DATA_FAIL = 21;//数据获取失败
		public static final int RIGHT_ERROR = 22;//访问权限不足
		public static final int OPEN_LOCK_PWD_ERROR = 23;//开锁密码无效
		public static final int NO_VIDEO = 24;//无法从设备获取码流数据，设备可能不在直播
		
		public static final int WIFI_CONFIG_FAILED = 25;//WIFI配置失败
		public static final int NOT_READY_UPLOAD = 26;//未准备好上传文件
		public static final int UPLOAD_FAILED = 27;//上传失败
		public static final int NO_CONFIG_FILE = 28;//配置文件为空
		public static final int DOWNLOAD_FAILED = 29;//下载失败
		public static final int PASSWROD_CONFIG_FAILED = 30;//修改密码失败
		public static final int INVALID_DEVICE = 31;//无效设备ID
		public static final int IR_LEARNING_TIMEOUT = 32;
		
		public static final int OPEN_RECORD_FAILED = 33;
		public static final int CLOSE_RECORD_FAILED = 34;
	}
	
	/**
	 * The command codes are not contiguous: nothing is defined for 1 to 4 or for 19, so code that
	 * maps them must not assume a dense range.
	 */
	public static class PTZCMD {
		public static final int PTZ_MV_STOP =	0/*停止移动*/;
	
		public static final int PTZ_ZOOM_DEC =	5/*ZOOM减*/;
		public static final int PTZ_ZOOM_INC =	6/*ZOOM加*/;
	
		public static final int PTZ_FOCUS_INC =7/*焦距加*/;
		public static final int PTZ_FOCUS_DEC =8/*焦距减*/;
	
		public static final int PTZ_MV_UP =	9	/*向上转动*/;
		public static final int PTZ_MV_DOWN =10	/*向下转动*/;
		public static final int PTZ_MV_LEFT =11	/*向左转动*/;
		public static final int PTZ_MV_RIGHT =12/*向右转动*/;
	
		public static final int PTZ_IRIS_INC =13/*光圈加*/;
		public static final int PTZ_IRIS_DEC =14/*光圈减*/;
	
		public static final int PTZ_AUTO_CRUISE =15/*无动作，云台开始上下左右持续转动*/;
		public static final int PTZ_GOTO_PRESET =16/*预置点调用*/;
		public static final int PTZ_SET_PRESET = 17/*预制点设置*/;
		public static final int PTZ_CLEAR_PRESET=18/*预制点清除*/;
		
		public static final int PTZ_ACTION_RESET=20/*恢复默认动作*/;
		public static final int PTZ_MV_LEFTUP=21/*向左上转动*/;
		public static final int PTZ_MV_LEFTDOWN=22/*向左下转动*/;
		public static final int PTZ_MV_RIGHTUP=23/*向右上转动*/;
		public static final int PTZ_MV_RIGHTDOWN=24/*向右下转动*/;
		
		//巡航相关命令
		public static final int PTZ_CLEAR_TOUR=25/*清除巡航预置点(将该类型的任何巡航的轨迹预置点全部删除)*/;
		public static final int PTZ_ADD_PRESET_TO_TOUR=26/*将预置点加入轨迹(仅添加一个预置点)*/;
		public static final int PTZ_DEL_PRESET_TO_TOUR=27/*将预置点从轨迹中删除*/;
	}
	
	/**
	 * Selects video only, audio only, or both mixed, as the values 0 to 2.
	 */
	public static final int OWSP_VIDEO_DATA = 0;
	public static final int OWSP_AUDIO_DATA = 1;
	public static final int OWSP_MIXED_DATA = 2;
	
	/**
	 * Selects the main stream as 0 and the sub stream as 1.
	 */
	public static final int TLV_STREAM_MAIN = 0;
	public static final int TLV_STREAM_SUB = 1;

	/**
	 * Starting audio is 0 and closing it is 1, the reverse of a true/false cast, so pass these
	 * constants rather than a converted boolean.
	 */
	public static final int OWSP_START_AUDIO = 0;
	public static final int OWSP_CLOSE_AUDIO = 1;
}
