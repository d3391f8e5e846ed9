/*
 * Stores one Serializable object in SharedPreferences as a Base64 string of its Java-serialized
 * bytes, following the same task and listener pattern as the file-based provider. A version string
 * stored next to the data lets a writable provider wipe the store when the expected version
 * changes. Reads and writes run on AsyncTasks, take the FileDataProvider class lock, and hand
 * their results to listeners on the main thread. A newer request cancels the older one, and the
 * older task's listener is then skipped.
 */
package com.garlavo.notification.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.garlavo.notification.log.Logger2;
import com.garlavo.notification.log.NotificationLogger;

public class PreferencesDataProvider implements DataProvider {
    /**
     * Created lazily on first use and shared by every instance.
     */
    private static Logger2 logger;
    private final Context context;
    /**
     * Suffix of the preferences file name, so each name gets its own separate store.
     */
    private final String databaseName;
    private PreferencesReadTask readTask;
    private PreferencesWriteTask writeTask;

    private static Logger2 getLogger() {
        if (logger == null)
            logger = new NotificationLogger("SharedPreferencesDataProvider");
        return logger;
    }

    /**
     * databaseVersion must be non-null when writable is true, because checkDataVersion calls
     * equals on it. A non-writable provider skips the check and reads whatever is stored.
     */
    public PreferencesDataProvider(Context context, String databaseName, String databaseVersion, boolean writable) {
        getLogger().info("shared preferences data provider instance created. [context:{}, databaseName:{}, databaseVersion:{}, needCheckDir:{}]", new Object[]{context, databaseName, databaseVersion, Boolean.valueOf(writable)});
        this.context = context;
        this.databaseName = databaseName;
        if (writable)
            checkDataVersion(databaseVersion);
    }

    /**
     * Compares the stored version with expectedVersion; on a mismatch it clears every key,
     * including the serialized data, then writes the new version. For example, a stored "1" with
     * an expected "2" leaves an empty store holding only version "2". A fresh store has no
     * version, so it is cleared and stamped the same way.
     */
    protected void checkDataVersion(String expectedVersion) {
        getLogger().info("checkDataVersion. [databaseVersion:{}]", expectedVersion);
        SharedPreferences preferences = getPreferences();
        String currentVersion = preferences.getString("S_PREFERENCES_DATA_KEY_DATABASE_VERSION", null);
        if (expectedVersion.equals(currentVersion)) {
            getLogger().info("checkDataVersion, same version, return.");
        } else {
            getLogger().info("checkDataVersion, NOT same version, clear old data.");
            SharedPreferences.Editor edit = preferences.edit();
            edit.clear();
            edit.putString("S_PREFERENCES_DATA_KEY_DATABASE_VERSION", expectedVersion);
            // commit writes synchronously, so the cleared store is in place before the constructor
            // returns.
            edit.commit();
        }
    }

    protected SharedPreferences getPreferences() {
        // Looked up on every call instead of being cached in a field; MODE_PRIVATE keeps the file
        // to this app.
        return context.getSharedPreferences("S_PREFERENCES_DATA_NAME_" + databaseName, Context.MODE_PRIVATE);
    }

    @Override
    public void readData(ReadListener listener) {
        getLogger().info("readData called. [listener:{}]", listener);
        // Without a listener the result would go nowhere, so no task is started.
        if (listener == null) {
            getLogger().info("readData returned. [listener:Null]");
        } else {
            // Cancels the earlier read so that only the newest listener is answered; the earlier
            // task's background work may still run to completion.
            if (readTask != null) {
                readTask.cancel(true);
            }
            readTask = new PreferencesReadTask(listener);
            readTask.execute(new Void[0]);
        }
    }

    @Override
    public void writeData(Serializable object, WriteListener listener) {
        getLogger().info("writeData called. [object:{}, listener:{}]", object, listener);
        // Null is rejected before a task starts, and the listener is not called.
        if (object == null) {
            getLogger().warn("object is null or not Serializable, return");
        } else {
            if (writeTask != null) {
                writeTask.cancel(true);
            }
            writeTask = new PreferencesWriteTask(object, listener);
            writeTask.execute(new Void[0]);
        }
    }

    /**
     * Clears every key, including the stored version.
     */
    private void deleteData() {
        getLogger().info("deleteData called.");
        getPreferences().edit().clear().commit();
    }

    /**
     * A non-static inner class, so it can reach getPreferences and deleteData of its provider. It
     * extends a raw AsyncTask, hence the casts below.
     */
    private class PreferencesWriteTask extends AsyncTask {
        private final Serializable object;
        private final DataProvider.WriteListener listener;

        public PreferencesWriteTask(Serializable object, DataProvider.WriteListener listener) {
            this.object = object;
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute passes a Void array, so this cast holds at run time.
            return writeInBackground((Void[]) params);
        }

        protected Boolean writeInBackground(Void... params) {
            return writeObjectToPreferences(object);
        }

        @Override
        protected void onPostExecute(Object result) {
            onWriteResult((Boolean) result);
        }

