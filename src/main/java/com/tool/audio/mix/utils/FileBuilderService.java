/*
 * onStartCommand reads the clip list, the longest duration and the MP3 flag from the intent and
 * picks the WAV path and the final path. It then registers a receiver for "cancel" broadcasts and
 * hands the WAV path to MixRunnable on a new thread. That thread and these methods share state
 * through the fields: cancelled stops addClip between blocks, and outputPath goes out with every
 * status. prepareOutput, addClip and findDataChunk work on the files' bytes directly, with
 * little-endian helpers for the header, and resizeOutput passes the WAV to FFmpegRunner. Status
 * leaves as local "progress" broadcasts.
 */
package com.tool.audio.mix.utils;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Builds the mix off the main thread: a silent WAV the length of the longest clip, then every
 * clip added into it, then an optional MP3 encode. All WAVs here are 44.1 kHz stereo 16-bit PCM,
 * which task.MixTask converts the clips to.
 */
public class FileBuilderService extends Service {

    private static final int SAMPLE_RATE = 44100;
    private static final int FRAME_SIZE = 4;                // 2 channels x 16 bits
    /**
     * Exactly the header prepareOutput writes, which is why addClip can place output samples at
     * this fixed offset.
     */
    private static final int HEADER_SIZE = 44;
    // A multiple of FRAME_SIZE, so a block never splits a sample
    private static final int BLOCK_SIZE = 64 * 1024;

    // Volatile because MixRunnable's thread reads them while the main thread may change them
    volatile boolean running;
    volatile boolean cancelled;
    /**
     * Also sent with every status update, so MainActivity gets the final file's path.
     */
    String outputPath;
    String tempPath;
    long totalDuration;                                     // ms, the longest clip
    int progressBase;                                       // the clip count
    boolean needsResize;                                    // true when the WAV becomes an MP3

    private CancelReceiver cancelReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String fileName = intent.getStringExtra("FILENAME");
        Bundle bundle = intent.getBundleExtra("DATA");
        // The element type is whatever the sender serialized; only MixRunnable reads the list.
        ArrayList tracks = (ArrayList) bundle.getSerializable("DATA");
        // Read as an int extra, in ms; a missing extra gives 0 and a header-only WAV.
        totalDuration = intent.getIntExtra("DURATION", 0);
        progressBase = intent.getIntExtra("PROGRESS", 0);
        needsResize = intent.getBooleanExtra("CONVERT", false);

        if (needsResize) {
            // Mix into a WAV beside the converted clips; resizeOutput encodes it into MIXED_DIR
            tempPath = StoragePaths.BASE_DIR + "/temp_" + fileName;
            // For file name beat.wav the mix goes to BASE_DIR/temp_beat.wav and the MP3 to
            // MIXED_DIR/beat.mp3. replace changes every ".wav" in the name.
            outputPath = StoragePaths.MIXED_DIR + "/" + fileName.replace(".wav", ".mp3");
        } else {
            outputPath = StoragePaths.MIXED_DIR + "/" + fileName;
            // MixRunnable deletes tempPath after a cancel: here that removes the partial mix, which
            // a later addClip may have made again after CancelReceiver deleted it
            tempPath = outputPath;
        }

