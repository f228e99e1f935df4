/*
 * Records the microphone into a WAV file. startRecording sets the flag and starts a worker thread
 * that writes a 44-byte zero placeholder, then appends PCM data until the flag drops.
 * stopRecording clears the flag and waits for the thread, which then writes the real header. Only
 * after that does it stop and release the AudioRecord. That order keeps the recorder alive until
 * the worker's last read returns.
 */
package by.soldalio.ideal.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into a WAV file (16-bit mono PCM). Samples are written on a worker
 * thread; the header gets its sizes when the recording stops.
 */
public class AltAudioRecorder {

    /**
     * 16-bit mono at this rate gives 44100 × 2 = 88200 bytes per second, the byte rate written
     * into the header.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * The RIFF descriptor (12 bytes), the fmt chunk (8 + 16) and the data chunk header (8) add up
     * to 44.
     */
    private static final int HEADER_SIZE = 44;

    private final String outputPath;
    private AudioRecord audioRecord;
    private Thread writer;
    /**
     * Volatile, so the worker thread sees the false set by stopRecording on another thread and
     * leaves its loop.
     */
    private volatile boolean recording = false;

    public AltAudioRecorder(String outputPath) {
        this.outputPath = outputPath;
    }

    public void startRecording() {
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // Set before the thread starts, so the loop does not exit at once.
        recording = true;
        audioRecord.startRecording();
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                writeWav(bufferSize);
            }
        });
        writer.start();
    }

    /**
     * Returns once the file is complete, so it can be played right away.
     */
    public void stopRecording() {
        // Calling stop without a prior start, or calling it twice, does nothing.
        if (audioRecord == null) return;
        recording = false;
        try {
            // Waits for the worker to finish the header, so the file is complete when this
            // returns.
            writer.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Stopped only after the join, so the worker never reads from a stopped or released
        // recorder.
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }

    /**
     * Discards the take.
     */
    public void clear() {
        new File(outputPath).delete();
    }

    private void writeWav(int bufferSize) {
        try {
            RandomAccessFile file = new RandomAccessFile(outputPath, "rw");
            // Truncates any earlier take, so a shorter recording leaves no old bytes after its
            // data.
            file.setLength(0);
            // Zeros stand in for the header until the data length is known.
            file.write(new byte[HEADER_SIZE]);
            byte[] buffer = new byte[bufferSize];
            int dataLength = 0;
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A read can return 0 or a negative error code, and only positive counts are
                // written and counted.
                if (read > 0) {
                    file.write(buffer, 0, read);
                    // An int byte count: at 88200 bytes per second it would pass Integer.MAX_VALUE
                    // after about 24300 seconds.
                    dataLength += read;
                }
            }
            ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            // Fields in order: RIFF size 36 + dataLength, fmt chunk size 16, format 1 (PCM), 1
            // channel, sample rate, byte rate 88200, block align 2, 16 bits per sample, data size.
            // Example: one second gives dataLength 88200 and a RIFF size of 88236.
            header.put("RIFF".getBytes()).putInt(HEADER_SIZE - 8 + dataLength).put("WAVE".getBytes())
                    .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(dataLength);
            // Moves back to the start to overwrite the zero placeholder.
            file.seek(0);
            file.write(header.array());
            file.close();
        } catch (IOException e) {
            // On an I/O error the failure is only printed, and the file may be left with the zero
            // header.
            e.printStackTrace();
        }
    }
}
