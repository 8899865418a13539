package glnk;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public final class Calls {

	/** A listener of the given type that writes down each call with its arguments, byte arrays as their length. */
	public static <T> T recorder(Class<T> type, final List<String> heard) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				StringBuilder call = new StringBuilder(method.getName());
				for (Object arg : args == null ? new Object[0] : args) {
					call.append(' ').append(arg instanceof byte[] ? "bytes" + ((byte[]) arg).length : arg);
				}
				heard.add(call.toString());
				return null;
			}
		}));
	}
}
