// Stand-in for the Tencent GDT ad pattern constants com.qq.e.comm.constants.AdPatternType.
// The app's AdLoader treats pattern 2 as the video pattern.
package com.qq.e.comm.constants;

public class AdPatternType {
    public static final int NATIVE_VIDEO = 2;
}
