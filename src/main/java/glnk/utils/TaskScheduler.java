package glnk.utils;

import java.util.LinkedList;

/**
 * 类名称：TaskScheduler <br>
 * 描述：在独立线程中按时间顺序执行提交的（延时）事件 <br>
 */
public class TaskScheduler implements Runnable {
	private Thread taskThread = null;
	/** 事件消息体，按执行时间升序排列 */
	private LinkedList<EventItem> list = new LinkedList<EventItem>();
	// 控制引擎的开启与关闭
	private boolean started = false;
	private byte[] tlock = new byte[0];

	public TaskScheduler() {
		list.clear();
		started = false;
	}

	/**
	 * 启动引擎，引擎开始接收请求，提交的任务开始调度
	 * 
	 * @return 已启动时返回 false，否则启动调度线程并返回 true
	 */
	public boolean start() {
		synchronized (tlock) {
			if (started) {
				return false;
			}
			this.taskThread = new Thread(this);
			this.taskThread.start();
			started = true;
		}
		return true;
	}

	/**
	 * 停止引擎，停止后 post 返回 false，调度线程退出
	 */
	public void stop() {
		synchronized (tlock) {
			if (!started) {
				return;
			}
			started = false;
			tlock.notifyAll();
		}
	}

	/** 提交立即执行的事件 */
	public boolean post(BaseEvent e) {
		return post(e, 0l);
	}

	/** 提交需要延时执行的事件 */
	public boolean post(BaseEvent e, long delay) {
		synchronized (tlock) {
			if (!started) {
				return false;
			}
			long ct = System.currentTimeMillis();
			long tick = ct + delay;
			EventItem item = new EventItem(e, tick);
			// 插入事件
			int index = list.size() - 1;
			for (; index >= 0; index--) {
				EventItem ei = list.get(index);
				if (tick >= ei.getTime()) {
					// 新提交的任务排在此任务之后执行
					break;
				}
			}
			list.add(index + 1, item);
			tlock.notifyAll();
		}
		return true;
	}

	public void clear() {
		synchronized (tlock) {
			list.clear();
		}
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * 任务调度器：取出队首到期的事件并执行，未到期则等待
	 */
	@Override
	public void run() {
		Thread.currentThread().setName("TaskThread0-" + this.hashCode());
		try {
			while (true) {
				synchronized (tlock) {
					// Checked under the lock, so a post or stop cannot slip in before the wait.
					if (started && list.size() <= 0) {
						tlock.wait();
						continue;
					}
				}
				// A worker that a stop and a new start replaced ends here.
				if (!started || taskThread != Thread.currentThread()) {
					break;
				}
				EventItem item = null;
				long tick = System.currentTimeMillis();
				synchronized (tlock) {
					// A clear from another thread may have emptied the list since the check above.
					EventItem ei = list.peekFirst();
					if (ei != null && tick >= ei.getTime()) {
						item = ei;
					}
				}
				if (item == null) {
					synchronized (tlock) {
						// The head is not yet due, so check again within 100 ms; a post or stop
						// wakes it sooner.
						tlock.wait(100);
						continue;
					}
				}
				BaseEvent event = item.getEvent();
				synchronized (tlock) {
					list.remove(item);
				}
				// 开始执行
				try {
					// Runs outside the lock, so an event may post further events.
					event.doBefore();
					event.doEvent();
					event.doAfter();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only exceptions outside an event end the thread; post then returns false.
			started = false;
		}
	}
}
