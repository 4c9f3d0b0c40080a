/*
 * Records microphone audio to an AMR-NB file under the external storage directory. A caller sets
 * the path with setOutputPath, which places it in the recording folder, then calls start. start
 * checks that the card is mounted, creates the parent folders, and configures and starts the
 * single MediaRecorder this object owns. stop ends and releases that recorder, and getMaxAmplitude
 * reads the same recorder while it is recording.
 */
package com.sytavik.quickthefate.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
	
	private String outputPath;
	final MediaRecorder recorder = new MediaRecorder();
	private static int sampleRate = 8000;
	private static int channels = 2;
	private static int bitDepth = 2;
	
	public void setOutputPath(String outputPath) {
		this.outputPath = buildFilePath(outputPath);
	}
	
	/**
	 * Joins the given name onto <external storage>/quickthefate_temp/recording and adds a leading
	 * slash when it is missing, so "a.amr" and "/a.amr" both become .../recording/a.amr.
	 */
	private String buildFilePath(String outputPath) {
		String path = outputPath;

        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        if (!path.contains(".")) {
            path += "";
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/quickthefate_temp/recording" + path;
	}
	
    public String getOutputPath() {
		return outputPath;
	}

	/**
	 * setOutputPath must be called first, because outputPath is read both for the directory check
	 * and as the recorder's output file.
	 */
	public void start() throws IOException {
        String state = android.os.Environment.getExternalStorageState();
        if(!state.equals(android.os.Environment.MEDIA_MOUNTED))  {
            throw new IOException("SD Card is not mounted,It is  " + state + ".");
        }

        // make sure the directory we plan to store the recording in exists
        File directory = new File(outputPath).getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Path to file could not be created");
        }

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder requires this order: the source before the output format, the format
        // before the encoder, and all settings before prepare and start.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        recorder.setAudioSamplingRate(sampleRate);
        recorder.setOutputFile(outputPath);
        recorder.prepare();
        recorder.start();

    }

    public void stop() throws IOException {
        recorder.stop();
        // A released MediaRecorder cannot be used again, so this object records once and a new
        // recording needs a new AudioRecorder.
        recorder.release();
    }
    
    public double getMaxAmplitude() {
    	if (recorder!=null)
    		return (recorder.getMaxAmplitude());
    	else
            return 0;

    }
}
