/*
 * Holds a BaseEvent and a long time, both set once in the constructor and only read afterwards.
 */
package glnk.utils;

/**
 * 类名称：EventItem <br>
 * 描述：TaskScheduler 队列中的一项：事件及其执行时间 <br>
 */
public class EventItem {
	private BaseEvent event;
	private long time;

	public EventItem(BaseEvent event, long time) {
		this.event = event;
		this.time = time;
	}

	public BaseEvent getEvent() {
		return event;
	}

	public long getTime() {
		return time;
	}
}
