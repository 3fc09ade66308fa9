package com.lanneTec;

/**
 * Интерфейс, требующий реализации четырёх методов для
 * обмена информацией между Bluetooth-контроллером и объектом
 * приложения
 * 
 * @see BluetoothService
 * @see Communicate
 *
 */
public interface OnBluetoothListener {
	/**
	 * Сообщение о том, что соединение успешно установлено
	 */
	public void onConnectionEstablished(String remoteName,String remoteMAC);
	
	/**
	 * Сообщение о начале фазы соединения
	 */
	public void onConnectingStarted();

	/**
	 * Сообщение об утере соединения
	 */
	public void onDisconnected(String cause);
	
	/**
	 * Доставка принятого фрейма данных
	 */
	public void onFrameReceived(byte[] data);
}
