// Stand-in for zxing-lite's camera scanner screen: it needs CameraX, which Maven Central does not serve, and a camera;
// with neither here it closes at once with no scan result.
package com.king.zxing;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
