/*
 * Finds one implementation instance per DAO interface by naming convention and caches it. getDao
 * asks the concurrent map, which calls create only for an interface not yet cached. create strips
 * the interface-name prefix, tries the impl subpackage before the interface's own package, and
 * keeps only a class that implements the interface.
 */
package com.norrolix.common.persistence.dao;

import com.norrolix.common.service.ServiceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DAO工厂：接口p.IName的实现按名称查找，先p.impl.Name，再p.Name；每个接口一个缓存的无状态实例
 */
public class DaoFactory {

	private static final Map<Class<?>, Object> daos = new ConcurrentHashMap<Class<?>, Object>();

	/**
	 * 获取接口的实现
	 * @param daoInterface DAO接口
	 * @return 实现的实例
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getDao(Class<T> daoInterface) {
		return (T) daos.computeIfAbsent(daoInterface, DaoFactory::create);
	}

	private static Object create(Class<?> daoInterface) {
		String packageName = daoInterface.getPackage().getName();
		String name = daoInterface.getSimpleName();
		// Example: IJdbcDao becomes JdbcDao, while Item stays Item because its second letter is
		// lowercase.
		if (name.length() > 1 && name.charAt(0) == 'I' && Character.isUpperCase(name.charAt(1))) {
			name = name.substring(1);
		}
		ClassLoader loader = daoInterface.getClassLoader();
		// A class found under impl that does not implement the interface is passed over, and the
		// plain package is tried next.
		for (String className : new String[] { packageName + ".impl." + name, packageName + "." + name }) { //$NON-NLS-1$ //$NON-NLS-2$
			Class<?> implClass;
			try {
				implClass = Class.forName(className, true, loader);
			} catch (ClassNotFoundException e) {
				continue;
			}
			if (!daoInterface.isAssignableFrom(implClass)) {
				continue;
			}
			try {
				return implClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new ServiceException(e);
			}
		}
		throw new ServiceException(new ClassNotFoundException("No implementation of " + daoInterface.getName())); //$NON-NLS-1$
	}
}
