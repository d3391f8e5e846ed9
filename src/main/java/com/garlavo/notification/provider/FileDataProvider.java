/*
 * Stores one Serializable object in a single file using Java serialization. Reads and writes run
 * as background AsyncTasks, and their results reach listeners on the main thread through
 * onPostExecute. Each provider keeps at most one pending read and one pending write. Starting
 * another request cancels the earlier one, and a cancelled task never calls its listener. The disk
 * work itself runs under the FileDataProvider class lock, so tasks from different instances take
 * turns on the file.
 */
package com.garlavo.notification.provider;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.garlavo.notification.log.Logger2;
import com.garlavo.notification.log.NotificationLogger;

public class FileDataProvider implements DataProvider {
    /**
     * Created lazily on first use and shared by all instances and both task classes.
     */
    private static Logger2 logger;
    private File file;
    /**
     * Latest read task, kept so the next readData can cancel it before starting a new one.
     */
    private ReadTask readTask;
    /**
     * Latest write task, kept for the same reason as readTask.
     */
    private WriteTask writeTask;

    private static Logger2 getLogger() {
        if (logger == null)
            logger = new NotificationLogger("FileDataProvider");
        return logger;
    }

    public FileDataProvider(File file) {
        this.file = file;
    }

    @Override
    public void readData(ReadListener listener) {
        getLogger().info("readData called. [listener:{}]", listener);
        // A null listener means nobody would receive the result, so no task is started.
        if (listener == null) {
            getLogger().info("readData returned. [listener:Null}]");
        } else {
            // An AsyncTask runs only once, so each call creates a new task. Cancelling the
            // previous task keeps its stale result from reaching its listener, though its file
            // access may still finish.
            if (readTask != null) {
                readTask.cancel(true);
            }
            readTask = new ReadTask(file, listener);
            // execute must be called on the main thread; the empty Void array becomes the params
            // of doInBackground.
            readTask.execute(new Void[0]);
        }
    }

    @Override
    public void writeData(Serializable object, WriteListener listener) {
        getLogger().info("writeData called. [object:{}, listener:{}]", object, listener);
        // Null is rejected before any task starts, and the listener is not called in that case.
        if (object == null) {
            getLogger().warn("object is null or not Serializable, return");
        } else {
            if (writeTask != null) {
                writeTask.cancel(true);
            }
            writeTask = new WriteTask(object, file, listener);
            writeTask.execute(new Void[0]);
        }
    }

    /**
     * Deletes only a file that exists and is writable; in any other case it just logs and leaves
     * the file as it is.
     */
    private static void deleteFile(File file) {
        getLogger().info("deleteFile called. [file:{}]", file);
        if ((file == null) || (!file.exists())) {
            getLogger().info("file is null or does not exist. return");
        } else if (!file.canWrite()) {
            getLogger().warn("file is not writable.");
        } else {
            file.delete();
            getLogger().info("file is deleted.");
        }
    }

    /**
     * Reads the file on a background thread and delivers the deserialized object to the listener,
     * or null on any failure.
     */
    private static final class ReadTask extends AsyncTask<Void, Void, Object> {
        private final File file;
        private final DataProvider.ReadListener listener;

        public ReadTask(File file, DataProvider.ReadListener listener) {
            this.listener = listener;
            this.file = file;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return readInBackground(params);
        }

        protected Object readInBackground(Void... params) {
            return readObjectFromFile();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A task cancelled by a newer readData drops its result here, so only the latest
            // listener hears back.
            if ((!isCancelled()) && (listener != null))
                listener.onRead(result);
        }

