// Small working replacement for the scanner screen that this package embedded. Skeleton: the
// camera and the decoding arrive with issue 5.
package com.obmelor.mobile87.google.zxing.client.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
