/*
 * Applies settings to a D11 printer and runs its firmware upgrade over a caller-supplied pair of
 * byte streams. Each setter either returns -2 at once, or passes a clamped or checked value (none,
 * for the reset) to a DataSend helper along with the streams and callback. An upgrade runs on its
 * own UpgradeThread. setUpdateFirmwareRequestSync checks the inputs, and the hardware version
 * picks the block-check or the CRC variant. That variant sends a handshake, then loops: it parses
 * each printer reply as a request for a block, writes the frame that request asks for and waits
 * for the next reply, until the printer reports completion. Progress, success and error codes
 * reach the caller's callback on that thread; the last reported percentage lives in an instance
 * field, and a static volatile flag lets cancelUpdateFirmwareRequest stop the loop between frames.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 连接D11设备 设置D11一些信息
 */
public class D11PrinterInfoSetter implements PrinterInfoSetter {
    private static final String TAG = D11PrinterInfoSetter.class.getSimpleName();

    /**
     * D11纸张打印类型最小值
     */
    private static final int MIN_LABEL_TYPE = 1;
    /**
     * D11纸张打印类型最大值
     */
    private static final int MAX_LABEL_TYPE = 5;
    /**
     * D11打印速度最小值
     */
    private static final int MIN_PRINT_SPEED_LEVEL = 1;
    /**
     * D11打印速度最大值
     */
    private static final int MAX_PRINT_SPEED_LEVEL = 3;
    /**
     * D11打印浓度最大值
     */
    private static final int MAX_PRINT_DENSITY_LEVEL = 3;
    /**
     * D11打印浓度最小值
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;

    /**
     * RFID D11打印浓度最小值
     */
    private static final int RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL = 1;
    /**
     * 自动关机时间最小值
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    /**
     * 自动关机时间最大值
     */
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;
    /**
     * 等待设备应答的最大轮询次数
     */
    private static final int MAX_REPLY_POLLS = 100;
    /**
     * 升级中上次发送过程进度缓存，避免重复
     */
    private int mLastUpgradeProgress;

    /**
     * @param density        浓度设置值
     * @param outputStream
     * @param inputStream
     * @param printerVersion
     * @param callback
     * @return
     * @Description 打印浓度设置 浓度值为[1-3]
     */
    @Override
    public int setPrinterDensity(String printerVersion, int density, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Density is kept within 1..3: a value above 3 is lowered here, and the floor is applied
        // in whichever branch the version selects. printerVersion must parse as a double, or
        // Double.parseDouble throws NumberFormatException to the caller before anything is sent.
        if (density > MAX_PRINT_DENSITY_LEVEL) {
            density = MAX_PRINT_DENSITY_LEVEL;
        }
        //3.0及以上版本
        if (Double.parseDouble(printerVersion) >= 3.0) {
            //RFID D11 最小设置参数为1
            if (density < RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL) {
                density = RFID_PRINTER_MIN_PRINT_DENSITY_LEVEL;
            }
            return DataSend.printerDensitySetterInstructionSend(density, outputStream, inputStream, callback, true);
        }
        // With both floor constants at 1, the two branches send the same value, e.g. density 0
        // goes out as 1 and density 7 as 3, whether the version is "3.2" or "2.5".
        if (density < MIN_PRINT_DENSITY_LEVEL) {
            density = MIN_PRINT_DENSITY_LEVEL;
        }
        return DataSend.printerDensitySetterInstructionSend(density, outputStream, inputStream, callback, true);
    }

    /**
     * @param speed          打印速度(1-3)
     * @param outputStream
     * @param inputStream
     * @param printerVersion
     * @param callback
     * @return
     */
    @Override
    public int setPrinterSpeed(String printerVersion, int speed, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Speed is clamped rather than rejected, so 0 is sent as 1 and 9 as 3; printerVersion is
        // not read by this setter.
        if (speed > MAX_PRINT_SPEED_LEVEL) {
            speed = MAX_PRINT_SPEED_LEVEL;
        }
        if (speed < MIN_PRINT_SPEED_LEVEL) {
            speed = MIN_PRINT_SPEED_LEVEL;
        }
        return DataSend.printerSpeedSetterInstructionSend(speed, outputStream, inputStream, callback, true);
    }

