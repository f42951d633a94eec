/*
 * Bounded FIFO of AudioData packets passed from the producer calling enQueue to the playback task
 * calling deQueue. A ReentrantLock guards adds, removals and clears. It also carries the stream
 * format fields that AudioPlayer fills in and reads.
 */
package com.obvito.WebEye;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioQueue 
{
	static String TAG = "AudioQueue";
	
	int m_head, m_tail, m_filledSize;
	int isQueueAvailable;


	int contentType;
	int contentEnc;	
	int BitPerSample;
	int Channel;
	int SamplePerSec;
	int PacketSize;
	int audioChannel;
	
	int m_capacity;
	ArrayList<AudioData> myList 	= new ArrayList<>();
	Lock lock = new ReentrantLock();
	
	public AudioQueue(int data) 
	{
		m_capacity = data;
	}
	
	public void enQueue(AudioData data)
	{
		lock.lock();
		try 
		{
			// When full, the whole list is cleared first; with capacity 30, a 31st packet drops
			// all 30 and becomes the only entry.
			if(myList.size() >= m_capacity)
			{
				Log.e(TAG, "audio queue is full");
				myList.clear();
			} 
			myList.add(data);
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "audio enqueu error" + e.toString());
		}
		finally
		{
			lock.unlock();
		}
	}
	
	public AudioData deQueue()
	{
		AudioData data = null;

		if(myList.size() > 0)
		{		
			lock.lock();
			try
			{
				// Returns a clone of the head and removes the head; null when the queue is empty
				// or an error occurs.
				data = (AudioData) myList.get(0).clone();
				myList.remove(0);				
			}
			catch(Exception e)
			{
				Log.e(TAG, "audioQueue : deQueue Error");				
			}
			finally{
				lock.unlock();				
			}		
		}
		
		return data;
	}
	
	public void displayQueue()
	{
		for(int i=0; i < myList.size(); i++)
		{			
			myList.get(i).printData();
		}
	}
	
	public void clearQueue()
	{
		lock.lock();
		try
		{
			myList.clear();
		}
		finally
		{
			lock.unlock();
		}
	}
	
	public int filledSize()
	{
		// Read without taking the lock.
		return myList.size();
	}
}
