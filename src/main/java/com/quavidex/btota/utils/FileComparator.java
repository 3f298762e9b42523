/*
 * Gives File objects a sort order. Only the sign of the ±1000 results matters to callers of a
 * Comparator.
 */
package com.quavidex.btota.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
    // Directories sort before files; otherwise by case-insensitive name.
    @Override
    public int compare(File file1, File file2) {
        // Two directories, or two files, fall through to name order. For example, "a.txt" sorts
        // before "B.txt".
        if (file1.isDirectory() && !file2.isDirectory())
            return -1000;
        else if (!file1.isDirectory() && file2.isDirectory())
            return 1000;
        else
            return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
    }
}
