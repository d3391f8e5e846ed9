/*
 * Fills a Java object's fields from an org.json object by reflection, recursing into nested
 * objects, arrays and List fields. Fields come from ReflectUtils.getAllFields, subclass fields
 * first. Each field is looked up under its own name, or under its AutoFill key after walking the
 * AutoFill path through nested objects. Values are stored through ReflectUtils.setFieldValue,
 * which converts mismatched simple values from their text and does nothing for null, so a field
 * with no value found keeps its current value. A Required field that ends up null, or whose
 * handling throws, makes the call return null and stops the loop.
 */
package com.garlavo.common.autofill;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.garlavo.common.parser.CommonParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utilities to fill java object from a Json object.
 */
public class JsonAutoFill {

    /**
     * The target is filled in place, and the same reference is returned, or null on null input or
     * a failed Required field. Nested objects are created with newInstance, so their classes need
     * an accessible no-argument constructor.
     */
    public static Object fillFromJson(Object target, JSONObject source) {
        if(target == null || source == null) {
            CommonParser.getLogger().warn("JSONAutoFill -> fill error. parameter should not be null.");
            return null;
        }

        CommonParser.getLogger().info("JSONAutoFill -> objectClass:{}, jsonObject:{}", target.getClass().getName(), source.getClass().getName());
        Field[] fields = ReflectUtils.getAllFields(target.getClass());
        for(int i=0; i < fields.length; i++) {
            Field field = fields[i];
            CommonParser.getLogger().info("JSONAutoFill -> parsing field:{}", field==null?null:field.getName());
            try {
                // prepare data
                String fieldName = field.getName();

                // This is read before the ignore check, so a field that is both ignored and
                // Required always makes the whole object come back null.
                boolean necessary = field.getAnnotation(Required.class) != null;
                String key = null;
                String[] paths = null;

                JSONObject targetJsonObj = source;

                Annotation annotation = field.getAnnotation(AutoFill.class);
                if(annotation != null) {
                    if(((AutoFill) annotation).ignore()) {
                        CommonParser.getLogger().info("JSONAutoFill -> AutoFill ignore:true, Continue");
                        // Clearing both values skips the lookup below and leaves fieldValue null,
                        // so setFieldValue leaves the field untouched.
                        targetJsonObj = null;
                        fieldName = null;
                    } else {
                        key = ((AutoFill) annotation).key();
                        paths = ((AutoFill) annotation).path();
                        String pathStr = null;
                        if(paths != null) {
                            pathStr = "";
                            for(int j=0; j < paths.length; j++) {
                                // The joined path is only used for the log line; a path of {"a",
                                // "b"} logs as \a\b.
                                pathStr = pathStr + "\\" + paths[j];
                            }
                        }

                        CommonParser.getLogger().info("JSONAutoFill -> AutoFill key:{}, path:{}", key, pathStr);
                        // An empty key, which is the default, keeps the Java field name as the
                        // JSON key.
                        fieldName = (key != null && key.length() > 0)?key:fieldName;
                        for(int j=0; j < paths.length; j++) {
                            // Each segment must name a nested JSON object. If a segment is missing
                            // or is not an object, the walk ends at null and the field counts as
                            // not found. For example, path {"data","user"} with key "id" reads
                            // source.data.user.id.
                            targetJsonObj = targetJsonObj.optJSONObject(paths[j]);
                            if(targetJsonObj == null) {
                                break;
                            }
                        }

                        CommonParser.getLogger().info("JSONAutoFill -> AutoFill. new field name and targetJsonObject. fieldName:{}, targetJsonObject:{}", fieldName, targetJsonObj);
                    }
                }

                Object fieldValue = null;
                if(fieldName != null && targetJsonObj != null && targetJsonObj.has(fieldName)) {
                    Class<?> fType = field.getType();
                    if(fType.isArray()) {
                        JSONArray jsonArray = targetJsonObj.optJSONArray(fieldName);
                        // A missing value, a value that is not an array, or an empty array all
                        // leave fieldValue null.
                        if(jsonArray != null) {
                            int len = jsonArray.length();
                            if(len > 0) {
                                Class<?> elementType = fType.getComponentType();
                                fieldValue = Array.newInstance(elementType, len);
                                for(int j=0; j < len; j++) {
                                    Object object;
                                    if(ReflectUtils.isSimpleType(elementType)) {
                                        // Simple elements are stored raw, without parseValue.
                                        // Array.set only unboxes or widens, so a JSON string
                                        // inside an int[] throws IllegalArgumentException and the
                                        // field goes to the catch below.
                                        object = jsonArray.opt(j);
                                    } else {
                                        JSONObject jsonObject = jsonArray.optJSONObject(j);
                                        // An entry that is not an object gives a null jsonObject,
                                        // so the recursive call returns null and that slot stays
                                        // null; a failed nested Required field also gives null
                                        // here.
                                        object = fillFromJson(elementType.newInstance(), jsonObject);
                                    }

                                    Array.set(fieldValue, j, object);
                                }
                            }
                        }
                    } else if(ArrayList.class == fType || List.class == fType) {
                        JSONArray jsonArray = targetJsonObj.optJSONArray(fieldName);
                        if(jsonArray != null) {
                            int len = jsonArray.length();
                            if(len > 0) {
                                // This needs a parameterized declaration such as List<Item>. For a
                                // raw List it returns null, isSimpleType(null) is false, and
                                // newInstance on null throws, which sends the field to the catch.
                                Class<?> elementType = ReflectUtils.getElementType(field);
                                ArrayList<Object> elements = new ArrayList<>(len);
                                fieldValue = elements;
                                for(int j=0; j < len; j++) {
                                    Object object;
                                    if(ReflectUtils.isSimpleType(elementType)) {
                                        object = jsonArray.opt(j);
                                    } else {
                                        JSONObject jsonObject = jsonArray.optJSONObject(j);
                                        object = fillFromJson(elementType.newInstance(), jsonObject);
                                    }

                                    elements.add(object);
                                }
                            }
                        }
                    } else if(ReflectUtils.isSimpleType(fType)) {
                        // Conversion is left to setFieldValue. JSON 42 for a long field is
                        // reparsed from "42" to 42L. A JSON null comes back as JSONObject.NULL,
                        // which is not Java null.
                        fieldValue = targetJsonObj.opt(fieldName);
                    } else {
                        JSONObject jsonObject = targetJsonObj.optJSONObject(fieldName);
                        // A value that is not a JSON object gives null here, and the recursive
                        // call then returns null.
                        fieldValue = fillFromJson(fType.newInstance(), jsonObject);
                    }
                } else {
                    CommonParser.getLogger().warn("JSONAutoFill -> field or targrtJsonObj is NULL. AutoFill key or path can not be found.");
                }

                // Fields already written to target stay written, but the caller gets null and the
                // later fields are not visited.
                if(necessary && fieldValue == null) {
                    CommonParser.getLogger().warn("JSONAutoFill -> Necessary field can not be found. return null");
                    target = null;
                    break;
                }

                // A null fieldValue is a no-op inside setFieldValue, so values the class set at
                // construction survive.
                ReflectUtils.setFieldValue(target, field, fieldValue);
                CommonParser.getLogger().info("JSONAutoFill -> set value. object:{}, field:{}, value:{}", target.getClass()+"@"+target.hashCode(), field.getName(), fieldValue==null?null:fieldValue.getClass()+"@"+fieldValue.hashCode());
            } catch(Exception e) {
                CommonParser.getLogger().warn("JSONAutoFill -> parser error, exception caught", e);
                // An exception from reflection, parsing or newInstance fails the whole object only
                // for a Required field. Otherwise that field is skipped and the loop goes on.
                if(field != null && field.getAnnotation(Required.class) != null) {
                    target = null;
                    break;
                }
            }
        }

        return target;
    }
}
