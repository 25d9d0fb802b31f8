// Stand-in for the live-classroom SDK's room and its live service; not the real library. The
// room lives in memory: what happens in it is what its own user does.
package com.baijiahulian.livecore.context;

import com.baijiahulian.livecore.listener.OnPhoneRollCallListener;
import com.baijiahulian.livecore.models.imodels.IAnnouncementModel;
import com.baijiahulian.livecore.models.imodels.ILoginConflictModel;
import com.baijiahulian.livecore.models.imodels.IMediaControlModel;
import com.baijiahulian.livecore.models.imodels.IMediaModel;
import com.baijiahulian.livecore.models.imodels.IMessageModel;
import com.baijiahulian.livecore.models.imodels.IUserInModel;
import com.baijiahulian.livecore.models.imodels.IUserModel;
import com.baijiahulian.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiahulian.livecore.wrapper.LPPlayer;
import com.baijiahulian.livecore.wrapper.LPRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class LiveRoom {
    private final List<PublishSubject<?>> subjects = new ArrayList<PublishSubject<?>>();
    private final User currentUser;
    private final ChatVM chatVM = new ChatVM();
    private final SpeakQueueVM speakQueueVM = new SpeakQueueVM();
    private final OnlineUserVM onlineUserVM = new OnlineUserVM();
    private final LPRecorder recorder = new LPRecorder(this.<LPConstants.LPLinkType>subject());
    private final LPPlayer player = new LPPlayer(this.<LPConstants.LPLinkType>subject());
    private final PublishSubject<Integer> userNumber = subject();
    private final PublishSubject<IUserInModel> userIn = subject();
    private final PublishSubject<String> userOut = subject();
    private final PublishSubject<Boolean> forbidAllChat = subject();
    private final PublishSubject<ILoginConflictModel> loginConflict = subject();
    private final PublishSubject<IAnnouncementModel> announcementChange = subject();
    private final PublishSubject<Void> classStart = subject();
    private final PublishSubject<Void> classEnd = subject();
    /** No teacher has posted anything yet. */
    private final Announcement announcement = new Announcement();
    /** A new room opens on one blank whiteboard page. */
    private final List<LPDocListViewModel.DocModel> docList =
            Collections.singletonList(new LPDocListViewModel.DocModel("0", 0));
    private OnLiveRoomListener onLiveRoomListener;
    private OnPhoneRollCallListener onRollCallListener;

    public LiveRoom(String userId, String name, LPConstants.LPUserType type, String avatar) {
        currentUser = new User(userId, name, type, avatar);
    }

    private <T> PublishSubject<T> subject() {
        PublishSubject<T> s = PublishSubject.create();
        subjects.add(s);
        return s;
    }

    public ChatVM getChatVM() {
        return chatVM;
    }

    public SpeakQueueVM getSpeakQueueVM() {
        return speakQueueVM;
    }

    public OnlineUserVM getOnlineUserVM() {
        return onlineUserVM;
    }

    public LPRecorder getRecorder() {
        return recorder;
    }

    public LPPlayer getPlayer() {
        return player;
    }

    public IUserModel getCurrentUser() {
        return currentUser;
    }

    public List<LPDocListViewModel.DocModel> getDocList() {
        return docList;
    }

    public Observable<Integer> getObservableOfUserNumberChange() {
        return userNumber;
    }

    public Observable<IUserInModel> getObservableOfUserIn() {
        return userIn;
    }

    public Observable<String> getObservableOfUserOut() {
        return userOut;
    }

    public Observable<Boolean> getObservableOfForbidAllChatStatus() {
        return forbidAllChat;
    }

    public Observable<ILoginConflictModel> getObservableOfLoginConflict() {
        return loginConflict;
    }

    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        return announcementChange;
    }

    public Observable<Void> getObservableOfClassStart() {
        return classStart;
    }

    public Observable<Void> getObservableOfClassEnd() {
        return classEnd;
    }

    public void requestAnnouncement() {
        announcementChange.onNext(announcement);
    }

    public void requestClassStart() {
        classStart.onNext(null);
    }

    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
        onLiveRoomListener = listener;
    }

    public void setOnRollCallListener(OnPhoneRollCallListener listener) {
        onRollCallListener = listener;
    }

    /** Ends every stream of the room; later requests deliver nothing. */
    public void quitRoom() {
        for (PublishSubject<?> s : subjects) {
            s.onCompleted();
        }
        onLiveRoomListener = null;
        onRollCallListener = null;
    }

    public class ChatVM {
        private final PublishSubject<IMessageModel> receive = subject();

        /** The service hands every message back to the room, the sender's own included. */
        public void sendMessage(String content) {
            receive.onNext(new Message(currentUser, content));
        }

        public Observable<IMessageModel> getObservableOfReceiveMessage() {
            return receive;
        }
    }

    public class SpeakQueueVM {
        /** Users on stage with their media; a student only listens, so it starts empty. */
        private final List<IMediaModel> speakQueue = new ArrayList<IMediaModel>();
        private final List<IMediaModel> applyList = new ArrayList<IMediaModel>();
        private final PublishSubject<List<IMediaModel>> activeUsers = subject();
        private final PublishSubject<IMediaControlModel> mediaControl = subject();
        private final PublishSubject<IMediaModel> mediaChange = subject();
        private final PublishSubject<IMediaModel> mediaNew = subject();

        public List<IMediaModel> getSpeakQueueList() {
            return speakQueue;
        }

        public List<IMediaModel> getApplyList() {
            return applyList;
        }

        public void requestActiveUsers() {
            activeUsers.onNext(new ArrayList<IMediaModel>(speakQueue));
        }

        public Observable<List<IMediaModel>> getObservableOfActiveUsers() {
            return activeUsers;
        }

        public Observable<IMediaControlModel> getObservableOfMediaControl() {
            return mediaControl;
        }

        public Observable<IMediaModel> getObservableOfMediaChange() {
            return mediaChange;
        }

        public Observable<IMediaModel> getObservableOfMediaNew() {
            return mediaNew;
        }
    }

    public class OnlineUserVM {
        private final PublishSubject<List<IUserModel>> onlineUsers = subject();

        public Observable<List<IUserModel>> getObservableOfOnlineUser() {
            return onlineUsers;
        }
    }

    private static class User implements IUserModel {
        final String userId, name, avatar;
        final LPConstants.LPUserType type;

        User(String userId, String name, LPConstants.LPUserType type, String avatar) {
            this.userId = userId;
            this.name = name;
            this.type = type;
            this.avatar = avatar;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public LPConstants.LPUserType getType() {
            return type;
        }
    }

    private static class Message implements IMessageModel {
        final IUserModel from;
        final String content;

        Message(IUserModel from, String content) {
            this.from = from;
            this.content = content;
        }

        public IUserModel getFrom() {
            return from;
        }

        public String getContent() {
            return content;
        }
    }

    private static class Announcement implements IAnnouncementModel {
        public String getContent() {
            return "";
        }

        public String getLink() {
            return "";
        }
    }
}