        /**
         * A cancelled task is logged as an error and its listener is skipped; otherwise the
         * listener gets true only when the string was committed.
         */
        protected void onWriteResult(Boolean writeResult) {
            super.onPostExecute(writeResult);
            PreferencesDataProvider.getLogger().info("[DataWriteTask onPostExecute, result:{}]", writeResult);
            if (isCancelled()) {
                PreferencesDataProvider.getLogger().error("[DataWriteTask canceled");
            } else if (listener != null) {
                listener.onWritten(writeResult);
            }
        }

        private boolean writeObjectToPreferences(Serializable object) {
            long tempCode = System.currentTimeMillis();
            PreferencesDataProvider.getLogger().info("[DataWriteTask tempCode:{}] writing object to file, maybe need wait.", Long.valueOf(tempCode));
            // Shares the file provider's lock so no two providers read or write at once.
            synchronized (FileDataProvider.class) {
                PreferencesDataProvider.getLogger().info("[DataWriteTask tempCode:{}] writing object to file.", Long.valueOf(tempCode));
                boolean result = false;
                if (object == null) {
                    PreferencesDataProvider.this.deleteData();
                } else {
                    ByteArrayOutputStream byteStream = null;
                    try {
                        byteStream = new ByteArrayOutputStream();

                        // Serializes into memory first, and only the finished bytes are encoded
                        // and stored, so a failure partway through leaves the old value untouched.
                        ObjectOutputStream outputStream = new ObjectOutputStream(byteStream);
                        outputStream.writeObject(object);
                        outputStream.flush();

                        byte[] bytes = byteStream.toByteArray();
                        String data = null;
                        if (bytes == null) {
                            return result;
                        }
                        // Base64 turns the binary stream into text that putString can hold; the
                        // DEFAULT flag here matches the one used in readObjectFromPreferences.
                        data = new String(Base64.encode(bytes, Base64.DEFAULT));
                        // commit writes synchronously, which stays off the main thread because
                        // this runs in doInBackground.
                        PreferencesDataProvider.this.getPreferences().edit().putString("S_PREFERENCES_DATA_KEY_DATA", data).commit();
                        // True only after the encoded string is committed; an IOException during
                        // serialization leaves it false.
                        result = true;
                        PreferencesDataProvider.getLogger().info("DataWriteTask write file correctly.");

                    } catch (IOException e) {
                        PreferencesDataProvider.getLogger().error("DataWriteTask write file failed. [exception:{}]", e);
                    } finally {
                        if (byteStream != null)
                            try {
                                PreferencesDataProvider.getLogger().info("DataWriteTask close stream.");
                                byteStream.close();
                            } catch (IOException e) {
                                PreferencesDataProvider.getLogger().error("DataWriteTask close stream failed. [exception:{}]", e);
                            }
                    }
                }

                return result;
            }
        }
    }

    /**
     * Inner class so it can read its provider's preferences; it delivers the decoded object, or
     * null, to the listener.
     */
    private class PreferencesReadTask extends AsyncTask<Void, Void, Object> {
        private final DataProvider.ReadListener listener;

        public PreferencesReadTask(DataProvider.ReadListener listener) {
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return readInBackground(params);
        }

        protected Object readInBackground(Void... params) {
            return readObjectFromPreferences();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            PreferencesDataProvider.getLogger().info("[DataReadTask onPostExecute, result:{}]", result);
            // A task cancelled by a newer readData logs and drops its result.
            if (isCancelled()) {
                PreferencesDataProvider.getLogger().error("[DataReadTask canceled");
            } else if (listener != null) {
                listener.onRead(result);
            }
        }

        protected Object readObjectFromPreferences() {
            long tempCode = System.currentTimeMillis();
            PreferencesDataProvider.getLogger().info("[DataReadTask tempCode:{}] reading object from file, maybe need wait.", Long.valueOf(tempCode));
            synchronized (FileDataProvider.class) {
                PreferencesDataProvider.getLogger().info("[DataReadTask tempCode:{}] reading object from file.", Long.valueOf(tempCode));
                Object object = null;
                ObjectInputStream inputStream = null;
                try {
                    // A missing string means nothing has been written yet or a version change
                    // cleared the store; the listener then receives null.
                    String data = PreferencesDataProvider.this.getPreferences().getString("S_PREFERENCES_DATA_KEY_DATA", null);
                    if (data == null) {
                        return object;
                    }
                    // Reverses the write path: Base64 text back to bytes, then one object
                    // deserialized from those bytes.
                    byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                    inputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
                    object = inputStream.readObject();
                } catch (IOException e) {
                    PreferencesDataProvider.getLogger().error("DataReadTask read file failed. [exception:{}]", e);
                } catch (ClassNotFoundException e) {
                    PreferencesDataProvider.getLogger().error("DataReadTask read file failed. [exception:{}]", e);
                } finally {
                    if (inputStream != null) {
                        try {
                            PreferencesDataProvider.getLogger().info("DataReadTask close stream.");
                            inputStream.close();
                        } catch (IOException e) {
                            PreferencesDataProvider.getLogger().error("DataReadTask close stream failed. [exception:{}]", e);
                        }
                    }
                }
                return object;
            }
        }
    }
}