        cancelReceiver = new CancelReceiver(this);
        // Registered before the thread starts, so even an early cancel is received.
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, new IntentFilter("cancel"));

        running = true;
        // In both branches this path equals tempPath.
        new Thread(new MixRunnable(this, needsResize ? tempPath : outputPath, tracks)).start();

        // A restart would come with a null intent and nothing to mix
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (cancelReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
            cancelReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Sends exactly the extras ProgressReceiver reads.
     */
    void updateStatus(int progress, String text) {
        // The action matches the "progress" filter MainActivity registers.
        Intent intent = new Intent("progress");
        intent.putExtra("message", "update_progress");
        intent.putExtra("text", text);
        intent.putExtra("path", outputPath);
        intent.putExtra("progress", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Writes a silent WAV of duration ms, so clips can later be summed into it in place.
     */
    static boolean prepareOutput(long duration, String path) {
        // Milliseconds are multiplied before dividing, so only whole frames are lost. 60000 ms
        // gives 2,646,000 frames, times 4 is 10,584,000 bytes.
        long dataSize = duration * SAMPLE_RATE / 1000 * FRAME_SIZE;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path), BLOCK_SIZE)) {
            out.write(wavHeader(dataSize));
            byte[] zeros = new byte[BLOCK_SIZE];
            // Those 10,584,000 bytes take 161 full blocks and a last write of 32,704 bytes. A
            // duration of 0 writes the header alone.
            for (long left = dataSize; left > 0; left -= zeros.length) {
                out.write(zeros, 0, (int) Math.min(left, zeros.length));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Returns false when the file cannot be created or written, a failed final flush
            // included.
            return false;
        }
    }

    /**
     * Sums the clip's samples from start to stop (ms) into the output at time (ms), scaled by
     * volume percent and clipped to 16 bits. A stop of 0 or past the clip's end means its end.
     */
    void addClip(String outputPath, long time, String fileLocation, long start, long stop, int volume) throws IOException {
        try (RandomAccessFile clip = new RandomAccessFile(fileLocation, "r");
             RandomAccessFile out = new RandomAccessFile(outputPath, "rw")) {
            long[] data = findDataChunk(clip);
            long clipFrames = data[1] / FRAME_SIZE;
            // A start of 1500 ms is frame 66,150. A start past the clip's end clamps to its last
            // frame and adds nothing, and so does a stop before the start, because the length is
            // then negative.
            long first = Math.min(start * SAMPLE_RATE / 1000, clipFrames);
            long last = (stop <= 0) ? clipFrames : Math.min(stop * SAMPLE_RATE / 1000, clipFrames);

            // A time of 2000 ms lands at 88,200 frames * 4 + 44 = 352,844 bytes.
            long outPos = HEADER_SIZE + time * SAMPLE_RATE / 1000 * FRAME_SIZE;
            // The output was sized for the longest clip; samples past its end are dropped so the
            // header's sizes stay right.
            long length = Math.min((last - first) * FRAME_SIZE, out.length() - outPos);

            clip.seek(data[0] + first * FRAME_SIZE);
            byte[] in = new byte[BLOCK_SIZE];
            byte[] mix = new byte[BLOCK_SIZE];
            // cancelled is checked once per block, so a cancel stops within 64 KiB and leaves the
            // blocks already summed in place.
            while (length > 0 && !cancelled) {
                int n = (int) Math.min(length, BLOCK_SIZE);
                clip.readFully(in, 0, n);
                out.seek(outPos);
                out.readFully(mix, 0, n);
                for (int i = 0; i < n; i += 2) {
                    // Samples are signed little-endian 16-bit values. At volume 50 a sample of
                    // 20000 adds 10000, and integer division truncates toward zero.
                    int sample = (short) ((in[i] & 0xff) | (in[i + 1] << 8)) * volume / 100;
                    int sum = (short) ((mix[i] & 0xff) | (mix[i + 1] << 8)) + sample;
                    // For example, 30000 plus 10000 gives 40000, which is clipped to 32767.
                    sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
                    mix[i] = (byte) sum;
                    mix[i + 1] = (byte) (sum >> 8);
                }
                // readFully moved the file pointer, so the block is written back to where it was
                // read.
                out.seek(outPos);
                out.write(mix, 0, n);
                outPos += n;
                length -= n;
            }
        }
    }

    /**
     * Encodes the mixed WAV into the MP3; MixCallback then deletes the WAV and reports completion.
     */
    static void resizeOutput(FileBuilderService service, String outputPath, String tempPath) {
        try {
            FFmpegRunner.getInstance(service).transcodeMp3(new AudioSource(tempPath), outputPath, 128,
                    new MixCallback(service, tempPath));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "data" chunk's offset and size. ffmpeg puts a LIST chunk before it, so the
     * chunks are walked rather than assuming a 44-byte header.
     */
    private static long[] findDataChunk(RandomAccessFile wav) throws IOException {
        byte[] header = new byte[8];
        long pos = 12;                                      // past "RIFF", size, "WAVE"
        while (pos + 8 <= wav.length()) {
            wav.seek(pos);
            wav.readFully(header);
            // The size is unsigned 32-bit, so it is masked into a long.
            long size = readInt(header, 4) & 0xffffffffL;
            pos += 8;
            if (header[0] == 'd' && header[1] == 'a' && header[2] == 't' && header[3] == 'a') {
                // A size larger than the bytes left in the file is cut to what the file holds.
                return new long[]{pos, Math.min(size, wav.length() - pos)};
            }
            // Chunks are padded to an even size
            pos += size + (size & 1);
        }
        throw new IOException("No data chunk in WAV file");
    }

    private static byte[] wavHeader(long dataSize) {
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: 4 for WAVE, 24 for the fmt chunk
        // and 8 for the data chunk header make 36, plus the data.
        putInt(h, 4, (int) (36 + dataSize));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);                                  // fmt chunk size
        putShort(h, 20, 1);                                 // PCM
        putShort(h, 22, 2);                                 // channels
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, SAMPLE_RATE * FRAME_SIZE);            // byte rate
        putShort(h, 32, FRAME_SIZE);                        // block align
        putShort(h, 34, 16);                                // bits per sample
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataSize);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < 4; i++) {
            // Only the first four characters are written.
            b[off + i] = (byte) s.charAt(i);
        }
    }

    // WAV numbers are little-endian
    private static void putInt(byte[] b, int off, int v) {
        putShort(b, off, v);
        // The high 16 bits go into the next two bytes.
        putShort(b, off + 2, v >> 16);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }
}
