/*
 * Reflection helpers for JsonAutoFill and XmlAutoFill. isSimpleType decides which field types take
 * a raw value instead of a nested object. setFieldValue stores a value, using parseValue to
 * convert text for those simple types. getElementType reads the type argument of a List field, and
 * getAllFields collects fields across the class hierarchy.
 */
package com.garlavo.common.autofill;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Utilities for reflections.
 */
public class ReflectUtils {
    
    /**
     * Returns true for String and for the boxed and primitive forms of int, long, byte, short,
     * float, double and boolean, compared by identity. char, Character and null return false.
     */
    public static boolean isSimpleType(Class<?> c) {
        Object t = c;
        boolean bRet = false;
        if(t == Integer.class) {
        	bRet = true;
        } else if(t == Integer.TYPE) {
        	bRet = true;
        } else if(t == Long.class) {
        	bRet = true;
        } else if(t == Long.TYPE) {
        	bRet = true;
        } else if(t == Byte.class ) {
        	bRet = true;
        } else if(t == Byte.TYPE) {
        	bRet = true;
        } else if(t == Short.class) {
        	bRet = true;
        } else if(t == Short.TYPE) {
        	bRet = true;
        } else if(t == Float.class) {
        	bRet = true;
        } else if(t == Float.TYPE) {
        	bRet = true;
        } else if(t == Double.class) {
        	bRet = true;
        } else if(t == Double.TYPE) {
        	bRet = true;
        } else if(t == Boolean.class) {
        	bRet = true;
        } else if(t == Boolean.TYPE) {
        	bRet = true;
        } else if(t == String.class) {
        	bRet = true;
        }
        return bRet;
    }

    /**
     * A null object, field or value does nothing, so the field keeps its prior value. A
     * simple-type field that receives a value of another class is reparsed from its toString: the
     * String "7" for an int field becomes 7, but a Double 2.0 becomes "2.0", which parseInt
     * rejects with NumberFormatException. Primitive fields always go this way, because int.class
     * is not assignable from Integer.
     */
    public static void setFieldValue(Object object, Field element, Object value) throws IllegalAccessException {
        if(object != null && element != null && value != null) {
            Class<?> fType = element.getType();
            if(!fType.isAssignableFrom(value.getClass()) && isSimpleType(fType)) {
                value = parseValue(fType, value.toString());
            }

            // This makes private fields writable. Field.set still throws IllegalArgumentException
            // when a non-simple field gets a value of an unrelated class, and
            // IllegalAccessException for a static final field.
            element.setAccessible(true);
            element.set(object, value);
        }
    }

    /**
     * Malformed numeric text throws NumberFormatException from the parse call. Boolean text never
     * throws: anything other than "true", ignoring case, gives false. Types outside isSimpleType's
     * list give null.
     */
    public static Object parseValue(Class<?> t, String text) {
        Object retValue = text;
        if(t == null || text == null) {
            text = null;
            retValue = null;
            return retValue;
        }

        if(Integer.class == t || Integer.TYPE == t) {
            retValue = Integer.parseInt(text);
            return retValue;
        }

        if(Long.class == t || Long.TYPE == t) {
            retValue = Long.parseLong(text);
            return retValue;
        }

        if(Byte.class == t || Byte.TYPE == t) {
            retValue = Byte.parseByte(text);
            return retValue;
        }

        if(Short.class == t || Short.TYPE == t) {
            retValue = Short.parseShort(text);
            return retValue;
        }

        if(Float.class == t || Float.TYPE == t) {
            retValue = Float.parseFloat(text);
            return retValue;
        }

        if(Double.class == t || Double.TYPE == t) {
            retValue = Double.parseDouble(text);
            return retValue;
        }

        if(Boolean.class == t || Boolean.TYPE == t) {
            retValue = Boolean.parseBoolean(text);
            return retValue;
        }

        if(String.class == t) {
            retValue = text;
        } else {
            text = null;
            retValue = null;
        }

        return retValue;
    }

    /**
     * Get the real element type of a generic field such as a List.
     */
    public static Class<?> getElementType(Field field) {
        // Returns null for a null field or a non-generic declared type. The first type argument is
        // cast to Class, so List<String> gives String.class, while List<List<String>> or List<?
        // extends X> throws ClassCastException.
        Object retType = null;
        if(field == null) {
            retType = null;
        } else {
            retType = field.getGenericType();
            if(retType == null || !(retType instanceof ParameterizedType)) {
                retType = null;
            } else {
                ParameterizedType type = (ParameterizedType)retType;
                retType = type.getActualTypeArguments();
                if(retType == null || ((Type[])retType).length <= 0) {
                    retType = null;
                } else {
                    retType = (Class<?>)type.getActualTypeArguments()[0];
                }
            }
        }

        return (Class<?>)retType;
    }

    /**
     * Get All The declared fields including the parents.
     */
    public static Field[] getAllFields(Class<?> c) {
        ArrayList<Field> lFields = new ArrayList<>();

        // Walks from the given class up through its superclasses and stops before Object, so
        // subclass fields come first. Static and synthetic fields are included, and the fill
        // methods visit them too.
        for(; c != null && c != Object.class; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            if(fields == null) {
                continue;
            }

            for(int i=0; i < fields.length; i++) {
                lFields.add(fields[i]);
            }
        }

        return (Field[])lFields.toArray(new Field[lFields.size()]);
    }
}
