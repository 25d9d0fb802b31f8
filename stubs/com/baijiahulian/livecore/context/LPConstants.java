// Stand-in for the live-classroom SDK's constants; not the real library.
package com.baijiahulian.livecore.context;

public class LPConstants {
    public enum LPUserType { Student, Teacher }

    public enum LPLinkType { TCP, UDP }

    public enum LPPPTShowWay { Fit, FullScreen }
}
