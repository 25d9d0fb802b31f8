// Stand-in for the live-classroom SDK's model; not the real library.
package com.baijiahulian.livecore.models.imodels;

public interface IMessageModel {
    IUserModel getFrom();

    String getContent();
}
