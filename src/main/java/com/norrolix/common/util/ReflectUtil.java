package com.norrolix.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers.
 */
public class ReflectUtil {

	private ReflectUtil() {
	}

	/**
	 * Calls a method without parameters on an object, whatever its visibility; the method is looked
	 * up in the object's class and then its superclasses.
	 * @param target 对象
	 * @param methodName 方法名
	 * @return what the method returns
	 * @throws IllegalStateException when no such method exists or the call fails
	 */
	public static Object executeMethod(Object target, String methodName) {
		for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			Method method;
			try {
				method = clazz.getDeclaredMethod(methodName);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				method.setAccessible(true);
				return method.invoke(target);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(methodName, e.getCause());
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw new IllegalStateException(methodName, e);
			}
		}
		throw new IllegalStateException(target.getClass().getName() + '.' + methodName);
	}
}
