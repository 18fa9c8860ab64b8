/*
 * Parses /proc/mounts into a raw list of MountEntry objects, one for each line that has exactly
 * six whitespace-separated columns.
 */
package com.qihoo.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MountReader {

    public static List readMounts()
    {
        // The list is returned as it stands even after an error, so callers get an empty or
        // partial list rather than an exception.
        List mountList = new ArrayList();
        BufferedReader bufferedReader = null;
        try
        {
            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                // Whole-line comments are skipped, and any trailing part after '#' is cut before
                // the columns are counted.
                if (!line.startsWith("#"))
                {
                    int index = line.indexOf('#');
                    if (index >= 0)
                    {
                        line = line.substring(0, index);
                    }
                    StringTokenizer tok = new StringTokenizer(line);
                    // A line with five or seven tokens is dropped without notice.
                    if (tok.countTokens() == 6)
                    {
                        MountEntry entry = new MountEntry();
                        entry.fsName = tok.nextToken();
                        entry.dir = tok.nextToken();
                        entry.type = tok.nextToken();
                        entry.opts = tok.nextToken();
                        // A non-numeric freq or pass value leaves that field 0, but the entry is
                        // still kept.
                        try
                        {
                            entry.freq = Integer.parseInt(tok.nextToken());
                        }
                        catch (Exception e)
                        {
                        }
                        try
                        {
                            entry.passNo = Integer.parseInt(tok.nextToken());
                        }
                        catch (Exception e)
                        {
                        }
                        mountList.add(entry);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            // Closing runs whether or not reading failed, and a close error is ignored.
            try
            {
                if (bufferedReader != null)
                {
                    bufferedReader.close();
                }
            }
            catch (Exception e)
            {
            }
        }
        return mountList;
    }
}
