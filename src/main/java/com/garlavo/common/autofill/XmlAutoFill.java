/*
 * Fills a Java object's fields from a dom4j element by reflection, recursing into child elements
 * for nested objects, arrays and List fields. Fields come from ReflectUtils.getAllFields. Each
 * field name, or its AutoFill key after walking the AutoFill path through child elements, is
 * looked up first as an attribute and then as child elements or text. Values are stored through
 * ReflectUtils.setFieldValue, which parses text into simple types and ignores nulls. A Required
 * field that ends up null makes the call return null and stop, but an exception only skips the
 * field where it happened.
 */
package com.garlavo.common.autofill;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.garlavo.common.parser.CommonParser;

import org.dom4j.Element;

/**
 * Utilities to perform AutoFill for XML.
 */
public class XmlAutoFill {
    /**
     * objectH is filled in place and returned, or null on null input or a missing Required field.
     * Nested objects, including every array or List element, are built with newInstance and need
     * an accessible no-argument constructor.
     */
    public static Object fillFromXml(Object objectH, Element element) {
        if(objectH == null || element == null) {
            CommonParser.getLogger().warn("XMLAutoFill -> fill error. parameter should not be null.");
            return null;
        }
        CommonParser.getLogger().info("XMLAutoFill -> objectClass:{}, jsonObject:{}", objectH.getClass().getName(), element.getClass().getName());
        Field[] fields = ReflectUtils.getAllFields(objectH.getClass());
        for(int i=0; i < fields.length; i++) {
            Field field = fields[i];
            CommonParser.getLogger().info("XMLAutoFill -> parsing field:{}", field==null?null:field.getName());
            try {
                // prepare data
                String fieldName = field.getName();
                // This is captured before the ignore check, so a field that is both ignored and
                // Required always makes the whole object come back null.
                boolean necessary = field.getAnnotation(Required.class) != null;
                boolean useText = false;
                String[] paths = null;

                Element currentElement = element;

                Annotation annotation = field.getAnnotation(AutoFill.class);
                if(annotation != null) {
                    if(((AutoFill) annotation).ignore()) {
                        CommonParser.getLogger().info("XMLAutoFill -> AutoFill ignore:true, Continue");
                        currentElement = null;
                        fieldName = null;
                    } else {
                        String key = ((AutoFill) annotation).key();
                        // useText is only consulted for simple-type fields that have no matching
                        // attribute.
                        useText = ((AutoFill) annotation).useText();
                        paths = ((AutoFill) annotation).path();
                        String pathStr = null;
                        if(paths != null) {
                            pathStr = "";
                            for(int j=0; j < paths.length; j++) {
                                pathStr = pathStr + "\\" + paths[j];
                            }
                        }

                        CommonParser.getLogger().info("XMLAutoFill -> AutoFill key:{}, path:{}", key, pathStr);
                        fieldName = (key != null && key.length() > 0)?key:fieldName;
                        for(int j=0; j < paths.length; j++) {
                            // element() returns the first child with that name. A missing segment
                            // ends the walk at null, and the field counts as not found. For
                            // example, path {"body","user"} with key "id" reads the id attribute,
                            // or the id child, of body/user.
                            currentElement = currentElement.element(paths[j]);
                            if(currentElement == null) {
                                break;
                            }
                        }

                        CommonParser.getLogger().info("XMLAutoFill -> AutoFill. new field name and targrt element. fieldName:{}, targetElement:{}", fieldName, currentElement);
                    }
                }

                Object fieldValue = null;
                if(fieldName != null && currentElement != null) {
                    // Attributes win over child elements. With <user id="7"><id>8</id></user>, an
                    // int field id gets 7, parsed later by setFieldValue. If the field type is not
                    // simple, the string makes Field.set throw and the catch skips the field.
                    String attribute = currentElement.attributeValue(fieldName);
                    if(attribute != null) {
                        fieldValue = attribute;
                    } else {
                        Class<?> fType = field.getType();
                        if(fType.isArray()) {
                            // dom4j returns every child with this name, or an empty list; an empty
                            // list leaves fieldValue null.
                            List<?> asList = currentElement.elements(fieldName);
                            if(asList != null) {
                                int len = asList.size();
                                if(len > 0) {
                                    Class<?> elementType = fType.getComponentType();
                                    fieldValue = Array.newInstance(elementType, len);
                                    Iterator<?> listIt = asList.iterator();
                                    for(int j=0; listIt.hasNext(); ++j) {
                                        Element child = (Element)listIt.next();
                                        // There is no simple-type branch here, so every child
                                        // always goes through a nested fillFromXml on a new
                                        // element instance.
                                        Array.set(fieldValue, j, fillFromXml(elementType.newInstance(), child));
                                    }
                                }
                            }
                        } else if(ArrayList.class == fType || List.class == fType) {
                            List<?> asList = currentElement.elements(fieldName);
                            if(asList != null) {
                                int len = asList.size();
                                if(len > 0) {
                                    // A raw List yields a null elementType, so newInstance throws
                                    // and the catch skips the field.
                                    Class<?> elementType = ReflectUtils.getElementType(field);
                                    Iterator<?> listIt = asList.iterator();
                                    ArrayList<Object> alist = new ArrayList<>(len);
                                    fieldValue = alist;
                                    while(listIt.hasNext()) {
                                        Element child = (Element)listIt.next();
                                        alist.add(fillFromXml(elementType.newInstance(), child));
                                    }
                                }
                            }
                        } else if(ReflectUtils.isSimpleType(fType)) {
                            // useText reads the text of the element reached by the path itself;
                            // for example, path {"name"} over <name>Ann</name> gives "Ann".
                            // Without useText, the text of the child named fieldName is read,
                            // which is null if no such child exists.
                            if(useText) {
                                fieldValue = currentElement.getText();
                            } else {
                                fieldValue = currentElement.elementText(fieldName);
                            }
                        } else {
                            // A missing child makes element() return null, so the recursive call
                            // returns null and the field keeps its value.
                            fieldValue = fillFromXml(fType.newInstance(), currentElement.element(fieldName));
                        }
                    }
                } else {
                    CommonParser.getLogger().warn("XMLAutoFill -> field or targrtElement is NULL. AutoFill key or path can not be found.");
                }

                // Fields already set stay set on objectH, but the caller receives null and the
                // later fields are not visited.
                if(necessary && fieldValue == null) {
                    CommonParser.getLogger().warn("XMLAutoFill -> Necessary field can not be found. return null");
                    objectH = null;
                    break;
                }

                ReflectUtils.setFieldValue(objectH, field, fieldValue);
                CommonParser.getLogger().info("XMLAutoFill -> set value. object:{}, field:{}, value:{}", objectH.getClass()+"@"+objectH.hashCode(), field.getName(), fieldValue==null?null:fieldValue.getClass()+"@"+fieldValue.hashCode());

            } catch(Exception e) {
                // There is no Required check here, so an exception on a Required field only skips
                // that field, and the object can still be returned.
                CommonParser.getLogger().warn("XMLAutoFill -> parser error, exception caught", e);
            }
        }
        return objectH;
    }
}
