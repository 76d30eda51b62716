package com.tencent.cloud.huiyansdkface.facelight.process;

/** Stand-in for the Tencent face verify status holder: only the verify modes. */
public class FaceVerifyStatus {

    public enum Mode {
        GRADE
    }
}
