/*
 * Plays streamed audio packets through an Android AudioTrack on a background AsyncTask. setQueue
 * creates or clears a 30-entry AudioQueue and copies the stream format into both the queue and
 * this player, so resetQueue can restore that format later. Play or PlayPB then start one
 * AudioSynthesisTask that drains the queue. The task waits for a small buffer, decodes each packet
 * to 16-bit mono PCM and writes it to the track. Stop_PB pauses dequeuing, and Stop ends the loop
 * so the task releases the track; setQueue must run first because the task constructor reads the
 * queue's rate.
 */
package com.obvito.WebEye;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

public class AudioPlayer {
	/**
	 * The single background task; Play and PlayPB create it only while it is null.
	 */
	AudioSynthesisTask task = null;
	public AudioQueue myAudioQueue = null;

	int contentType;
	int contentEnc;
	int BitPerSample;
	int Channel;
	int SamplePerSec;
	int PacketSize;
	int audioChannel;

	/**
	 * The first call creates the queue with capacity 30; later calls reuse the same queue and drop
	 * its buffered packets, so a running task keeps a valid reference.
	 */
	public void setQueue(int contentType, int contentEnc, int BitPerSample, int Channel, int SamplePerSec, int PacketSize, int audioChannel){
	  if (myAudioQueue == null) {
		 	myAudioQueue = new AudioQueue(30);
	  } else {
			myAudioQueue.clearQueue();
	  }

		// BitPerSample holds the sample rate; it is passed to AudioTrack as such
		myAudioQueue.contentType    = contentType;
		myAudioQueue.contentEnc     = contentEnc;
		myAudioQueue.BitPerSample   = SamplePerSec;
		myAudioQueue.Channel        = Channel;
		myAudioQueue.SamplePerSec   = SamplePerSec;
		myAudioQueue.PacketSize     = PacketSize;
		myAudioQueue.audioChannel   = audioChannel;
		
		this.contentType            = contentType;
		this.contentEnc             = contentEnc;
		this.BitPerSample           = SamplePerSec;
		this.Channel                = Channel;
		this.SamplePerSec           = SamplePerSec;
		this.PacketSize             = PacketSize;
		this.audioChannel           = audioChannel;
	}

	/**
	 * Needs a prior setQueue, since myAudioQueue is null until then; it empties the queue and
	 * rewrites the format saved by the last setQueue.
	 */
	public void resetQueue(){
		myAudioQueue.clearQueue();
		myAudioQueue.contentType    = contentType;
		myAudioQueue.contentEnc     = contentEnc;
		myAudioQueue.BitPerSample   = SamplePerSec;
		myAudioQueue.Channel        = Channel;
		myAudioQueue.SamplePerSec   = SamplePerSec;
		myAudioQueue.PacketSize     = PacketSize;
		myAudioQueue.audioChannel   = audioChannel;
	}

