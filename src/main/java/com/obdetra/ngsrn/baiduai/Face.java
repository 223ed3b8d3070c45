/*
 * Prepares the face liveness SDK: initLib passes the license to the SDK singleton and then applies
 * the detection settings. setFaceConfig picks three different actions at random from seven
 * candidates and sets image quality, pose and face size thresholds on the SDK's own config object.
 * The settings must be in place before FaceLivenessExpActivity runs a check.
 */
package com.obdetra.ngsrn.baiduai;

import android.content.Context;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Face {
    /**
     * 初始化Lib
     */
    public static void initLib(Context context, String licenseId, String licenseName) {
        FaceSDKManager.getInstance().initialize(context, licenseId, licenseName);
        setFaceConfig();
    }

    /**
     * 修改配置类FaceConfig中的参数，可为SDK参数赋值
     */
    public static void setFaceConfig() {
        // The SDK's current config is read, changed in place and written back at the end, so
        // fields not set here keep their SDK values.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();
        livenessList.add(LivenessTypeEnum.Eye);
        livenessList.add(LivenessTypeEnum.Mouth);
        livenessList.add(LivenessTypeEnum.HeadUp);
        livenessList.add(LivenessTypeEnum.HeadDown);
        livenessList.add(LivenessTypeEnum.HeadLeft);
        livenessList.add(LivenessTypeEnum.HeadRight);
        livenessList.add(LivenessTypeEnum.HeadLeftOrRight);

        // 随机选取3个不同的活体动作
        List<LivenessTypeEnum> liveType = new ArrayList<LivenessTypeEnum>();
        Random random = new Random();
        int len = livenessList.size();
        Set<Integer> indexes = new HashSet<>();
        // The set drops repeats, so the loop keeps drawing from 0 to 6 until three distinct
        // indexes are held; for example, draws 2, 5, 2, 0 give {2, 5, 0}. With fewer than three
        // candidates the loop would never end.
        while(indexes.size()<3){
            indexes.add(random.nextInt(len));
        }
        // The list follows the set's iteration order, not the draw order, which is fine because
        // the SDK is told to check the actions in random order.
        for (Integer index:indexes){
            liveType.add(livenessList.get(index));
        }

        config.setLivenessTypeList(liveType);
        config.setLivenessRandom(true);// 活体检测在随机顺序检测listLiveness类中的动作

        config.setBlurnessValue(0.5f); // 设置模糊度阀值
        config.setBrightnessValue(40); // 设置最小光照强度阈值
        config.setCropFaceValue(400); // 人脸抠图宽高
        config.setHeadPitchValue(10); // 设置pitch角度阀值
        config.setHeadRollValue(10); // 设置roll角度阀值
        config.setHeadYawValue(10); // 设置yaw角度阀值
        config.setMinFaceSize(200); // 最小人脸尺寸
        config.setNotFaceValue(0.6f); // 设置非人脸阀值
        config.setOcclusionValue(0.5f); // 设置遮挡总阀值
        config.setCheckFaceQuality(true); // 是否开启人脸图片质量检测（模糊、亮度、遮挡检测）
        config.setFaceDecodeNumberOfThreads(2); // 线程池线程最大数
        FaceSDKManager.getInstance().setFaceConfig(config);
    }
}
