/*
 * Reflection helpers: a recursive assignability test over superclasses and interfaces,
 * constructor-based instantiation that picks the constructor from the runtime classes of its
 * arguments, and two readers of a field's first generic type argument. checkGenericType relies on
 * isSubclassOf to compare wildcard bounds, while getCollectionType resolves the same bounds to a
 * single class.
 */
package com.pritatix.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

/**
 * 工具类
 */
@SuppressWarnings("rawtypes")
public final class ReflectUtils {
  /**
   * Private so the all-static class is never instantiated.
   */
  private ReflectUtils() {
  }

  /**
   * 判断该Class type 是否为 Class superClass的子类
   * @return 若type为superClass的子类则返回true,否则返回false
   */
  public static boolean isSubclassOf(final Class<?> type,final Class<?> superClass) {
    // Equal classes give true. Otherwise each directly implemented interface is searched
    // recursively first, then the superclass chain, ending false when getSuperclass returns null
    // (past Object, or on an interface). Example: isSubclassOf(ArrayList.class, List.class) finds
    // List among ArrayList's interfaces and returns true.
    boolean result = true;
    if (type == null) {
      result = false;
    } else if (!type.equals(superClass)) {
      for (final Class<?> iface : type.getInterfaces()) {
        if (isSubclassOf(iface, superClass)) {
          // result is still true here, so the first matching interface branch returns true at
          // once.
          return result;
        }
      }

      final Class<?> superType = type.getSuperclass();
      if (superType == null || !isSubclassOf(superType, superClass)) {
        result = false;
      }
    }

    return result;
  }

  /**
   * 创建一个与clazz同类型的对象实例
   * @param clazz 类型
   * @param args 参数
   */
  public static <T> T newInstance(final Class<T> clazz, final Object ... args) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
    // A null class yields null. Passing null as args calls the no-argument constructor through
    // Class.newInstance. Calling with no varargs passes an empty array instead, so it takes the
    // last branch and looks up the declared no-argument constructor.
    final T result;
    if (clazz == null) {
      result = null;
    } else if (args == null) {
        result = clazz.newInstance();
    } else {
      Class[] argumentClasses = new Class[args.length];
      for (int i = 0, l = args.length; i < l; i++) {
        // Lookup uses each argument's exact runtime class, so a constructor declared with a
        // supertype parameter is not matched and getDeclaredConstructor throws
        // NoSuchMethodException. Every element must be non-null.
        argumentClasses[i] = args[i].getClass();
      }
      final Constructor<T> ctor = clazz.getDeclaredConstructor(argumentClasses);
      result = ctor.newInstance(args);
    }

    return result;
  }
    /**
     * 获取集合类型
     * @param t 传入类型 比如List<A>
     */
    public static Class getCollectionType(Type t){
        // Only the first type argument is read, and a plain class is returned as is. For a
        // wildcard the lower bound wins, so List<? super A> gives A; otherwise the first upper
        // bound is used, so List<? extends A> gives A and List<?> gives Object. A
        // non-parameterized type gives null.
        Class clz = null;
        if( t instanceof ParameterizedType )
        {
            ParameterizedType pt = (ParameterizedType)t;
            Type actual = pt.getActualTypeArguments()[0];
            if( actual instanceof Class )
            {
                clz = (Class)actual;

            }else if( actual instanceof WildcardType ){
                WildcardType wildcardType = (WildcardType) actual;
                Type[] typeArray = wildcardType.getLowerBounds();
                if( typeArray != null && typeArray.length != 0 )
                {
                    clz = (Class)typeArray[0];

                }else{
                    typeArray = wildcardType.getUpperBounds();
                    if( typeArray != null && typeArray.length != 0 )
                    {
                        clz = (Class)typeArray[0];
                    }
                }
            }
        }
        return clz;
    }
    /**
     * 判断是否为相同对象
     * 
     * @param paramType 传入字段类型如：List<A>
     * @param clz 子类
     * @return 返回是否相同字段true 或 false
     */
    public static boolean checkGenericType(Type paramType,Class clz) {
        // The first type argument is compared with clz. A plain class must be the identical Class
        // object. List<? super L> is true when L is clz or derives from it, and List<? extends U>
        // is true when clz is U or derives from it. Example: List<? extends Number> with
        // Integer.class calls isSubclassOf(Integer, Number), which is true through Integer's
        // superclass.
        boolean result = false;
        if( null != paramType && paramType instanceof ParameterizedType )
        {
            ParameterizedType pt = (ParameterizedType)paramType;
            Type actual = pt.getActualTypeArguments()[0];
            if( actual instanceof Class )
            {
                if( actual == clz){
                    result = true;
                }
            }else if( actual instanceof WildcardType ){
                WildcardType wildcardType = (WildcardType) actual;
                Type[] typeArray = wildcardType.getLowerBounds();
                if( typeArray != null && typeArray.length != 0 )
                {
                    result = isSubclassOf((Class)typeArray[0],clz);
                }else{
                    typeArray = wildcardType.getUpperBounds();
                    if( typeArray != null && typeArray.length != 0 )
                    {
                        result = isSubclassOf(clz,(Class)typeArray[0]);
                    }
                }
            }
        }
        return result;
    }
}
