/*
 * Binds XML to Java objects by reflection. fromXml wraps the string in a UTF-8 stream, moves to
 * the root start tag and hands off to populateObject, which walks the root's children and matches
 * each element name to a field name, searching superclasses as well. Simple fields get the element
 * text, list fields collect the annotated child elements, and other fields get a new instance of
 * their declared type that is filled recursively. The root element's own name is never checked.
 * Checked exceptions are printed and swallowed, so a failure leaves the object partly filled. The
 * static typeMappings can swap an object for an instance of another class before it is filled.
 */
package com.garlavo.services.util;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 这是一个通用的XML解析器，按元素名通过反射填充对象的字段。
 * 集合类型的字段需要标明对应的元素名，像这样：
 *
 * @XmlListElement(name = "ticket")
 * public List<NLSTicket> tickets;
 */
public class XmlObjectParser {

    /**
     * When true, populateObject looks up the object's fully qualified class name in typeMappings.
     * If the mapped class name is non-empty, a new instance of that class is created and filled
     * instead of the object passed in.
     */
    private static boolean useMappings = false;
    private static HashMap<String, String> typeMappings = new HashMap<String, String>();

    public static void fromXml(String xml, final Object object) {
        ByteArrayInputStream stream = null;
        try {
            // A null xml throws NullPointerException here, and it is not among the caught
            // exceptions.
            stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(stream, "UTF-8");
            // nextTag skips the prolog and whitespace and stops on the root start tag, which is
            // the position populateObject requires.
            parser.nextTag();
            populateObject(parser, object);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            DeviceUtils.closeQuietly(stream);
        }
    }

