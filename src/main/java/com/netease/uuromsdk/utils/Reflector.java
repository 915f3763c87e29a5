/*
 * Small reflection wrapper pairing a lookup type with a target. forClass uses the Class object
 * itself as target, for static members, while forObject uses the object's runtime class.
 * getFieldValue and invokeByName find members by name in the type and its superclasses, force
 * access where needed and return a wrapper around the result, so lookups chain until getTarget
 * unwraps the value.
 */
package com.netease.uuromsdk.utils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Reflector {
    private final Class<?> type;
    private final Object target;

    /**
     * Parameter type recorded for a null argument; outside classes cannot name this private type,
     * so a call with a null argument ends in NoSuchMethodException.
     */
    private static class NullType {
    }

    private Reflector(Class<?> clazz, Object target) {
        this.type = clazz;
        this.target = target;
    }

    /**
     * Target is the Class object; Field.get and Method.invoke ignore it for static members, so
     * static lookups work.
     */
    private Reflector(Class<?> clazz) {
        this(clazz, clazz);
    }

    public static Reflector forClass(Class<?> clazz) {
        return new Reflector(clazz);
    }

    private static Reflector forClassAndObject(Class<?> clazz, Object target) {
        return new Reflector(clazz, target);
    }

    public static Reflector forObject(Object target) {
        if (target == null)
            return new Reflector(Object.class, null);
        return new Reflector(target.getClass(), target);
    }

    /**
     * Void methods return this wrapper, same type and target, so calls can chain. Otherwise the
     * result is wrapped under its runtime class.
     */
    private Reflector invokeMethod(Method method, Object target, Object... args)
            throws IllegalAccessException, InvocationTargetException {
        makeAccessible(method);
        if (method.getReturnType() == void.class) {
            method.invoke(target, args);
            return this;
        } else {
            Object o = method.invoke(target, args);
            return Reflector.forObject(o);
        }
    }

    // 公共类的公共成员无需 setAccessible
    private static <T extends AccessibleObject> T makeAccessible(T object) {
        if (object == null) {
            return null;
        }
        // Public members of public classes are returned untouched; anything else gets
        // setAccessible(true) unless already accessible.
        if (object instanceof Member) {
            Member member = (Member) object;
            if (Modifier.isPublic(member.getModifiers())
                    && Modifier.isPublic(member.getDeclaringClass().getModifiers())) {
                return object;
            }
        }
        if (!object.isAccessible()) {
            object.setAccessible(true);
        }
        return object;
    }

    /**
     * getMethod finds public methods, inherited ones included; failing that, each class up the
     * superclass chain is searched for a declared method. Parameter types must match exactly, so
     * an int parameter is not found from a boxed Integer argument.
     */
    private Method findMethod(String name, Class<?>[] args)
            throws NoSuchMethodException {
        Class<?> clazz = getType();
        try {
            return clazz.getMethod(name, args);
        } catch (NoSuchMethodException e) {
            do {
                try {
                    return clazz.getDeclaredMethod(name, args);
                } catch (NoSuchMethodException ex) {
                    clazz = clazz.getSuperclass();
                }
            } while (clazz != null);
        }
        throw new NoSuchMethodException();
    }

    /**
     * Uses each argument's runtime class; a null args array means no arguments.
     */
    private static Class<?>[] argTypesOf(Object... args) {
        if (args == null)
            return new Class<?>[0];
        Class<?>[] argTypes = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            argTypes[i] = arg == null ? NullType.class : arg.getClass();
        }
        return argTypes;
    }

    private Field findField(String name) throws Exception {
        Class<?> clazz = getType();
        try {
            return makeAccessible(clazz.getField(name));
        } catch (NoSuchFieldException e) {
            do {
                try {
                    return makeAccessible(clazz.getDeclaredField(name));
                } catch (NoSuchFieldException ex) {
                    clazz = clazz.getSuperclass();
                }
            } while (clazz != null);
            // Keeps the original NoSuchFieldException as the cause.
            throw new Exception(e);
        }
    }

    public Reflector getFieldValue(String name) throws Exception {
        Field field = findField(name);
        // Unlike invokeMethod, the wrapper takes the field's declared type, e.g. int.class for an
        // int field, while its target holds the boxed value.
        return Reflector.forClassAndObject(field.getType(), field.get(target));
    }

    public Reflector invokeByName(String name, Object... args)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = findMethod(name, argTypesOf(args));
        return invokeMethod(method, target, args);
    }

    /**
     * Unchecked cast: a wrong T raises ClassCastException at the caller's assignment, not here.
     */
    public <T> T getTarget() {
        return (T) target;
    }

    public Class<?> getType() {
        return type;
    }
}
