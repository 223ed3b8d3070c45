package com.obdetra.jcprint.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Pairing through BluetoothDevice's methods, reached by reflection as on systems where they are
 * hidden. Each answers what the method answers.
 */
public class ClsUtils {
    /** Starts bonding with the device; true when the system began it. */
    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method createBond = btClass.getMethod("createBond");
        return (Boolean) createBond.invoke(device);
    }

    /** Answers a pairing request with the PIN. */
    public static boolean setPin(Class<?> btClass, BluetoothDevice device, String pin) throws Exception {
        Method setPin = btClass.getDeclaredMethod("setPin", byte[].class);
        return (Boolean) setPin.invoke(device, (Object) pin.getBytes());
    }

    /** Confirms (or refuses) a pairing request. */
    public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice device, boolean confirm) throws Exception {
        Method setPairingConfirmation = btClass.getDeclaredMethod("setPairingConfirmation", boolean.class);
        return (Boolean) setPairingConfirmation.invoke(device, confirm);
    }
}