    /**
     * @param labelType      材料类型（仅支持1和5）
     * @param outputStream
     * @param inputStream
     * @param printerVersion
     * @param callback
     * @return
     */
    @Override
    public int setLabelType(int labelType, String printerVersion, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Only the exact values 1 and 5 pass; 2, 3 and 4 lie between the two constants but are
        // still rejected with -2, the same value the setters below return without sending
        // anything.
        if (labelType != MIN_LABEL_TYPE && labelType != MAX_LABEL_TYPE) {
            return -2;
        }
        return DataSend.printerLabelSetterInstructionSend(labelType, outputStream, inputStream, callback, true);
    }


    @Override
    public int setBluetoothDistributionNetwork(String netWorkName, String netWorkPwd, String charSet, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Returns -2 at once: neither stream is touched and the callback is never called.
        // setPositioningCalibration, setPrintMode and setPrinterLanguage below behave the same
        // way.
        return -2;
    }

    /**
     * @param calibration    打印定位校准
     * @param outputStream
     * @param inputStream
     * @param printerVersion
     * @param callback
     * @return
     */
    @Override
    public int setPositioningCalibration(int calibration, String printerVersion, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -2;
    }

    /**
     * @param autoShutDownTime 自动关机时间(1-4)
     * @param outputStream
     * @param inputStream
     * @param printerVersion
     * @param callback
     * @return
     */
    @Override
    public int setPrinterAutoShutDownTime(String printerVersion, int autoShutDownTime, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Clamped into 1..4 like the speed, e.g. 0 is sent as 1 and 6 as 4; printerVersion is not
        // read.
        if (autoShutDownTime > MAX_AUTO_SHUT_DOWN_TIME_LEVEL) {
            autoShutDownTime = MAX_AUTO_SHUT_DOWN_TIME_LEVEL;
        }
        if (autoShutDownTime < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
            autoShutDownTime = MIN_AUTO_SHUT_DOWN_TIME_LEVEL;
        }
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(autoShutDownTime, outputStream, inputStream, callback, true);
    }

    /**
     * @param printMode      打印模式
     * @param outputStream
     * @param inputStream
     * @param printerVersion
     * @param callback
     * @return
     */
    @Override
    public int setPrintMode(String printerVersion, int printMode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -2;
    }

    /**
     * @param language       打印机语言
     * @param outputStream
     * @param inputStream
     * @param printerVersion
     * @param callback
     * @return
     */
    @Override
    public int setPrinterLanguage(String printerVersion, int language, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -2;
    }

