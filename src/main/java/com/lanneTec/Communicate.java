package com.lanneTec;

import com.lanneTec.settings.Profile;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Класс, выполняющий протокол обмена данными с прибором посредством Bluetooth-соединения. Наследует пришедшие с прибора 
 * данные, распределяя их со слушающим классам
 *
 */
public class Communicate implements OnBluetoothListener {
	/**
	 * объект Bluetooth-соединения
	 */
	private final BluetoothService mBluetooth;
	
	/**
	 * заглушка, если неоходимо передать фрейм только с типом
	 */
	private final byte[] noFrameData = new byte[0];

	/**
	 * Набор объектов, желающих получить данные из фреймов
	 */
    private final HashSet<OnBluetoothListener> mObservers;

	/**
	 * Инициализация с объектом Bluetooth-соединения
	 */
	public Communicate(BluetoothService bluetooth){
		mBluetooth = bluetooth;
		mObservers = new HashSet<OnBluetoothListener>();
	}
    /**
     * Добавление подписчика на получение сообщений
     */
    public void addObserver(OnBluetoothListener observer){
        if(observer != null){
            synchronized (mObservers){
                if(!mObservers.contains(observer))
                    mObservers.add(observer);
            }
        }
    }
    /**
     * Удаление подписчика на получение сообщений
     */
    public void removeObserver(OnBluetoothListener observer){
        if(observer != null){
            synchronized (mObservers) {
                mObservers.remove(observer);
            }
        }
    }

	/**
	 * Отправка профиля настроек
	 */
	public void sendFramePrefTask(Profile prefTask){
		byte[] data = prefTask.toVAPProfile();
		sendFrame(Communicate.TO_SET_PROFILE,data);
	}
	
	/**
	 * Заказ данных определённого типа
	 */
	public void sendFrameDataType(byte type){
		byte[] data = new byte[]{type};
		sendFrame(Communicate.TO_DATA_TYPE,data);
	}

	/**
	 * Информация о нажатии кнопки
	 */
	public void sendFrameButtonPressed(int button){
		// Only the low 8 bits of button are sent.
		byte[] data = new byte[]{(byte)button};
		sendFrame(Communicate.TO_PRESSED_BUTTON,data);
	}

	/**
	 * Запрос на изменение диапазона измереняи напряжения
	 */
	public void sendFrameChangeVoltageRange(int range){
		byte[] data = new byte[]{(byte)range};
		sendFrame(Communicate.TO_U_RANGE,data);
	}

	/**
	 * Запрос на изменение диапазона измерения тока
	 */
	public void sendFrameChangeCurrentRange(int channel, int range){
		// Channel goes in the high nibble and range in the low one: channel 2, range 3 gives 0x23.
		// A range above 15 spills into the channel bits.
		byte[] data = new byte[]{(byte)((channel<<4)+range)};
		sendFrame(Communicate.TO_I_RANGE,data);
	}

	/**
	 * Кодирование пакета данных и отправка посредством Bluetooth-соединения
	 */
	public void sendFrame(int type, byte[] frame){
		// With no Bluetooth object, every send is silently dropped.
		if(mBluetooth==null) return;
		if(frame==null) frame = noFrameData;
		// This lock guards the shared framing buffer and framingOff. onFrameReceived takes
		// mObservers first and then this lock, and sendFrame never takes mObservers, so the two
		// locks are always taken in the same order.
		synchronized (noFrameData) {
			framingOff = 0;
			// Checksum is 0xFF minus the type and every data byte, wrapping in 8 bits, so type +
			// data + checksum ≡ 0xFF (mod 256). Example: type 0x20, data {0x05}: 0xFF - 0x20 -
			// 0x05 = 0xDA, and 0x20 + 0x05 + 0xDA = 0xFF.
			byte checkSum = (byte)(0xFF - type);
			for (int i = 0; i < frame.length; i++) checkSum -= frame[i];
			// Кодирование фрейма
			framing[framingOff++] = 0x7E;
			// длина фрейма после спец.байтов 2 байта
			writeEscaped((byte)((frame.length + 1) >> 8));
			// The length counts the type byte plus the data, before escaping, so a frame with no
			// data has length 1.
			writeEscaped((byte)((frame.length + 1) & 0xFF));
			// тип фрейма
			writeEscaped((byte)(type & 0xFF));
			// данные фрейма
			for (int i = 0; i < frame.length; i++)
				writeEscaped(frame[i]);
			// CRC
			writeEscaped(checkSum);
			// отправка
			mBluetooth.write(Arrays.copyOfRange(framing, 0, framingOff));
		}
	}

