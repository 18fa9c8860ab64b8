/*
 * Plain mutable record for one line of /proc/mounts. MountReader fills it field by field, and
 * toString prints it in a labelled bracket form.
 */
package com.qihoo.utils;

/**
 * Entry in the /proc/mounts file
 */
public final class MountEntry
{

       public String fsName;
       public String dir;
       public String type;
       public String opts;
       /**
        * Dump frequency and fsck pass number. Each stays 0 when its column is not a number.
        */
       public int freq;
       public int passNo;

       @Override
       public String toString() {
              StringBuilder buf = new StringBuilder();
              buf.append(MountEntry.class.getSimpleName()).append("[");
              buf.append("mnt_fsname:").append(fsName)
                              .append(",mnt_dir:").append(dir)
                              .append(",mnt_type:").append(type)
                              .append(",mnt_opts:").append(opts)
                              .append(",mnt_freq:").append(freq)
                              .append(",mnt_passno:").append(passNo);
              buf.append("]");
              return buf.toString();
       }
}