	/**
	 * Sets playback_checker to 1 before starting, so dequeuing begins as soon as the buffer fills.
	 */
	public void Play(){
		if (task == null){
			task = new AudioSynthesisTask(myAudioQueue);
			task.playback_checker = 1;	
			task.keepGoing = true;
			
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void PlayPB(){
		if(task == null) {
			// A new task leaves playback_checker at its default 0, so nothing is dequeued until
			// another PlayPB call sets it to 1.
			task = new AudioSynthesisTask(myAudioQueue);
			task.keepGoing = true;
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.playback_checker = 1;
		}
	}

	public void Stop_PB(){

		// The loop keeps running but stops taking packets and returns to the buffering phase.
		if(task != null) {
			task.playback_checker = 0;
		}

	}

	public void Stop(){
		if(task != null) {
			// keepGoing ends the loop after the current pass, and cancel(true) interrupts the
			// worker thread.
			task.keepGoing = false;
			task.cancel(true);
		}
	}


	class AudioSynthesisTask extends AsyncTask<Void, Void, Void> {
		String TAG = "Audio Player";
		AudioCodec myAudioCodec = new AudioCodec();
		/**
		 * Volatile because it is written on the caller's thread and read in doInBackground.
		 */
		public volatile boolean keepGoing;
		AudioTrack audioTrack;
		AudioQueue myAudioQueue;
		public int playback_checker;

		/**
		 * Uses the queue's BitPerSample as the sample rate and sizes the buffer to the minimum for
		 * that rate in mono 16-bit PCM.
		 */
		public AudioSynthesisTask(AudioQueue aq){
			int intSize = AudioTrack.getMinBufferSize(aq.BitPerSample,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			myAudioQueue = aq;
			
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, aq.BitPerSample,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, intSize,
					AudioTrack.MODE_STREAM);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Phase 0 buffers packets and phase 1 plays them.
			int phase = 0;
			try {

				audioTrack.play();
			} catch (Exception e){
				Log.e(TAG, "AudioTrack play failed", e);
				// If play fails, the track is released and the loop never starts.
				audioTrack.release();
				return null;
			}



			try {
				while (keepGoing) {
					// wait until a few packets are buffered before starting playback
					if (phase == 0) {
						// More than 3 means at least 4 packets must be queued before playback
						// resumes.
						if(myAudioQueue.filledSize() > 3) {
							phase = 1;
						} else {
							continue;
						}
					}
					AudioData audio = null;
					if (playback_checker == 1) {
						audio = myAudioQueue.deQueue();
					} else {
						// A pause resets the phase, so resuming waits for the buffer to refill.
						phase = 0;
					}

					if(audio != null){
						short[] bitstream;
						byte[] stream = new byte[audio.DataSize];
						// A fresh decoder state per packet means no ADPCM state carries over
						// between packets.
						AudioCodec.AdpcmState state = myAudioCodec.new AdpcmState();

						// Encoding 6 turns each byte into one sample, so a packet of DataSize
						// bytes yields DataSize samples.
						if(myAudioQueue.contentEnc == 6) {
							bitstream = new short[audio.DataSize];
							for (int cntI = 0; cntI < audio.DataSize; cntI++)
							{
								bitstream[cntI] = decodeG711(audio.Frame[cntI]);
							}
							audioTrack.write(bitstream, 0, bitstream.length);
						} else {
							// For example, a 336-byte packet holds two 168-byte blocks, giving two
							// 164-byte payloads.
							int streamCount = 0, pos = 0;
							for (int cntI = 0; cntI < audio.DataSize; cntI++) {

								if (cntI % 168 == 0 || cntI % 168 == 1 || cntI % 168 == 2 || cntI % 168 == 3) {
									// skip the 4-byte header of each 168-byte block

								} else {
									stream[pos] = audio.Frame[cntI];
									pos++;
								}

								// The output array gets two samples per payload byte (328 for 164
								// bytes), and keep is the count actually written; bytes of an
								// incomplete final block are never decoded.
								if (pos == 164) {
									int keep;
									bitstream = new short[pos * 2];

									keep = myAudioCodec.decode_original(streamCount, state, stream, 0, pos, bitstream, 0);
									audioTrack.write(bitstream, 0, keep);
									pos = 0;
									// The first block of each packet is decoded with streamCount
									// 0, and every later block with 1.
									streamCount = 1;
								}
							}
						}
					}
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, "file error?");
			}catch (Exception e) {
				Log.e(TAG, "file error?");
			}
			// Reached after a normal exit or a caught exception.
			audioTrack.stop();
			audioTrack.release();
			return null;
		}
	}

	private native void initAudioCodec();
	private native void deInitAudioCodec();
	/**
	 * Native decoder that maps one encoded byte to one 16-bit PCM sample.
	 */
	private native short decodeG711(byte encByte);
	private native short[] decodeFrame(byte[] encBytes, int byteSize);
}
