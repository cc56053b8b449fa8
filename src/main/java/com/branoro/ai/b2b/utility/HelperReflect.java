/*
 * Wraps Java reflection to find classes, methods and no-argument instances by name and to call
 * methods, logging failures and returning null instead of throwing. getObject(String) chains
 * getClass and getObject(Class), and a Method from getMethod can be passed to invoke; each step
 * can yield null, which the next step must allow for.
 */
package com.branoro.ai.b2b.utility;

import com.branoro.ai.b2b.common.IOutputKey;
import com.branoro.ai.b2b.common.IResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HelperReflect implements IResult,
		IOutputKey {
	private static final String TAG = "GaramutHelperReflect";

	public static Class<?> getClass(final String className) {
		Class<?> cls;

		try {
			cls = Class.forName(className);
			HelperLog.log(TAG, "getClass", "cls:" + cls);
		} catch (final ClassNotFoundException e) {
			HelperLog.log(TAG, "getClass", "className:" + className + ",fail_reason:" + e);
			e.printStackTrace();
			cls = null;
		}

		return cls;
	}

	/**
	 * Looks first at public member classes, including inherited ones, and then at every class
	 * declared in clsTop. Names are compared with Class.getName, so a nested class must be given
	 * by its binary name, such as com.x.Outer$Inner.
	 */
	public static Class<?> getClass(final Class<?> clsTop, final String className) {

		Class<?>[] cls = clsTop.getClasses();
		for (Class<?> c : cls) {
			HelperLog.log(TAG, "getClass", "getClasses " + c.toString());
			if (c.getName().equals(className)) {
				return c;
			}
		}

		cls = clsTop.getDeclaredClasses();
		for (Class<?> c : cls) {
			HelperLog.log(TAG, "getClass", "getDeclaredClasses " + c.toString());
			if (c.getName().equals(className)) {
				return c;
			}
		}

		return null;
	}

	/**
	 * Matches on name only. Methods declared in cls, of any access, are searched first, then
	 * public methods including inherited ones. Among overloads, the one returned depends on the
	 * order in which reflection lists them.
	 */
	public static Method getMethod(Class<?> cls, String funcName) {
		Method[] methods = cls.getDeclaredMethods();
		HelperLog.log(TAG, "getMethod", "getMethodsDeclared " + methods.toString());
		for (Method method : methods) {
			if (method.getName().equals(funcName)) {
				return method;
			}
		}

		methods = cls.getMethods();
		HelperLog.log(TAG, "getMethod", "getMethodsBase " + methods.toString());
		for (Method method : methods) {
			if (method.getName().equals(funcName)) {
				return method;
			}
		}

		HelperLog.log(TAG, "getMethod", " fail");
		return null;
	}



	public static Method getMethod(Class<?> cls, String funcName,
			final Class<?>... methodParams) {

		Method methods;

		try {

			// Finds only a method declared in cls itself with exactly these parameter types; an
			// inherited method is not found, and the result is null.
			methods = cls.getDeclaredMethod(funcName, methodParams);
			return methods;

		} catch (final NoSuchMethodException e) {
			HelperLog.log(TAG, "getMethod", "fail fail_reason:"
					+ e.toString());

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	public static Object getObject(final String className) {
		Object obj=null;

		Class<?> cls;
		cls = getClass(className);

		// If the class is not found, cls is null, and newInstance below throws
		// NullPointerException; that exception is caught there and the result is null.
		obj = getObject(cls);

		return obj;
	}

	public static Object getObject(Class<?> cls) {
		Object obj;

		try {

			// Needs a no-argument constructor that is accessible from here.
			obj=cls.newInstance();
			return obj;

		}catch (InstantiationException e) {
			e.printStackTrace();

			HelperLog.log(TAG, "getObject", " fail fail_reason:"
					+ e.toString());
		}catch (IllegalArgumentException e) {
			e.printStackTrace();

			HelperLog.log(TAG, "getObject", " fail fail_reason:"
					+ e.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();

			HelperLog.log(TAG, "getObject", " fail fail_reason:"
					+ e.toString());
		} catch (Exception e){
			e.printStackTrace();

			HelperLog.log(TAG, "getObject", " fail fail_reason:"
					+ e.toString());
		}
		return null;
	}

	public static Object invoke(final Object obj, final Method method,
			final Object... methodArgs) {

		try {
			// obj may be null for a static method. A null result looks the same whether the call
			// failed, the method is void or it returned null. A non-public method found by
			// getMethod fails here with IllegalAccessException.
			return method.invoke(obj, methodArgs);

		} catch (final IllegalArgumentException e) {
			e.printStackTrace();

		} catch (final IllegalAccessException e) {
			e.printStackTrace();

		} catch (final InvocationTargetException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
