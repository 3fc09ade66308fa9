/*
 * Assembles oscillogram samples for three channels from result packets. updateByResult parses each
 * packet through Result, checks the channel and offset bounds, then copies the chunk into that
 * channel's buffer. The wave view is updated only when a chunk ends exactly at the buffer end.
 */
package com.lanneTec.indication.ResultPages;

import android.view.View;
import android.widget.TextView;

import com.lanneTec.R;
import com.lanneTec.indication.ResultPages.CustomeViews.WaveView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.crypto.IllegalBlockSizeException;

import util.ReadIsUtil;

public class OscillogrammPageController implements PageController {
	
	private View mRootView;
		
	private WaveView mWaveView;
			
	/**
	 * One buffer per channel, each WaveView.SAMPLE_COUNT long; earlier chunks stay until
	 * overwritten.
	 */
	int[][] mChannelWave;
	
	public OscillogrammPageController(View view) {
		this.mRootView = view;
		mChannelWave = new int[3][WaveView.SAMPLE_COUNT];
		mWaveView = (WaveView) mRootView.findViewById(R.id.indication_oscillorgammFwave);
		
		final TextView to = (TextView) mRootView.findViewById(R.id.indication_oscillorgammFiA);
		to.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public View getView() {
		return mRootView;
	}

	@Override
	public void update() {

	}
	
	class Result {
		
		/** Селектор запроса. byte */
		byte selector;
		/** Номер канала тока или напряжения. byte */
		byte channel;
		/** Начальное смещение в выборках, два байта (младший первым) */
		int offset;
		/** вектор выборок тока или напряжения, int32 по 4 байта */
		int[] samples;
		

		@SuppressWarnings("unused")
		public Result(byte[] data) throws IllegalBlockSizeException {
			// A packet is 4 header bytes plus 4 per sample: 16 bytes gives 3 samples, and 15 bytes
			// is rejected.
			if((data.length > 4) && ((data.length-1-1-2) % 4 != 0))
				throw new IllegalBlockSizeException();
			DataInputStream is = new DataInputStream(
					new ByteArrayInputStream(data));
			int count = (data.length-1-1-2) / 4;
			// A read failure is swallowed, which can leave samples null; updateByResult drops such
			// results.
			try {

				selector = is.readByte();

				channel = is.readByte();

				// The offset is little-endian: bytes 0x10, 0x02 give 0x0210 = 528.
				offset = (is.readByte() & 0xFF) + ((is.readByte() & 0xFF) << 8);
				
				samples = ReadIsUtil.ReadIntArray(is, count);
  
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void updateByResult(byte[] data) {
		Result result;
		try {
			result = new Result(data);
		} catch (Exception e) {
			return;
		}
			if (result.samples == null || result.channel < 0 || result.channel >= mChannelWave.length)
				return;
			// Rejects chunks that would run past the end of the channel buffer.
			if (result.offset < 0 || result.offset > mChannelWave[result.channel].length - result.samples.length)
				return;
			System.arraycopy(result.samples,0, mChannelWave[result.channel], result.offset, result.samples.length);  
			
			// Only the chunk that fills the buffer to its end triggers a redraw, so the final
			// chunk has to arrive last.
			if(result.offset+result.samples.length == mChannelWave[result.channel].length)
				mWaveView.setValue(result.channel, mChannelWave[result.channel]);
			
	}

	

}
