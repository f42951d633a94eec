package com.obvito.WebEye;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 바코드 스캔을 위해 만들어 진 Class
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
