// Stand-in for WeCom's SDK video message: a video file by name and path.
package com.tencent.wework.api.model;

public class WWMediaVideo extends WWMediaFile {
}
