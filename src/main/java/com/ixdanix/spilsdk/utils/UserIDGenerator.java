package com.ixdanix.spilsdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;
import java.util.UUID;

/**
 * Keeps one random UUID in a text file at the root of external storage. It outlives the app's own
 * data and is readable by anything using the same path.
 */
public class UserIDGenerator {

    public static String getUUID() {

        String uuid = null;

        // Returns null when storage isn't mounted.
        if (checkExternalMedia()) {

            // look for file and read
            if (checkForFileOnSD()) {

                uuid = readFromSDFile();

            } else {

                // no file found, generate a new one and store it
                writeToSDFile();
                // Read back after writing, so the returned value is what's on disk. It is null if
                // the write failed.
                uuid = readFromSDFile();
            }
        }

        return uuid;
    }

    /**
     * Checks if the external media is Writable and Readable
     */
    private static boolean checkExternalMedia() {

        boolean mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts. Read-only media is treated as unavailable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            mExternalStorageAvailable = true;

        } else {

            mExternalStorageAvailable = false;
        }

        return mExternalStorageAvailable;
    }

    /**
     * Checks if the file already exists on the device.
     */
    private static boolean checkForFileOnSD(){

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/IxdaNix", "IxdaNixID.txt");
        return (file.exists());
    }

    /**
     * Writes the new unique id to the file on the SD card
     */
    private static void writeToSDFile() {

        // Find the root of the external storage.
        File root = android.os.Environment.getExternalStorageDirectory();

        File dir = new File(root.getAbsolutePath() + "/IxdaNix");
        // The mkdirs result is ignored. A missing directory shows up as the FileNotFoundException
        // below.
        dir.mkdirs();

        File file = new File(dir, "IxdaNixID.txt");

        try {

            FileOutputStream f = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(f);

            String uuid = UUID.randomUUID().toString();

            // println adds a line terminator after the UUID.
            pw.println(uuid);
            pw.flush();

            pw.close();
            f.close();

        } catch (FileNotFoundException e) {

            e.printStackTrace();

            System.out.println("******* File not found. Did you add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the SpilID from the file
     */
    private static String readFromSDFile() {

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/IxdaNix", "IxdaNixID.txt");

        String uuid = null;

        try {

            Scanner scanner = new Scanner( file );
            // "\\Z" reads to the end of input minus a final line terminator, so the newline from
            // println is dropped. An empty file makes next() throw NoSuchElementException, which
            // is not caught.
            uuid = scanner.useDelimiter("\\Z").next();
            scanner.close();

        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }

        return uuid;
    }
}
