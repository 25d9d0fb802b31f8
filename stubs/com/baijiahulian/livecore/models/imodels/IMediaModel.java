// Stand-in for the live-classroom SDK's model; not the real library.
package com.baijiahulian.livecore.models.imodels;

public interface IMediaModel {
    IUserModel getUser();

    boolean isVideoOn();
}
