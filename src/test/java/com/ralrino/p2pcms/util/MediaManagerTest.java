/*
 * Checks that MediaManager.queryForAllVideo returns an empty list when the recording folder is
 * missing. It also checks that, with one text file and one .mp4 file present, only the .mp4 file
 * is counted.
 */
package com.ralrino.p2pcms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {

    private static final File DIR = new File(MediaManager.RECORD_VIDEO_PATH);

    @Test
    public void queryForAllVideoSkipsMissingFolderAndOtherFiles() throws Exception {
        // A missing folder gives an empty list.
        File[] files = DIR.listFiles();
        // The files are deleted first because File.delete fails on a folder that is not empty.
        if (files != null) for (File f : files) f.delete();
        DIR.delete();
        assertTrue(MediaManager.queryForAllVideo().isEmpty());
        // Only .mp4 names count.
        DIR.mkdirs();
        new File(DIR, "notes.txt").createNewFile();
        // The name follows the DID_time_CH_n pattern with a two-digit channel.
        new File(DIR, "X9_2025_12_31_23_59_58_CH_16.mp4").createNewFile();
        assertEquals(1, MediaManager.queryForAllVideo().size());
    }
}
