/*
 * Changes TSC printer settings through the shared PrinterInfoSetter interface. Density, speed and
 * label type follow one sequence: clamp the requested value into range, write the set instruction,
 * pause 30 ms, read the setting back with repeatRequestAndTimeout, drop the last two reply bytes
 * and compare; 0 means the device reports the written value, -1 means it does not. Print mode and
 * reset only write. Unsupported settings return -2 without touching the streams, and the class
 * keeps no state.
 */
package com.melbebex.www.jcprintersdk.printer.tsc

import com.melbebex.www.jcprintersdk.callback.Callback
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback
import com.melbebex.www.jcprintersdk.data.DataCheckWithCommand
import com.melbebex.www.jcprintersdk.data.DataGeneratorWithCommand
import com.melbebex.www.jcprintersdk.data.DataSendWithCommand
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter

import java.io.InputStream
import java.io.OutputStream
import java.util.Arrays

/**
 * @annotation : TSC  打印机信息设置接口
 */
class TSCPrinterInfoSetter : PrinterInfoSetter {

    /**
     * Both firmware members are empty: no data is sent and the update callback is never invoked.
     */
    override fun cancelUpdateFirmwareRequest() {}

    override fun setUpdateFirmwareRequest(updateDeviceSoftWareVersion: String?, hardWareVersion: String?, firmware: ByteArray?, checkValue: String?, outputStream: OutputStream?, inputStream: InputStream?, upDateDeviceSoftWareCallback: UpDateDeviceSoftWareCallback?) {
    }

    override fun setPrinterDensity(hardWareVersion: String?, printerDensityLevel: Int, outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        // Levels are clamped to 0..15, so a request of 20 writes 15 and a request of -3 writes 0.
        var value = printerDensityLevel
        if (value > 15) {
            value = 15
        }
        if (value < 0) {
            value = 0
        }
        // The send call only writes. Success is judged by the separate read-back below.
        DataSendWithCommand.send(outputStream, DataGeneratorWithCommand.generateSetPrinterDensityInstruction(value))
        // Blocks the calling thread for 30 ms between the write and the read-back query; an
        // InterruptedException from the sleep propagates to the caller.
        Thread.sleep(30)
        val data = DataSendWithCommand.repeatRequestAndTimeout(outputStream, inputStream, DataGeneratorWithCommand.generateGetPrinterDensityInstruction())
        //去除后面无用的字节
        val realByte = Arrays.copyOf(data, data.size - 2)
        val iResultDensity = DataCheckWithCommand.checkPrinterDensity(realByte)
        // The comparison uses the clamped value: asking for 20 returns 0 when the device reports
        // 15, not -1.
        return if (value != iResultDensity) {
            -1
        } else {
            0
        }
    }

    override fun setPrinterSpeed(softwareVersion: String, printerSpeedLevel: Int, outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        var value = printerSpeedLevel
        if (value > 4) {
            value = 4
        }
        if (value < 1) {
            value = 1
        }
        //设备端速度值比传入的等级大1
        value += 1

        // After clamping to 1..4 and adding one, the device value is 2..5; level 3 writes 4, and
        // the read-back must also report 4 for a 0 result.
        DataSendWithCommand.send(outputStream, DataGeneratorWithCommand.generateSetPrinterSpeedInstruction(value))
        Thread.sleep(30)
        val data = DataSendWithCommand.repeatRequestAndTimeout(outputStream, inputStream, DataGeneratorWithCommand.generateGetPrinterSpeedInstruction())
        //去除后面无用的字节
        val realByte = Arrays.copyOf(data, data.size - 2)
        val iResultSpeed = DataCheckWithCommand.checkPrinterSpeed(realByte)
        return if (value != iResultSpeed) {
            -1
        } else {
            0
        }
    }

    override fun setPrinterLanguage(softwareVersion: String, printerLanguageType: Int, outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        //不支持设置打印机语言
        return -2
    }

    override fun setPrinterAutoShutDownTime(softwareVersion: String, autoShutDownTimeLevel: Int, outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        //不支持设置自动关机时间
        return -2
    }

    override fun setLabelType(labelType: Int, softwareVersion: String, outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        // Label types are clamped to 1..3; 0 becomes 1 and 7 becomes 3 before the write.
        var value = labelType
        if (value > 3) {
            value = 3
        }
        if (value < 1) {
            value = 1
        }
        DataSendWithCommand.send(outputStream, DataGeneratorWithCommand.generateSetPrinterLabelTypeInstruction(value))
        Thread.sleep(30)
        val data = DataSendWithCommand.repeatRequestAndTimeout(outputStream, inputStream, DataGeneratorWithCommand.generateGetPrinterLabelTypeInstruction())
        //去除后面无用的字节
        val realByte = Arrays.copyOf(data, data.size - 2)
        val iResultLabelType = DataCheckWithCommand.checkPrinterLabelType(realByte)
        // Same read-back rule as density: 0 only when the parsed label type equals the clamped
        // value.
        return if (value != iResultLabelType) {
            -1
        } else {
            0
        }
    }

    override fun setPositioningCalibration(calibration: Int, softwareVersion: String?, outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        //不支持设置定位校准
        return -2
    }

    override fun setPrintMode(softwareVersion: String, printMode: Int, outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        // Mode is clamped to 1..2 and written once; 0 is returned without reading anything back,
        // so the result does not depend on the device reply.
        var value = printMode
        if (value > 2) {
            value = 2
        }
        if (value < 1) {
            value = 1
        }
        //设置后不回读校验
        DataSendWithCommand.send(outputStream, DataGeneratorWithCommand.generateSetPrinterModeInstruction(value))
        return 0
    }

    //不支持的指令直接返回-2
    override fun setBluetoothDistributionNetwork(wifiName: String?, wifiPassWord: String?, sPrinterSoftwareVersion: String?, outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        //不支持wifi配网
        return -2
    }

    override fun setPrinterReset(outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        // Writes the reset instruction, then returns -2 whatever the outcome, the same value the
        // unsupported setters return.
        DataSendWithCommand.send(outputStream, DataGeneratorWithCommand.generateSetPrinterResetInstruction())
        return -2
    }
}