        protected Object readObjectFromFile() {
            // The timestamp tags both log lines, so a wait for the lock can be matched to the
            // moment the lock was acquired.
            long tempCode = System.currentTimeMillis();
            FileDataProvider.getLogger().info("[tempCode:{}] reading object from file, maybe need wait.", Long.valueOf(tempCode));
            // Class-level lock taken by every reader and writer in this file, so a read cannot
            // interleave with a write in progress.
            synchronized (FileDataProvider.class) {
                FileDataProvider.getLogger().info("[tempCode:{}] reading object from file.", Long.valueOf(tempCode));
                Object object = null;
                // A missing or unreadable file yields null, which the listener receives as no
                // data.
                if ((file == null) || (!file.canRead())) {
                    FileDataProvider.getLogger().info("file does not exist or is not readable. return.");
                } else {
                    ObjectInputStream inputStream = null;
                    try {
                        inputStream = new ObjectInputStream(new FileInputStream(file));
                        // Reads exactly one object, the one stored by writeObjectToFile; the
                        // receiver must cast it to the expected type.
                        object = inputStream.readObject();
                    } catch (IOException e) {
                        FileDataProvider.getLogger().error("read file failed. [exception:{}]", e);
                    } catch (ClassNotFoundException e) {
                        FileDataProvider.getLogger().error("read file failed. [exception:{}]", e);
                    } finally {
                        // The stream is null when opening failed, so there is nothing to close.
                        if (inputStream != null) {
                            try {
                                FileDataProvider.getLogger().info("close stream.");
                                inputStream.close();
                            } catch (IOException e) {
                                FileDataProvider.getLogger().error("close stream failed. [exception:{}]", e);
                            }
                        }
                    }
                }
                return object;
            }
        }
    }

    /**
     * A raw AsyncTask leaves params and result untyped, so the overrides below cast them back.
     */
    private static final class WriteTask extends AsyncTask {
        private final Serializable object;
        private final File file;
        private final DataProvider.WriteListener listener;

        public WriteTask(Serializable object, File file, DataProvider.WriteListener listener) {
            this.object = object;
            this.file = file;
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute passes a Void array, so this cast succeeds at run time.
            return writeInBackground((Void[]) params);
        }

        protected Boolean writeInBackground(Void... params) {
            return writeObjectToFile(object);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is the Boolean returned by writeInBackground.
            onWriteResult((Boolean) result);
        }

        /**
         * Reports true only if the object was fully written and flushed; a cancelled task reports
         * nothing.
         */
        protected void onWriteResult(Boolean writeResult) {
            super.onPostExecute(writeResult);
            if ((!isCancelled()) && (listener != null))
                listener.onWritten(writeResult);
        }

        private boolean writeObjectToFile(Serializable object) {
            long tempCode = System.currentTimeMillis();
            FileDataProvider.getLogger().info("[tempCode:{}] writing object to file, maybe need wait.", Long.valueOf(tempCode));
            synchronized (FileDataProvider.class) {
                FileDataProvider.getLogger().info("[tempCode:{}] writing object to file.", Long.valueOf(tempCode));
                boolean result = false;
                ObjectOutputStream outputStream = null;
                if (object == null) {
                    // A null object clears the stored data.
                    FileDataProvider.deleteFile(file);
                } else {
                    // Creates the file first; if that fails, the method returns false without
                    // trying to write.
                    if (!file.exists()) {
                        FileDataProvider.getLogger().info("file does not exist, create file. [file:{}]", file);
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            FileDataProvider.getLogger().error("create file failed. return. [exception:{}]", e);
                            return result;
                        }
                    }
                    try {
                        // FileOutputStream truncates any existing content, so the file holds only
                        // the newest object.
                        outputStream = new ObjectOutputStream(new FileOutputStream(file));
                        outputStream.writeObject(object);
                        outputStream.flush();
                        // Set only after writeObject and flush both succeed; any IOException
                        // leaves it false.
                        result = true;
                        FileDataProvider.getLogger().info("write file correctly.");
                    } catch (IOException e) {
                        FileDataProvider.getLogger().error("write file failed. [exception:{}]", e);
                    } finally {
                        if (outputStream != null)
                            try {
                                FileDataProvider.getLogger().info("close stream.");
                                outputStream.close();
                            } catch (IOException e) {
                                FileDataProvider.getLogger().error("close stream failed. [exception:{}]", e);
                            }
                    }
                }
                return result;
            }
        }
    }
}
