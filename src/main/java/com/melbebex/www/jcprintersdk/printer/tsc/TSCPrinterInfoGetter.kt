/*
 * Answers TSC printer queries for the shared PrinterInfoGetter interface. Density, speed, label
 * type and print mode are read live: each builds a request with DataGeneratorWithCommand, sends it
 * through DataSendWithCommand.repeatRequestAndTimeout, drops the last two reply bytes and hands
 * the rest to a DataCheckWithCommand parser. Every other query sends nothing and returns -2, "-2",
 * a map of -2 and empty strings, an empty list or false to mark it unsupported. The class holds no
 * state and never uses the callback argument.
 */
package com.melbebex.www.jcprintersdk.printer.tsc

import com.melbebex.www.jcprintersdk.bean.PrinterInfo
import com.melbebex.www.jcprintersdk.bean.PrintingHistoryData
import com.melbebex.www.jcprintersdk.callback.Callback
import com.melbebex.www.jcprintersdk.data.DataCheckWithCommand
import com.melbebex.www.jcprintersdk.data.DataGeneratorWithCommand
import com.melbebex.www.jcprintersdk.data.DataSendWithCommand
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter

import java.io.InputStream
import java.io.OutputStream
import java.util.Arrays

/**
 * @annotation : TSC  打印机信息获取接口
 */
class TSCPrinterInfoGetter : PrinterInfoGetter {

    /**
     * No request is sent; the string "-2" marks the version as unavailable, matching the numeric
     * -2 used by the unsupported queries below.
     */
    override fun getPrinterSoftWareVersion(outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): String {
        return "-2"
    }

    /**
     * Same fixed "-2" answer as the software version.
     */
    override fun getPrinterHardWareVersion(outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): String {
        return "-2"
    }

    override fun getPrinterDensity(outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        // The reply's final two bytes are dropped before parsing, so the parser sees only the
        // payload; a reply shorter than two bytes makes Arrays.copyOf throw
        // NegativeArraySizeException.
        val data = DataSendWithCommand.repeatRequestAndTimeout(outputStream, inputStream, DataGeneratorWithCommand.generateGetPrinterDensityInstruction())
        //去除后面无用的字节
        val realByte = Arrays.copyOf(data, data.size - 2)
        return DataCheckWithCommand.checkPrinterDensity(realByte)
    }

    /**
     * Same request, trim and parse sequence as the density query, using the speed instruction;
     * unlike most members here, all three parameters are non-null.
     */
    override fun getPrinterSpeed(outputStream: OutputStream, inputStream: InputStream, callBack: Callback): Int {
        val data = DataSendWithCommand.repeatRequestAndTimeout(outputStream, inputStream, DataGeneratorWithCommand.generateGetPrinterSpeedInstruction())
        //去除后面无用的字节
        val realByte = Arrays.copyOf(data, data.size - 2)
        return DataCheckWithCommand.checkPrinterSpeed(realByte)
    }

    override fun getPrinterLanguage(outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        //不支持获取打印机语言
        return -2
    }

    override fun getAutoShutDownTime(outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        //不支持获取自动关机时间
        return -2
    }

    override fun getLabelType(outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        // Label type follows the density pattern: request, drop two trailing bytes, parse with
        // checkPrinterLabelType.
        val data = DataSendWithCommand.repeatRequestAndTimeout(outputStream, inputStream, DataGeneratorWithCommand.generateGetPrinterLabelTypeInstruction())
        //去除后面无用的字节
        val realByte = Arrays.copyOf(data, data.size - 2)
        return DataCheckWithCommand.checkPrinterLabelType(realByte)
    }

    override fun getPrinterElectricity(outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        //不支持获取打印机电量
        return -2
    }

    override fun getPrinterSn(outputStream: OutputStream, inputStream: InputStream, callBack: Callback): String? {
        //不支持获取打印机sn
        return "-2"
    }

    override fun getPrinterBluetoothAddress(outputStream: OutputStream, inputStream: InputStream, callBack: Callback): String? {
        //不支持获取打印机蓝牙地址
        return "-2"
    }

    override fun getPrintMode(outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): Int {
        // Sends the mode query, then decodes the trimmed reply with checkPrinterLabelType, the
        // same parser used for the label type.
        val data = DataSendWithCommand.repeatRequestAndTimeout(outputStream, inputStream, DataGeneratorWithCommand.generateGetPrinterModeInstruction())
        //去除后面无用的字节
        val realByte = Arrays.copyOf(data, data.size - 2)
        return DataCheckWithCommand.checkPrinterLabelType(realByte)
    }

    override fun getPrinterRfidParameter(outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?, printerHardwareVersion: String?): HashMap<String, Any> {
        //不支持获取打印机rfid
        val paramsMap = HashMap<String, Any>(7)
        paramsMap["RfidUuid"] = ""
        paramsMap["RfidBarCode"] = ""
        paramsMap["RfidBatchSerialNumber"] = ""
        paramsMap["RfidAllPaperMetres"] = -2
        paramsMap["RfidUsedPaperMetres"] = -2
        paramsMap["RfidDefaultState"] = -2
        paramsMap["RfidConsumablesType"] = -2

        return paramsMap
    }

    override fun getPrinterNetworkState(outputStream: OutputStream, inputStream: InputStream, callBack: Callback): Int {
        //不支持获取打印机网络状态
        return -2
    }

    override fun getPrinterInformation(outputStream: OutputStream?, inputStream: InputStream?, callBack: Callback?): PrinterInfo? {
        //不支持获取打印机信息
        var printerInfo = PrinterInfo()
        printerInfo.isSupportGetPrinterInfo = -2
        return printerInfo
    }

    /**
     * Returns an empty list rather than null, so callers can iterate without a null check.
     */
    override fun getPrintingHistory(outputStream: OutputStream, inputStream: InputStream, callBack: Callback): ArrayList<PrintingHistoryData>? {
        //不支持获取打印机历史打印信息
        return arrayListOf()
    }

    /**
     * Reports history as unsupported, consistent with the empty list above.
     */
    override fun isSupportGetPrinterHistory() = false

    override fun getPrinterRfidSuccessTimes(outputStream: OutputStream, inputStream: InputStream, callBack: Callback): HashMap<String, Any> {
        //不支持获取RFID读取成功次数
        val paramsMap = HashMap<String, Any>(3)
        paramsMap["RfidDefaultState"] = -2
        paramsMap["RfidReadTotalNumber"] = -2
        paramsMap["RfidReadSuccessNumber"] = -2
        return paramsMap
    }

    /**
     * Both RFID capability flags report false.
     */
    override fun isSupportGetPrinterSuccessRfid() = false

    override fun isPrinterSupportrWriteRfid() = false
}