    /**
     * The parser must be on the start tag of the element whose children fill obj. On return it
     * sits on that element's end tag, because every child is fully consumed by readText,
     * skipElement or a recursive call, so the first END_TAG this loop sees is its own.
     */
    public static void populateObject(XmlPullParser parser, Object obj) throws IOException, IllegalAccessException, InstantiationException, XmlPullParserException {
        if(obj == null) return;
        if(useMappings) {
            final String typeName = obj.getClass().getName();
            if(typeMappings.containsKey(typeName)) {
                String target = typeMappings.get(typeName);
                if(!TextUtils.isEmpty(target)) {
                    try {
                        obj = Class.forName(target).newInstance();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Class clazz = obj.getClass();
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text, whitespace and other non-start events between children are ignored.
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Field field = findField(clazz, name);
            // An element with no matching field is skipped along with all its descendants.
            if(field == null) {
                skipElement(parser);
                continue;
            }
            Class<?> fieldType = field.getType();
            // For a simple field, an empty or malformed value of a numeric type other than int
            // throws NumberFormatException, which is caught here, so the field keeps its previous
            // value and parsing continues.
            if(isSimpleType(fieldType)) {
                try {
                    setFieldValue(obj, field, readText(parser));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                continue;
            } else if(fieldType.isAssignableFrom(ArrayList.class)) {
                String elementName = null;
                final XmlListElement listElement = field.getAnnotation(XmlListElement.class);
                if(listElement != null) {
                    elementName = listElement.name();
                }
                if(TextUtils.isEmpty(elementName)) {
                    // no element name declared, the list content can't be read
                    skipElement(parser);
                    continue;
                }
                // The element type comes from the field's generic argument: List<NLSProgram> gives
                // NLSProgram.
                Class elementType = getListElementType(field);
                ArrayList list = new ArrayList();
                // Reads the children of the list wrapper until its end tag. Only children named
                // elementName are added, so <programs><program/><other/><program/></programs>
                // yields two entries. Bad text for a simple element type makes parseValue throw,
                // and nothing here catches it.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if(parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tag = parser.getName();
                    if(TextUtils.equals(tag, elementName)) {
                        if(isSimpleType(elementType)) {
                            list.add(parseValue(elementType, readText(parser)));
                        } else {
                            // The element class needs an accessible no-argument constructor, or
                            // newInstance throws.
                            Object o = elementType.newInstance();
                            populateObject(parser, o);
                            list.add(o);
                        }
                    } else {
                        skipElement(parser);
                    }
                }
                // The new list always replaces the field's value, even when no matching children
                // were found and the list is empty.
                field.setAccessible(true);
                field.set(obj, list);
            } else {
                // The declared field type itself is instantiated, so it must be a concrete class
                // with an accessible no-argument constructor.
                Object complexObj = fieldType.newInstance();
                populateObject(parser, complexObj);
                field.setAccessible(true);
                field.set(obj, complexObj);
            }
        }
    }

    /**
     * Looks in the class's declared fields first, then recurses into superclasses, stopping before
     * Object. It returns null when no class in the chain declares the name.
     */
    public static Field findField(Class<?> clazz, String name) {
        Field field = null;
        try {
            field = clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {}
        if (field == null) {
            Class<?> superClazz = clazz.getSuperclass();
            if (superClazz != Object.class && superClazz != null) {
                field = findField(superClazz, name);
            }
        }
        return field;
    }

    /**
     * Returns null for a raw or non-generic field type. A type argument that is not a plain class,
     * such as a wildcard, fails the cast with ClassCastException.
     */
    public static Class<?> getListElementType(Field field) {
        if(field == null) return null;
        Class<?> elementType = null;
        Type type = field.getGenericType();
        if(type != null && type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Type[] types = pt.getActualTypeArguments();
            if(types != null && types.length > 0) {
                elementType = (Class<?>) pt.getActualTypeArguments()[0];
            }
        }
        return elementType;
    }

    /**
     * String plus the primitive and boxed forms of int, boolean, long, byte, short, float and
     * double count as simple; char and every other type are treated as complex.
     */
    public static boolean isSimpleType(Class<?> clazz) {
        return clazz == String.class
                || clazz == Integer.class
                || clazz == int.class
                || clazz == Boolean.class
                || clazz == boolean.class
                || clazz == Long.class
                || clazz == long.class
                || clazz == Byte.class
                || clazz == byte.class
                || clazz == Short.class
                || clazz == short.class
                || clazz == Float.class
                || clazz == float.class
                || clazz == Double.class
                || clazz == double.class;
    }

    /**
     * Empty or bad int text leaves the field unchanged, but other numeric types throw
     * NumberFormatException on empty text, as readText returns "" for empty elements;
     * populateObject catches it and leaves the field unchanged too. Boolean is false for anything
     * but "true".
     */
    public static void setFieldValue(Object target, Field field, String value) throws IllegalAccessException {
        Class clazz = field.getType();
        // Needed because the bean fields are private.
        field.setAccessible(true);
        if(clazz == String.class) {
            field.set(target, value);
        } else if(clazz == Integer.class || clazz == int.class) {
            if(!TextUtils.isEmpty(value)) {
                try {
                    field.set(target, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if(clazz == Boolean.class || clazz == boolean.class) {
            field.set(target, Boolean.parseBoolean(value));
        }  else if(clazz == Long.class || clazz == long.class) {
            field.set(target, Long.parseLong(value));
        }  else if(clazz == Byte.class || clazz == byte.class) {
            field.set(target, Byte.parseByte(value));
        } else if(clazz == Short.class || clazz == short.class) {
            field.set(target, Short.parseShort(value));
        } else if(clazz == Float.class || clazz == float.class) {
            field.set(target, Float.parseFloat(value));
        } else if(clazz == Double.class || clazz == double.class) {
            field.set(target, Double.parseDouble(value));
        }
    }

    /**
     * Unlike setFieldValue, empty or bad text throws NumberFormatException for every numeric type,
     * int included. A type outside the simple set throws IllegalArgumentException.
     */
    public static Object parseValue(Class<?> clazz, String value) {
        if(clazz == String.class) {
            return value;
        } else if(clazz == Integer.class || clazz == int.class) {
            return Integer.valueOf(value);
        } else if(clazz == Boolean.class || clazz == boolean.class) {
            return Boolean.valueOf(value);
        }  else if(clazz == Long.class || clazz == long.class) {
            return Long.valueOf(value);
        } else if(clazz == Byte.class || clazz == byte.class) {
            return new Byte(Byte.parseByte(value));
        } else if(clazz == Short.class || clazz == short.class) {
            return new Short(Short.parseShort(value));
        }else if(clazz == Float.class || clazz == float.class) {
            return Float.valueOf(value);
        }else if(clazz == Double.class || clazz == double.class) {
            return Double.valueOf(value);
        }
        throw new IllegalArgumentException(clazz.getName() + " is not a primitive type.");
    }

    /**
     * Called on a start tag. For text content, the text is taken and nextTag moves to the end tag.
     * For an empty element such as <a/>, next already returns END_TAG and the result is "". Either
     * way the parser ends on the element's end tag.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


    /**
     * Must start on a start tag. depth counts open elements, so <a><b/></a> goes 1, 2, 1, 0, and
     * the loop ends on the skipped element's own end tag.
     */
    public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
