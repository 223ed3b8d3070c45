// Stand-in for WeCom's SDK image message: an image file by name and path.
package com.tencent.wework.api.model;

public class WWMediaImage extends WWMediaFile {
}
