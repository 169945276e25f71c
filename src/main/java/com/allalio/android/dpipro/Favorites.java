/*
 * Keeps one shared list of positive integers and stores it as one number per line in favorites.txt
 * in the app's files directory. The static methods all act on a single instance created on first
 * use. loadValues replaces the list from the file, while adding and clearing change the list and
 * rewrite the file at once. Import reads another file into the shared list, and export copies the
 * stored file to a path through a root shell.
 */
package com.allalio.android.dpipro;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.RootToolsException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

public class Favorites {
    
    public static final String FAVORITES_FILENAME = "favorites.txt";
    
    private static Favorites instance;    
    /**
     * getValues hands out this vector itself, so a caller's edits change the shared list but reach
     * the file only on the next save.
     */
    private Vector<Integer> values;
    
    private Favorites() {
        this.values = new Vector<Integer>();
    }
    
    public static Favorites getInstance() {
        if (instance == null) {
            instance = new Favorites();
        }
        return instance;
    }
    
    public static Vector<Integer> getValues() {
        return getInstance().values;
    }
    
    public static void setValues(Vector<Integer> values) {
        // Only swaps the reference; nothing is written to the file.
        getInstance().values = values;
    }
    
    private void add(Context context, int i) {
        // Zero, negative and already present values are ignored. Sorting after each add keeps the
        // list ascending, e.g. adding 240 to [160, 320] gives [160, 240, 320], which save then
        // writes out.
        if( i > 0) {
            if( !values.contains(i) ) {
                values.add(i);
                Collections.sort(values);
                save(context);
            }
        }
    }


    public static void clearValues(Context context) {
        getInstance().values = new Vector<Integer>();
        // Saving the new empty list truncates the file to nothing.
        saveValues(context);
    }

    public static void exportToFile(Context context, String filename) {
        try {
            // Both paths go through shellQuote, so spaces or quotes in them stay inside a single
            // cp argument.
            String command = String.format("cp -f %s %s\n",
                    shellQuote(get().getFile(context).getAbsoluteFile().toString()), shellQuote(filename));
            RootTools.sendShell(command);
            // The toast appears after sendShell returns; each of the three exception types shows
            // the same error toast instead.
            Toast.makeText(context, "已导出常用：\n" + filename, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "导出常用时发生错误", Toast.LENGTH_LONG).show();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Toast.makeText(context, "导出常用时发生错误", Toast.LENGTH_LONG).show();
        } catch (RootToolsException e) {
            e.printStackTrace();
            Toast.makeText(context, "导出常用时发生错误", Toast.LENGTH_LONG).show();
        }
    }

    public static Favorites get() {
        return getInstance();
    }

    private static String shellQuote(String s) {
        // Ends the quote, adds an escaped quote and reopens it, e.g. a'b becomes 'a'\''b'.
        return "'" + s.replace("'", "'\\''") + "'";
    }
    
    private File getFile(Context context) {
        File favoritesFile = new File(new ContextWrapper(context).getFilesDir().getAbsolutePath(), FAVORITES_FILENAME);
        try {
            // Creates an empty file if none exists, so load can always open it; a failure here is
            // only printed and the File is still returned.
            favoritesFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return favoritesFile;
    }

    private void load(Context context) {
        // The list is replaced before reading, so a read error leaves it empty or partly filled.
        this.values = new Vector<Integer>();
        try {

            BufferedReader fin = new BufferedReader(new FileReader(getFile(context)));

            String str = null;
            int aInt = 0;
            // Reading stops at the end of the file or at the first empty line; lines after a blank
            // one are ignored.
            while ( ((str = fin.readLine()) != null) && (!str.equals("")) ) {

                try {
                    aInt = Integer.parseInt(str);
                    // Lines with zero, negative or duplicate values are skipped, and unparseable
                    // lines are printed and skipped; file order is kept with no sort.
                    if (aInt > 0 ) {
                        if(!this.values.contains(aInt)) {
                            this.values.add(aInt);
                        }
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void save(Context context) {
        try {
            // false overwrites the file, e.g. [160, 240] becomes "160\n240\n".
            FileWriter fw = new FileWriter(getFile(context), false);
            for(int val : values) {
                fw.write(val+"\n");
            }
            fw.flush();
            fw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static void addIfNotContains(Context context, int selectedDPI) {
        getInstance().add(context, selectedDPI);
    }


    /**
     * Adds values from a "faves dump", clearing out existing values first unless addToExisting is set
     * @param context context
     * @param filename file to import
     * @param addToExisting keep existing values
     */
    public static void importFromFile(Context context, String filename, boolean addToExisting) {
        try {

            BufferedReader fin = new BufferedReader(new FileReader(new File(filename)));
            // Cleared only once the file is open, so a file that can't be read keeps the
            // favorites. clearValues also writes an empty file at once.
            if (!addToExisting) {
                clearValues(context);
            }

            String str = null;
            int aInt = 0;
            // Same line rules as load, but values are appended to the shared list in file order,
            // and the favorites file is not rewritten here.
            while ( ((str = fin.readLine()) != null) && (!str.equals("")) ) {

                try {
                    aInt = Integer.parseInt(str);
                    if (aInt > 0 ) {
                        if (!getValues().contains(aInt)) {
                            getValues().add(aInt);
                        }
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadValues(Context context) {
        getInstance().load(context);
    }
    
    public static void saveValues(Context context) {
        getInstance().save(context);
    }
    
}
