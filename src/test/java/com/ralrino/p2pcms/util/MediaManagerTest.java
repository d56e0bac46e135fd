package com.ralrino.p2pcms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrino.p2pcms.model.VideoFileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {

    private static final File DIR = new File(MediaManager.RECORD_VIDEO_PATH);
    private static final String OLD = "AAAA-000001-BCDEF_2026_01_02_03_04_05_CH_2.mp4";

    private static void file(String name, int size, long modified) throws Exception {
        File f = new File(DIR, name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(size);
        }
        f.setLastModified(modified);
    }

    @Test
    public void queryForAllVideoReadsNamesOnly() throws Exception {
        // A missing folder gives an empty list.
        File[] files = DIR.listFiles();
        if (files != null) for (File f : files) f.delete();
        DIR.delete();
        assertTrue(MediaManager.queryForAllVideo().isEmpty());
        DIR.mkdirs();
        // Only .mp4 names count; sizes round down to whole KB.
        file(OLD, 5000, 1_000_000_000_000L);
        file("notes.txt", 10, 1_200_000_000_000L);
        file("X9_2025_12_31_23_59_58_CH_16.mp4", 1023, 900_000_000_000L);
        List<VideoFileModel> videos = MediaManager.queryForAllVideo();
        assertEquals(2, videos.size());
        VideoFileModel first = videos.get(0), second = videos.get(1);
        assertEquals("AAAA-000001-BCDEF", first.getDid());
        assertEquals("2", first.getChannel());
        assertEquals("Size:4K", first.getSize());
        assertEquals("2026-01-02 03:04:05", first.getFileTime());
        assertEquals("X9", second.getDid());
        assertEquals("16", second.getChannel());
        assertEquals("Size:0K", second.getSize());
        assertEquals("2025-12-31 23:59:58", second.getFileTime());
        assertFalse(first.isSelected());
    }
}
