/*
 * Robolectric tests of NeuEditor exporting the range 1000..2000 ms from a playing NeuPlayer over a
 * shadowed stream. play() registers under one URL a 3000 ms duration and a coloured 16x12 frame
 * every 40 ms, then prepares and starts the player. Each export test sets range, format and output
 * on an editor over that player, calls startAsync and drives the main looper through playUntil
 * until the completion listener sets its flag. The GIF test decodes the result and matches each
 * frame's centre colour to a source frame, the MP4 test checks the byte count Robolectric's muxer
 * writes, and the last test sends unwritable paths to the error listener.
 */
package com.garlavo.media.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class NeuEditorTest {
    /**
     * Only a key: the shadows match the registered duration, frames and audio track by this exact
     * string.
     */
    private static final String URL = "http://localhost/vod/match.mp4";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Held so tearDown can release the player play() made; it stays null in a test that fails
     * before then.
     */
    private NeuPlayer player;

    @After
    public void tearDown() {
        if (player != null) {
            player.release();
        }
    }

    /** Colour of source frame k (at k*40 ms); each is exact in the GIF's colour cube. */
    private static int colorOf(int k) {
        // Red steps through six levels with k, blue with k/6 and green every 36 frames; k = 25
        // gives rgb(51, 0, 204).
        return Color.rgb((k % 6) * 51, ((k / 36) % 2) * 255, ((k / 6) % 6) * 51);
    }

    /** A 3 s stream of 16x12 frames every 40 ms, prepared and playing. */
    private NeuPlayer play() throws Exception {
        DataSource source = DataSource.toDataSource(URL);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
        // k runs 0..75, so 76 frames with the last at the 3000 ms end; addFrame takes
        // microseconds, so k*40000 is k*40 ms.
        for (int k = 0; k * 40 <= 3000; k++) {
            Bitmap frame = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colorOf(k));
            ShadowMediaMetadataRetriever.addFrame(source, k * 40000L, frame);
        }
        player = new NeuPlayer(DataType.PlayerType.Native);
        player.setDataSource(URL, null);
        player.prepareAsync();
        // Runs the queued main-looper work, with no preparation delay registered, so the
        // asynchronous prepare has finished before start().
        shadowOf(Looper.getMainLooper()).idle();
        player.start();
        return player;
    }

    /** Plays on in 40 ms steps until the editor reports completion. */
    private static void playUntil(boolean[] done) throws InterruptedException {
        // At most 400 steps (16 s of looper time), so a stalled export ends the loop and fails the
        // assertion after it rather than hanging.
        for (int step = 0; step < 400 && !done[0]; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(10);
        }
    }

    @Test
    public void exportsRangeOfPlayedStreamAsAnimatedGif() throws Exception {
        NeuEditor editor = new NeuEditor(play());
        File out = new File(folder.getRoot(), "clip.gif");
        final boolean[] done = new boolean[1];
        editor.setEditRange(1000, 2000);
        DataType.GIFConfig config = new DataType.GIFConfig();
        config.width = 8;
        config.height = 6;
        config.frameRate = 10;
        editor.setGIFConfig(config);
        editor.setOutputFile(DataType.FileFormat.GIF, out.getPath());
        editor.setOnCompletionListener(new NeuEditor.OnCompletionListener() {
            @Override
            public void onCompletion(NeuEditor e) {
                done[0] = true;
            }
        });

        assertTrue(editor.startAsync());
        playUntil(done);
        assertTrue("export completed", done[0]);

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        List<Integer> colors = new ArrayList<>();
        try (ImageInputStream in = ImageIO.createImageInputStream(out)) {
            reader.setInput(in);
            int count = reader.getNumImages(true);
            for (int i = 0; i < count; i++) {
                BufferedImage image = reader.read(i);
                assertEquals(8, image.getWidth());
                assertEquals(6, image.getHeight());
                // Centre pixel; OR-ing in full alpha makes it comparable with Color.rgb values,
                // which are always opaque.
                colors.add(image.getRGB(4, 3) | 0xff000000);
            }
        }
        // 10 frames a second of the range 1000..2000 ms, taken from the 25 fps source on its
        // 40 ms grid: the first frame at or after each 100 ms step.
        List<Integer> expected = new ArrayList<>();
        // Worked: 1100 ms falls at frame 27.5, so frame 28 (1120 ms) is taken; both ends count,
        // giving 11 frames from 25 to 50.
        for (int k : new int[] {25, 28, 30, 33, 35, 38, 40, 43, 45, 48, 50}) {
            expected.add(colorOf(k));
        }
        assertEquals(expected, colors);
    }

    /**
     * Adds raw audio under the same URL: 48000 bytes is 3 s of 8000 two-byte samples.
     */
    @Test
    public void exportsRangeAsMp4AsFarAsRobolectricCodecsGo() throws Exception {
        // 3 s of 8 kHz mono 16-bit audio; Robolectric's codecs copy 512-byte buffers (32 ms).
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(URL),
                MediaFormat.createAudioFormat("audio/raw", 8000, 1), new byte[48000]);
        NeuEditor editor = new NeuEditor(play());
        File out = new File(folder.getRoot(), "clip.mp4");
        final boolean[] done = new boolean[1];
        // Frames 25..50 lie in this range; a 16x12 frame as 4:2:0 planar YUV is 192 luma bytes
        // plus two 48-byte chroma planes, 288 bytes.
        editor.setEditRange(1000, 2000);
        DataType.AACConfig audio = new DataType.AACConfig();
        audio.sampleRate = 8000;
        audio.channelCount = 1;
        editor.setAudioConfig(audio);
        editor.setOutputFile(DataType.FileFormat.MP4, out.getPath());
        editor.setOnCompletionListener(new NeuEditor.OnCompletionListener() {
            @Override
            public void onCompletion(NeuEditor e) {
                done[0] = true;
            }
        });

        assertTrue(editor.startAsync());
        playUntil(done);
        assertTrue("export completed", done[0]);
        // Robolectric's muxer writes the raw samples: the range's 26 frames (1000..2000 ms every
        // 40 ms) as 16x12 planar YUV (288 bytes each) and its 31 audio buffers (1024..1984 ms).
        assertEquals(26 * 288 + 31 * 512, out.length());
    }

    @Test
    public void outputThatCannotBeWrittenGoesToErrorListener() throws Exception {
        NeuEditor editor = new NeuEditor(play());
        final List<String> errors = new ArrayList<>();
        editor.setOnErrorListener(new NeuEditor.OnErrorListener() {
            @Override
            public void onError(NeuEditor e, int category, int what, String message) {
                errors.add(category + "/" + what + " " + message);
            }
        });
        // The folder missing is never created, so neither path can be written; no range or config
        // is set.
        String gif = new File(folder.getRoot(), "missing/clip.gif").getPath();
        editor.setOutputFile(DataType.FileFormat.GIF, gif);
        assertFalse(editor.startAsync());
        String mp4 = new File(folder.getRoot(), "missing/clip.mp4").getPath();
        editor.setOutputFile(DataType.FileFormat.MP4, mp4);
        assertFalse(editor.startAsync());

        List<String> expected = new ArrayList<>();
        // Both failures arrive in call order, each as editor category, output code and a message
        // naming the path.
        expected.add(NeuEditor.ERROR_CATEGORY_EDITOR + "/" + NeuEditor.ERROR_OUTPUT + " cannot write " + gif);
        expected.add(NeuEditor.ERROR_CATEGORY_EDITOR + "/" + NeuEditor.ERROR_OUTPUT + " cannot write " + mp4);
        assertEquals(expected, errors);
    }
}
