package glnk.utils;

/**
 * 类名称：BaseEvent <br>
 * 描述：提交给 TaskScheduler 的事件，依次执行 doBefore、doEvent、doAfter <br>
 */
public abstract class BaseEvent {

	public void doBefore() {
	}

	public abstract void doEvent();

	public void doAfter() {
	}
}
