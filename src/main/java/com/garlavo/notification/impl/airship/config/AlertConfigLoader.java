/*
 * Turns a JSON asset into an AlertConfig. The file is read into a string, its "sections" array
 * becomes Section objects, and each section's type selects a top-level array of the same name to
 * parse into Alert objects. The types globalAlert, teamAlert and gameAlert fill their own slots,
 * and every other type's alerts are pooled into the customer alert list. Sections and alerts are
 * filled by reflection, matching JSON keys to field names across the class hierarchy. Read, JSON
 * and reflection errors print a stack trace and lead to null results or to fields left at their
 * defaults.
 */
package com.garlavo.notification.impl.airship.config;

import android.content.Context;

import com.garlavo.notification.bean.AlertConfig;
import com.garlavo.notification.bean.Section;
import com.garlavo.notification.bean.impl.Alert;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will help load the AlertConfig from json file.
 */
public class AlertConfigLoader {

    /**
     * Returns null for a null context or name, a missing or unreadable asset, or content that
     * parseConfig rejects. Once the stream is opened, it is closed in finally on every path. The
     * reader decodes with the platform default charset.
     */
    public static AlertConfig loadFromAssets(Context paramContext, String paramString) {
        AlertConfig localAlertConfig = null;
        if ((paramContext != null) && (paramString != null)) {
            InputStream localInputStream = null;
            try {
                localInputStream = paramContext.getResources().getAssets().open(paramString);
                InputStreamReader localInputStreamReader = new InputStreamReader(localInputStream);
                StringBuffer localStringBuffer = new StringBuffer();
                // The char literal widens to int, giving a 1024-char buffer.
                char[] arrayOfChar = new char['Ѐ'];
                while (true) {
                    int i = localInputStreamReader.read(arrayOfChar);
                    // read returns -1 at end of stream, which ends the loop.
                    if (i <= 0) {
                        break;
                    }
                    localStringBuffer.append(arrayOfChar, 0, i);
                }
                localAlertConfig = parseConfig(localStringBuffer.toString());
                return localAlertConfig;
            } catch (IOException readException) {
                readException.printStackTrace();
            } finally {
                if (localInputStream != null) {
                    try {
                        localInputStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
        }
        return localAlertConfig;
    }

    /**
     * Returns null for null or blank text, invalid JSON, or a missing or empty "sections" array.
     * Only types named by sections are looked up, so a top-level alert array with no matching
     * section is ignored. Example: sections of types globalAlert and news fill the global slot
     * from the "globalAlert" array and put the enabled alerts of the "news" array into the
     * customer list.
     */
    public static AlertConfig parseConfig(String paramString) {
        AlertConfig localAlertConfig = null;
        if ((paramString != null) && (paramString.trim().length() > 0)) {
            JSONObject localJSONObject = null;
            try {
                localJSONObject = new JSONObject(paramString);
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
            if (localJSONObject != null) {
                Section[] sectionsoftest = parseSections(localJSONObject.optJSONArray("sections"));
                if ((sectionsoftest != null) && (sectionsoftest.length > 0)) {
                    localAlertConfig = new AlertConfig();
                    localAlertConfig.setSections(sectionsoftest);
                    if (sectionsoftest != null) {
                        ArrayList<Alert> localArrayList = new ArrayList<Alert>();
                        int i = sectionsoftest.length;
                        for (int j = 0; j < i; j++) {
                            Section localSection = sectionsoftest[j];
                            String str = localSection.getType();
                            // A section with no type is skipped.
                            if (str != null)
                                if ("globalAlert".equals(str)) {
                                    // A repeated known type parses the same array again and
                                    // overwrites the slot, while a repeated custom type adds its
                                    // alerts to the customer list twice.
                                    localAlertConfig.setGlobalAlert(parseAlerts(localJSONObject.optJSONArray("globalAlert"), "globalAlert"));
                                } else if ("teamAlert".equals(str)) {
                                    localAlertConfig.setTeamAlert(parseAlerts(localJSONObject.optJSONArray("teamAlert"), "teamAlert"));
                                } else if ("gameAlert".equals(str)) {
                                    localAlertConfig.setGameAlert(parseAlerts(localJSONObject.optJSONArray("gameAlert"), "gameAlert"));
                                } else {
                                    // Any other section type is collected as a customer alert
                                    Alert[] arrayOfAlert = parseAlerts(localJSONObject.optJSONArray(str), str);
                                    if (arrayOfAlert != null) {
                                        Alert[] sectionAlerts = arrayOfAlert;
                                        int k = sectionAlerts.length;
                                        for (int l = 0; l < k; l++) {
                                            Alert localAlert = sectionAlerts[l];
                                            localArrayList.add(localAlert);
                                        }
                                    }
                                }
                        }
                        // Always set once sections exist, as an empty array when no custom types
                        // occur.
                        localAlertConfig.setCustomerAlert((Alert[]) localArrayList.toArray(new Alert[localArrayList.size()]));
                    }
                }
            }
            return localAlertConfig;
        }
        return localAlertConfig;
    }

    /**
     * Creates one Section per entry. A non-object entry makes getJSONObject throw, which leaves
     * the Section created just before it, with default values, in that slot.
     */
    private static Section[] parseSections(JSONArray paramJSONArray) {
        if (paramJSONArray == null) {
            return null;
        }
        Section[] arrayOfSection = null;
        arrayOfSection = new Section[paramJSONArray.length()];
        for (int i = 0; i < arrayOfSection.length; i++) {
            try {
                arrayOfSection[i] = new Section();
                fillFields(paramJSONArray.getJSONObject(i), arrayOfSection[i]);
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
        }
        return arrayOfSection;
    }

    /**
     * Each alert starts from the section type and true, then takes its JSON values; only alerts
     * still enabled afterwards are kept. A non-object entry yields null from optJSONObject, so
     * that alert keeps its constructed state. Never returns null for a non-null array.
     */
    private static Alert[] parseAlerts(JSONArray paramJSONArray, String paramString) {
        if (paramJSONArray == null) {
            return null;
        }
        Alert[] arrayOfAlert = null;
        ArrayList<Alert> localArrayList = new ArrayList<Alert>();
        for (int i = 0; i < paramJSONArray.length(); i++) {
            Alert localAlert = new Alert(paramString, true);
            fillFields(paramJSONArray.optJSONObject(i), localAlert);
            if (localAlert.isEnabled()) {
                localArrayList.add(localAlert);
            }
        }
        arrayOfAlert = (Alert[]) localArrayList.toArray(new Alert[localArrayList.size()]);
        return arrayOfAlert;
    }

    // Copies JSON values into the object's declared fields (including inherited ones) by field name
    private static void fillFields(JSONObject paramJSONObject, Object paramObject) {
        if ((paramJSONObject != null) && (paramObject != null)) {
            Class<?> localClass = paramObject.getClass();
            ArrayList<Field> localArrayList = new ArrayList<Field>();
            // Stops before Object, and subclass fields come first. A field name declared in both a
            // class and its superclass is filled on both from the same key.
            for (; localClass != Object.class; localClass = localClass.getSuperclass()) {
                Field[] arrayOfField = localClass.getDeclaredFields();
                if (arrayOfField != null) {
                    Field[] declaredFields = arrayOfField;
                    int j = declaredFields.length;
                    for (int k = 0; k < j; k++) {
                        Field localField = declaredFields[k];
                        localArrayList.add(localField);
                    }
                }
            }
            Iterator<Field> localIterator = localArrayList.iterator();
            while (localIterator.hasNext()) {
                Field field = localIterator.next();
                fillField(paramObject, field, paramJSONObject);
            }
        }
    }

    /**
     * setAccessible lets private fields be written. Nested JSON objects are skipped, and JSON
     * arrays become String[] through optString, so an array sent into a field of another type
     * throws IllegalArgumentException, which is caught. Field.set unboxes and widens numbers: a
     * JSON 3 arrives as an Integer and fits int, long or double fields, but not a String field.
     */
    private static void fillField(Object paramObject, Field paramField, JSONObject paramJSONObject) {
        if ((paramObject != null) && (paramField != null) && (paramJSONObject != null)) {
            paramField.setAccessible(true);
            try {
                Object value = paramJSONObject.opt(paramField.getName());
                if ((value != null) && (!(value instanceof JSONObject))) {
                    String[] arrayOfString;
                    int j;
                    if ((value instanceof JSONArray)) {
                        JSONArray localJSONArray = (JSONArray) value;
                        arrayOfString = new String[localJSONArray.length()];
                        for (j = 0; j < arrayOfString.length; j++) {
                            arrayOfString[j] = localJSONArray.optString(j);
                        }
                        paramField.set(paramObject, arrayOfString);
                    } else {
                        // The raw JSON value is assigned as is. A type mismatch with the field (a
                        // JSON null too) leaves the field at its default.
                        paramField.set(paramObject, value);
                    }
                }
            } catch (IllegalAccessException localIllegalAccessException) {
                localIllegalAccessException.printStackTrace();
            } catch (IllegalArgumentException localIllegalArgumentException) {
                localIllegalArgumentException.printStackTrace();
            }
        }
    }
}
