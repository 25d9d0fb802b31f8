// Stand-in for the live-classroom SDK's model; not the real library.
package com.baijiahulian.livecore.models.imodels;

import com.baijiahulian.livecore.context.LPConstants;

public interface IUserModel {
    String getUserId();

    String getName();

    String getAvatar();

    LPConstants.LPUserType getType();
}
