// Stand-in for WeCom's SDK link message.
package com.tencent.wework.api.model;

import android.os.Bundle;

public class WWMediaLink extends WWBaseMessage {
    public String webpageUrl;
    public String title;
    public String description;
    public String thumbUrl;

    @Override
    public void toBundle(Bundle b) {
        super.toBundle(b);
        b.putString("webpageUrl", webpageUrl);
        b.putString("title", title);
        b.putString("description", description);
        b.putString("thumbUrl", thumbUrl);
    }
}
