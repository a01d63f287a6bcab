/*
 * Drains one output stream of an ffmpeg process on its own thread and hands each line to the
 * listener's onProgress as it arrives. FFmpegRunner starts one thread per stream so that neither
 * pipe fills and stalls the process. With a null listener the lines are discarded. An IOException
 * ends the thread after its stack trace is printed.
 */
package com.tool.audio.mix.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamLogger extends Thread
{
    InputStream stream;
    String label;
    MixListener listener;

    final FFmpegRunner owner;

    StreamLogger(FFmpegRunner owner, InputStream is, String label, MixListener listener)
    {
        super();
        this.owner = owner;
        this.stream = is;
        this.label = label;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(this.stream);
            BufferedReader reader = new BufferedReader(isr);
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                if (listener != null)
                    listener.onProgress(line);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }
}
