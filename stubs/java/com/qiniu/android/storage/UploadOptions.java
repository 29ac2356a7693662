// Stand-in for the Qiniu Android SDK: UploadOptions. The app always passes null, so no option is kept.
package com.qiniu.android.storage;

public final class UploadOptions {
}
