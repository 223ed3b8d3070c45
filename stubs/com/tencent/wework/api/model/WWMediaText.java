// Stand-in for WeCom's SDK text message.
package com.tencent.wework.api.model;

import android.os.Bundle;

public class WWMediaText extends WWBaseMessage {
    public String text;

    public WWMediaText(String text) {
        this.text = text;
    }

    @Override
    public void toBundle(Bundle b) {
        super.toBundle(b);
        b.putString("text", text);
    }
}
