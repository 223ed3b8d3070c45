// Stand-in for the Baidu face SDK's statuses that a liveness session ends with.
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK, Error_DetectTimeout, Error_LivenessTimeout, Error_Timeout
}