    /**
     * @param outputStream
     * @param inputStream
     * @param callback
     * @return
     * @Description 设置打印机重启
     */
    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        // No value is checked here, and unlike the setters above, which all pass true as the last
        // DataSend argument, the reset passes false.
        return DataSend.printerResetSetterInstructionSend(outputStream, inputStream, callback, false);
    }

    /**
     * @param updateDeviceSoftwareVersion 升级版本号
     * @param hardWareVersion             硬件版本号
     * @param firmware                    更新固件数据
     * @param checkValue                  CRC校验值(硬件版本2.0及以上使用)
     * @param outputStream
     * @param inputStream
     * @param upDateDeviceSoftWareCallback
     * @Description 进行打印机固件更新操作 D11 1.0版本系列按bbc进行升级 2.0版本系列按cyclicRedundancyCheck进行升级
     */
    @Override
    public void setUpdateFirmwareRequest(String updateDeviceSoftwareVersion, String hardWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // Resetting to 0 means the first progress callback of this upgrade fires as soon as the
        // computed percentage differs from 0, rather than from wherever an earlier upgrade on this
        // instance stopped.
        mLastUpgradeProgress = 0;
        // isCancelUpdate is static, so one cancel reaches an upgrade started through any instance.
        // It is cleared before the upgrade thread starts, so a cancel made right after this call
        // still stops the new upgrade.
        isCancelUpdate = false;
        // The method returns right after start; the outcome arrives later through the callback,
        // which is invoked on this new thread, not on the caller's.
        UpgradeThread upgradeThread = new UpgradeThread(updateDeviceSoftwareVersion, hardWareVersion, firmware, checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback);
        upgradeThread.start();
    }

    /**
     * Holds the arguments of one setUpdateFirmwareRequest call so that run can pass them on from
     * its own thread. As an inner class it uses the enclosing instance's progress field and helper
     * methods.
     */
    class UpgradeThread extends Thread {
        private final String mUpdateDeviceSoftWareVersion;
        private final String mHardWareVersion;
        private byte[] firmware;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;


        UpgradeThread(String updateDeviceSoftwareVersion, String hardWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
            mUpdateDeviceSoftWareVersion = updateDeviceSoftwareVersion;
            mHardWareVersion = hardWareVersion;
            this.firmware = firmware;
            mCheckValue = checkValue;
            mOutputStream = outputStream;
            mInputStream = inputStream;
            mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            // The thread was built without a Runnable, so Thread.run has no target to call and
            // this line does nothing; all the work is in the next call.
            super.run();
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, firmware, mCheckValue, mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }

    /**
     * @param updateDeviceSoftwareVersion 升级版本号
     * @param hardWareVersion             硬件版本号
     * @param firmware                    更新固件数据
     * @param checkValue                  CRC校验值(硬件版本2.0及以上使用)
     * @param outputStream
     * @param inputStream
     * @param upDateDeviceSoftWareCallback
     * @Description 进行打印机固件更新操作
     * D11 1.0版本系列按块校验字符进行升级
     * D11 2.0版本系列按CRC校验进行升级
     */
    private void setUpdateFirmwareRequestSync(String updateDeviceSoftwareVersion, String hardWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // Each pre-check failure here reports code 4 and sets the shared heartbeat flag back to
        // true before returning. Nothing has been written to the printer on any of these paths.
        if (firmware == null) {
            //固件数据为空，不能执行升级命令
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        //发送固件升级指令
        byte[] updateFirmwareInstruction = DataGenerator.generateUpdateFirmwareInstruction(updateDeviceSoftwareVersion);
        // A null instruction means the generator produced nothing for this version string. As with
        // missing firmware, this reports code 4 without any write.
        if (updateFirmwareInstruction == null) {
            //不存在的固件版本号，不能执行升级命令
            upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        // hardWareVersion must parse as a double. "2.0" and above, e.g. "2.1", take the CRC path
        // and need a non-empty checkValue. A value like "1.5" takes the block-check path, where
        // checkValue is never read.
        if (Double.parseDouble(hardWareVersion) >= 2.0) {
            if (checkValue == null || checkValue.isEmpty()) {
                upDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            //按cyclicRedundancyCheck进行升级
            setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, updateFirmwareInstruction);
        } else {
            //按块校验字符进行升级
            setUpdateFirmwareRequestWithBlockCheckCharacter(outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, updateFirmwareInstruction);
        }
    }

    /**
     * 按块校验字符进行升级
     *
     * @param outputStream
     * @param inputStream
     * @param upDateDeviceSoftWareCallback
     * @param firmware
     * @param updateFirmwareInstruction
     */
    private void setUpdateFirmwareRequestWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] updateFirmwareInstruction) {
        // A cancel that lands before the handshake stops here: only the heartbeat flag is
        // restored, and no callback is made.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        // The handshake reply is matched against two generated patterns. The 0 pattern proceeds to
        // data transfer, the 1 pattern is reported as code 5, and anything else as code 6. The
        // returned array then serves as the receive buffer for the rest of the transfer.
        byte[] updateFirmwareInstructionCheck = DataSend.updateDeviceSoftwareVersionInstructionSend(updateFirmwareInstruction, outputStream, inputStream);
        if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateUpdateFirmwareInstructionCheck(0))) {
            sendUpdateDeviceSoftWareDataWithBlockCheckCharacter(outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, updateFirmwareInstructionCheck);
        } else if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateUpdateFirmwareInstructionCheck(1))) {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(5);
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 向打印机发送固件数据指令(通过块校验字符)
     *
     * @param outputStream
     * @param inputStream
     * @param upDateDeviceSoftWareCallback
     * @param firmware
     * @param updateFirmwareInstructionCheck
     */
    private void sendUpdateDeviceSoftWareDataWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] updateFirmwareInstructionCheck) {
        byte[] buffer;
        // fileLength is the total size each requested offset is compared with; an empty firmware
        // array gives 0, so the first well-formed request is already answered with the final
        // frame.
        int fileLength = firmware.length;
        try {
            // Before the first data frame the printer must send one more reply. This step waits
            // for it and reads it into the same buffer, which then holds the first block request
            // the loop parses.
            DataSend.clearCatchStream(inputStream, updateFirmwareInstructionCheck);
            boolean isUpdateFail = true;
            // Polls at most 100 times with 50 ms sleeps, so a silent printer gets roughly 5
            // seconds. An InterruptedException only ends one sleep early and the polling goes on.
            // The same wait follows each frame written below.
            for (int i = 0; i < MAX_REPLY_POLLS; i++) {
                if (inputStream.available() > 0) {
                    isUpdateFail = false;
                    break;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isUpdateFail) {
                upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            // read fills at most the buffer's length. Positions that a short read does not reach
            // keep the bytes of the previous reply, and the parser checks them as they are.
            inputStream.read(updateFirmwareInstructionCheck);
            //固件数据发送状态 0:发送中 1:成功 2:已取消 3:无应答或数据错误 4:失败
            int statusCode = 0;
            boolean upgrading = true;
            // Each pass answers the printer's latest request: parse it, send the frame it asks
            // for, wait up to about 5 s and read the next request into the same buffer. Only
            // statuses 1 to 4 end the loop; status 0 just repeats the pass.
            while (upgrading) {
                // The flag is read once per pass, so a cancel takes effect only after the frame in
                // flight has had its reply or its timeout. Status 2 restores the heartbeat flag
                // but calls no callback method.
                if (isCancelUpdate) {
                    statusCode = 2;
                } else {
                    // A result of 0 means the requested offset is still short of the file end, and
                    // 1 means it reaches or passes it. A result of -1 means a malformed reply,
                    // which becomes status 3 below.
                    int processResult = updateFirmwareRequestProcessingWithBBC(updateFirmwareInstructionCheck, fileLength, upDateDeviceSoftWareCallback);
                    if (processResult == 0) {
                        // Flag 0 builds an ordinary data frame for the request held in the buffer.
                        // The List<Byte> is unboxed into a byte array so it can be written in one
                        // call.
                        List<Byte> frame = DataGenerator.generateSendInstructionWithBbc(updateFirmwareInstructionCheck, 0, firmware, fileLength);
                        buffer = new byte[frame.size()];
                        for (int i = 0; i < frame.size(); i++) {
                            buffer[i] = frame.get(i);
                        }
                        DataSend.clearCatchStream(inputStream, updateFirmwareInstructionCheck);
                        outputStream.write(buffer);//执行发指令操作
                        isUpdateFail = true;
                        for (int i = 0; i < MAX_REPLY_POLLS; i++) {
                            if (inputStream.available() > 0) {
                                isUpdateFail = false;
                                break;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isUpdateFail) {
                            statusCode = 3;
                        } else {
                            // No status is set here, so the loop goes round again and parses this
                            // reply as the next request.
                            inputStream.read(updateFirmwareInstructionCheck);
                        }
                    } else if (processResult == 1) {
                        // Flag 1 builds the frame for the last requested block; the printer's
                        // reply to it is then checked for a completion result rather than parsed
                        // as another request.
                        List<Byte> frame = DataGenerator.generateSendInstructionWithBbc(updateFirmwareInstructionCheck, 1, firmware, fileLength);
                        buffer = new byte[frame.size()];
                        for (int i = 0; i < frame.size(); i++) {
                            buffer[i] = frame.get(i);
                        }
                        DataSend.clearCatchStream(inputStream, updateFirmwareInstructionCheck);
                        outputStream.write(buffer);//执行发指令操作
                        isUpdateFail = true;
                        for (int i = 0; i < MAX_REPLY_POLLS; i++) {
                            if (inputStream.available() > 0) {
                                isUpdateFail = false;
                                break;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isUpdateFail) {
                            statusCode = 3;
                        } else {
                            inputStream.read(updateFirmwareInstructionCheck);
                            // A completion success sets status 1 and a completion failure sets
                            // status 4. A reply matching neither leaves status 0, so the next pass
                            // parses it as a request; if it is malformed, that pass ends with
                            // status 3.
                            if (DataCheck.isContainData(updateFirmwareInstructionCheck, Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS)) {
                                statusCode = 1;
                            } else if (DataCheck.isContainData(updateFirmwareInstructionCheck, Constant.UPDATE_DATA_SEND_COMPLETE_FAIL)) {
                                statusCode = 4;
                            }
                        }
                    } else {
                        statusCode = 3;
                    }
                }
                // On this path, both no reply (3) and a completion failure (4) are reported as
                // code 6, while the CRC path reports a completion failure as code 5.
                switch (statusCode) {
                    case 1:
                        upgrading = false;
                        upDateDeviceSoftWareCallback.onUpgradeSuccess();
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                    case 2:
                        upgrading = false;
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                    case 3:
                    case 4:
                        upgrading = false;
                        upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                }
            }
        } catch (IOException e) {
            // An IOException from any available, read or write call ends the transfer as code 6
            // with the heartbeat flag restored; frames already written stay written.
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 按cyclicRedundancyCheck进行升级
     *
     * @param checkValue
     * @param outputStream
     * @param inputStream
     * @param upDateDeviceSoftWareCallback
     * @param firmware
     * @param updateFirmwareInstruction
     */
    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback, byte[] firmware, byte[] updateFirmwareInstruction) {
        // The cancel check and the handshake are the same as on the block-check path, with the
        // same codes 5 and 6; only a 0-pattern reply goes on to the CRC transfer.
        if (isCancelUpdate) {
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        byte[] updateFirmwareInstructionCheck = DataSend.updateDeviceSoftwareVersionInstructionSend(updateFirmwareInstruction, outputStream, inputStream);
        if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateUpdateFirmwareInstructionCheck(0))) {
            sendUpdateDeviceSoftWareDataWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, upDateDeviceSoftWareCallback, firmware, updateFirmwareInstructionCheck);
        } else if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateUpdateFirmwareInstructionCheck(1))) {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(5);
            HeartBeatConstant.getInstance().setBeat(true);
        } else {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    /**
     * 向打印机发送固件数据指令(通过CRC)
     *
     * @param checkValue
     * @param outputStream
     * @param inputStream
     * @param upDateDeviceSoftWareCallback
     * @param firmware
     * @param updateFirmwareInstructionCheck
     */
    private void sendUpdateDeviceSoftWareDataWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback
            upDateDeviceSoftWareCallback, byte[] firmware, byte[] updateFirmwareInstructionCheck) {
        int fileLength = firmware.length;
        boolean isUpdateFail;
        // checkValue is compared, ignoring case, with the value computed over the whole firmware
        // before any data is sent, and a mismatch reports code 9. The upgrade instruction has
        // already been accepted at this point, and nothing further is written.
        if (!checkValue.equalsIgnoreCase(DataGenerator.generateCyclicRedundancyCheckValue(firmware))) {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(9);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        try {
            // After the handshake the printer must send a CRC request frame, awaited with the same
            // 100 by 50 ms polling. Silence or any other reply gives code 6.
            DataSend.clearCatchStream(inputStream, updateFirmwareInstructionCheck);
            isUpdateFail = true;
            for (int i = 0; i < MAX_REPLY_POLLS; i++) {
                if (inputStream.available() > 0) {
                    isUpdateFail = false;
                    break;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isUpdateFail) {
                upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            inputStream.read(updateFirmwareInstructionCheck);
            if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC))) {
                DataSend.clearCatchStream(inputStream, updateFirmwareInstructionCheck);
                // checkValue is sent to the printer, and the reply is read into the shared buffer;
                // that reply is the first block request the loop parses.
                outputStream.write(DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue));
                DataSend.clearCatchStream(inputStream, updateFirmwareInstructionCheck);
                isUpdateFail = true;
                for (int i = 0; i < MAX_REPLY_POLLS; i++) {
                    if (inputStream.available() > 0) {
                        isUpdateFail = false;
                        break;
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (isUpdateFail) {
                    upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }
                inputStream.read(updateFirmwareInstructionCheck);
            } else {
                upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }

            //固件数据发送状态 0:发送中 1:成功 2:已取消 3:无应答或数据错误 4:失败
            int statusCode = 0;
            boolean upgrading = true;
            // The request-and-frame loop is the same as on the block-check path, but replies are
            // checked by updateFirmwareRequestProcessingWithCRC and frames are built by the CRC
            // generator.
            while (upgrading) {
                if (isCancelUpdate) {
                    statusCode = 2;
                } else {
                    int processResult = updateFirmwareRequestProcessingWithCRC(updateFirmwareInstructionCheck, fileLength, upDateDeviceSoftWareCallback);
                    if (processResult == 0) {
                        byte[] buffer;
                        List<Byte> frame = DataGenerator.generateSendInstructionWithCrc(updateFirmwareInstructionCheck, 0, firmware, fileLength);
                        buffer = new byte[frame.size()];
                        for (int i = 0; i < frame.size(); i++) {
                            buffer[i] = frame.get(i);
                        }
                        DataSend.clearCatchStream(inputStream, updateFirmwareInstructionCheck);
                        outputStream.write(buffer);//执行发指令操作
                        isUpdateFail = true;
                        for (int i = 0; i < MAX_REPLY_POLLS; i++) {
                            if (inputStream.available() > 0) {
                                isUpdateFail = false;
                                break;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isUpdateFail) {
                            statusCode = 3;
                        } else {
                            inputStream.read(updateFirmwareInstructionCheck);
                        }
                    } else if (processResult == 1) {
                        byte[] buffer;
                        List<Byte> frame = DataGenerator.generateSendInstructionWithCrc(updateFirmwareInstructionCheck, 1, firmware, fileLength);
                        buffer = new byte[frame.size()];
                        for (int i = 0; i < frame.size(); i++) {
                            buffer[i] = frame.get(i);
                        }
                        DataSend.clearCatchStream(inputStream, updateFirmwareInstructionCheck);
                        outputStream.write(buffer);//执行发指令操作
                        isUpdateFail = true;
                        for (int i = 0; i < MAX_REPLY_POLLS; i++) {
                            if (inputStream.available() > 0) {
                                isUpdateFail = false;
                                break;
                            } else {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isUpdateFail) {
                            statusCode = 3;
                        } else {
                            inputStream.read(updateFirmwareInstructionCheck);
                            // On completion success a receipt confirmation is written before
                            // success is reported; no reply to that write is awaited.
                            if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                DataSend.clearCatchStream(inputStream, updateFirmwareInstructionCheck);
                                outputStream.write(DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                                statusCode = 1;
                            } else if (DataCheck.isContainData(updateFirmwareInstructionCheck, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                statusCode = 4;
                            }
                        }
                    } else {
                        statusCode = 3;
                    }
                }
                // Unlike the block-check path, status 4 here reports code 5, the same code as a
                // handshake rejection, while no reply or a malformed reply (3) reports code 6.
                switch (statusCode) {
                    case 1:
                        upgrading = false;
                        upDateDeviceSoftWareCallback.onUpgradeSuccess();
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                    case 2:
                        upgrading = false;
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                    case 3:
                        upgrading = false;
                        upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                    case 4:
                        upgrading = false;
                        upDateDeviceSoftWareCallback.onUpdateAbnormal(5);
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                }
            }
        } catch (IOException e) {
            upDateDeviceSoftWareCallback.onUpdateAbnormal(6);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }


    /**
     * Block size in bytes: the block number the printer requests is multiplied by this to get the
     * byte offset compared with the file length.
     */
    private static final int REQUEST_MAX_SIZE = 200;

    /**
     * Written by cancelUpdateFirmwareRequest and read by the upgrade thread; volatile makes the
     * write visible to that thread without locking. It is only set back to false when a new
     * upgrade starts.
     */
    private static volatile boolean isCancelUpdate = false;

    /**
     * @param resultData         返回的值
     * @param fileLength         文件总长度
     * @param upDateDeviceSoftWareCallback
     * @return
     * @Description 解析块检验字符返回数据
     * -1代表			数据解析错误
     * 0代表			继续循环
     * 1代表			传输完成
     */
    private int updateFirmwareRequestProcessingWithBBC(byte[] resultData, final int fileLength, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // A reply frame is accepted only with the fixed two-byte header, the byte at index 2 equal
        // to (byte) FIRMWARE_REQUEST (-102), the fixed two-byte tail at indices 8 and 9, and index
        // 7 equal to the XOR of indices 2 through 6. Any other reply returns -1, which the caller
        // turns into status 3. The array must hold at least 10 bytes.
        if (!(resultData[0] == 85 && resultData[1] == 85 && resultData[2] == (byte) Constant.FIRMWARE_REQUEST && resultData[8] == -86 && resultData[9] == -86 && resultData[7] == (resultData[2] ^ resultData[3] ^ resultData[4] ^ resultData[5] ^ resultData[6]))) {
            return -1;
        }
        // 每条数据长度为200
        int needData = REQUEST_MAX_SIZE * ((ByteUtil.byte2int(resultData[3]) * 256) + (ByteUtil.byte2int(resultData[4])));
        // needData is the block number from bytes 3 and 4, the first times 256 plus the second,
        // times 200. If byte2int yields 1 and 44, that is block 300, offset 60000; for a
        // 120000-byte file progress is 0.5 and currentProgress 50.
        double progress = (double) needData / (double) fileLength;
        int currentProgress = (int) (progress * 100);
        // Only a change is reported, so repeated requests at the same percentage cause one
        // callback. An empty file gives 0/0 = NaN, which casts to 0. An offset past the end can
        // exceed 100, e.g. 51 blocks of a 10000-byte file gives 102.
        if (currentProgress != mLastUpgradeProgress) {
            //回调进度
            mLastUpgradeProgress = currentProgress;
            upDateDeviceSoftWareCallback.onUpgradeProgress(String.valueOf(mLastUpgradeProgress));
        }
        // Returns 1 once the offset reaches the file end: with a 50100-byte file, request 250
        // (offset 50000) returns 0 and request 251 (offset 50200) returns 1.
        if (needData < fileLength) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * @param resultData         返回的值
     * @param fileLength         文件总长度
     * @param upDateDeviceSoftWareCallback
     * @return
     * @Description 解析CRC校验返回数据
     * -1代表			数据解析错误
     * 0代表			继续循环
     * 1代表			传输完成
     */
    private int updateFirmwareRequestProcessingWithCRC(byte[] resultData, final int fileLength, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
        // The code computed over bytes 2 to 6 must equal bytes 7 to 10, with the tail at 11 and
        // 12, so a valid reply spans indices 0 to 12, three more than the block-check frame. A
        // shorter buffer makes this indexing throw ArrayIndexOutOfBoundsException.
        byte[] checkCode = DataGenerator.generateCyclicRedundancyCheckInstruction(new byte[]{resultData[2], resultData[3], resultData[4], resultData[5], resultData[6]});
        if (!(resultData[0] == 85 && resultData[1] == 85
                && resultData[2] == (byte) Constant.FIRMWARE_REQUEST && resultData[11] == -86
                && resultData[12] == -86 && resultData[7] == checkCode[0]
                && resultData[8] == checkCode[1] && resultData[9] == checkCode[2] && resultData[10] == checkCode[3])) {
            return -1;
        }
        // 每条数据长度为200
        int needData = REQUEST_MAX_SIZE * ((ByteUtil.byte2int(resultData[3]) * 256) + (ByteUtil.byte2int(resultData[4])));
        // Offset, progress and the 0/1 result use the same arithmetic as the block-check parser,
        // so the same numbers apply: block 300 is offset 60000, which is 50% of a 120000-byte
        // file.
        double progress = (double) needData / (double) fileLength;
        int currentProgress = (int) (progress * 100);
        if (currentProgress != mLastUpgradeProgress) {
            //回调进度
            mLastUpgradeProgress = currentProgress;
            upDateDeviceSoftWareCallback.onUpgradeProgress(String.valueOf(mLastUpgradeProgress));
        }
        if (needData < fileLength) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * @Description 取消固件更新请求
     */
    @Override
    public void cancelUpdateFirmwareRequest() {
        // Only raises the flag. The upgrade thread sees it at its next cancel check, and when it
        // acts on it the run ends with no callback. With no upgrade running, the flag stays set
        // until the next setUpdateFirmwareRequest clears it.
        isCancelUpdate = true;
    }
}
