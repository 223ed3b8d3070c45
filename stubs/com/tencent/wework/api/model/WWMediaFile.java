// Stand-in for WeCom's SDK file message: a local file by name and path.
package com.tencent.wework.api.model;

import android.os.Bundle;

public class WWMediaFile extends WWBaseMessage {
    public String fileName;
    public String filePath;

    @Override
    public void toBundle(Bundle b) {
        super.toBundle(b);
        b.putString("fileName", fileName);
        b.putString("filePath", filePath);
    }
}
