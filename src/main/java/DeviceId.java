/*
 * Gives an identifier for the device: the local Bluetooth address when it can be read, otherwise a
 * random long as text.
 */
import java.util.Random;

import javax.bluetooth.LocalDevice;

public final class DeviceId {
	
	private LocalDevice localDevice;
	
	private Random random;
	
	/**
	 * 受保护的构造方法
	 */
	protected DeviceId() {
		
	}
	
	final String getDeviceId() {
		
		String deviceId = null;
		
		// The LocalDevice is fetched once; each call returns its Bluetooth address.
		try {
			if (localDevice == null) {
				localDevice = LocalDevice.getLocalDevice();
			}
			deviceId = localDevice.getBluetoothAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (deviceId == null) {
			if (random == null) {		//生成随机数种子
				random = new Random(System.currentTimeMillis());
			}
			// The fallback is a fresh random number on each call, so it differs between calls; the
			// Random is seeded once from the clock.
			deviceId = random.nextLong() + "";
		}
		
		return deviceId;
	}

}