	/**
	 * Кодирует байт, если есть необходимость
	 */
	private void writeEscaped(byte character) {
		// Only 0x7E and 0x7D are escaped, as 0x7D followed by the byte XOR 0x20: 0x7E becomes 7D
		// 5E and 0x7D becomes 7D 5D. The leading 0x7E start byte is written raw.
		if (XBeeAPI.escEnabled)
			if (character == 0x7E || character == 0x7D) {
				framing[framingOff++] = 0x7D;
				framing[framingOff++] = (byte)(character ^ 32);
				return;
			}
		framing[framingOff++] = character;
	}
	
	/**
	 * Буфер для отправляемых пакетов данных
	 */
	private byte[] framing = new byte[512];
	/**
	 * "Позиция" в буфере отправляемых данных
	 */
	private int framingOff = 0;

	
    // Наследуемые методы для распределения полученных данных, пришедших с Bluetooth-контроллера
	@Override
	public void onFrameReceived(byte[] frame) {
		synchronized (mObservers) {
			for(OnBluetoothListener listener : mObservers)
				try {
					// An exception from one listener is swallowed, so the remaining listeners
					// still get the frame and the ACK is still sent.
					listener.onFrameReceived(frame);
				}catch(Exception ex){}
			// Квитируемся с прибором
			sendFrame(Communicate.TO_ACK, null);
		}
	}

	@Override
	public void onConnectionEstablished(String remoteName,String remoteMAC) {
		synchronized (mObservers) {
			// Unlike onFrameReceived, an exception here stops delivery to the remaining listeners.
			for(OnBluetoothListener listener : mObservers)
				listener.onConnectionEstablished(remoteName,remoteMAC);
		}
	}

	@Override
	public void onConnectingStarted() {
		synchronized (mObservers) {
			for(OnBluetoothListener listener : mObservers)
				listener.onConnectingStarted();
		}
		
	}

	@Override
	public void onDisconnected(String cause) {
		synchronized (mObservers) {
			for(OnBluetoothListener listener : mObservers)
				listener.onDisconnected(cause);
		}
	}
	
	public static final byte FROM_CHARGE_CHANGED = 0x35;
	public static final byte FROM_ADC_RESULTS = 0x42;
	public static final byte FROM_ACDC_RESULTS = 0x41;
	public static final byte FROM_RING_RESULTS = 0x40;
	public static final byte FROM_RING_ERROR = 0x3F;
	public static final byte FROM_RING_STATE = 0x3E;
	public static final byte FROM_USED_U_RANGE = 0x32;
	public static final byte FROM_USED_I_RANGE = 0x33;
	public static final byte FROM_USED_I_CLAMP = 0x34;
	
	public static final byte FROM_CALIB_COMPL = 0x46;
	public static final byte FROM_CONFIG = 0x30;
	
	public static final byte TO_SET_PROFILE = 0x10;
	public static final byte TO_GET_STATE = 0x11;
	public static final byte TO_DATA_TYPE = 0x20;
	public static final byte TO_ACK = 0x01;
	public static final byte TO_CONFIG = 0x08;
	public static final byte TO_START_CALIBRATION = 0x2C;				
	public static final byte TO_SAVE_CALIBRATION = 0x2D;				
	public static final byte TO_I_RANGE = 0x1B;		//+channel
	public static final byte TO_U_RANGE = 0x1A;		
	public static final byte TO_PRESSED_BUTTON = 0x2A;
}
