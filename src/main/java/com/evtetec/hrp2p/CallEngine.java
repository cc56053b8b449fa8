/*
 * Runs one peer-to-peer call session on top of a signaling channel. It joins and leaves a group,
 * keeps a single PeerConnectionClient for the chosen remote peer, and forwards SDP and ICE
 * candidates to it. It also passes data-channel text and file-transfer events to an
 * EngineListener. Most public methods re-post themselves onto the single TaskExecutor thread, so
 * group state, the peer client and transfer state change there in call order. Signaling that
 * arrives before login, when no RTC configuration exists, or before a client exists is held in a
 * SignalMessageQueue. onIceServers and onJoined replay it later. Renderer and track fields are
 * shared across threads under the static lock.
 */
package com.evtetec.hrp2p;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import com.evtetec.hrp2p.signal.ForwardingSignalChannel;
import com.evtetec.hrp2p.signal.JsonSignalChannel;
import com.evtetec.hrp2p.signal.SignalChannel;
import com.evtetec.hrp2p.signal.SignalMessageQueue;
import com.weltarix.p2p.utils.TaskExecutor;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrameCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

// 单例
public class CallEngine implements PeerConnectionClient.PCClientListener, SignalChannel.SignalListener {
    private final String userId; // user should provide this!
    private final Context context;
    /**
     * Random id from IdGenerator, fixed for the engine's lifetime. It is given to the signal
     * channel and used to skip the local entry in group peer lists.
     */
    private String localPeerId; // generated
    private String groupId;
    private EngineListener listener;
    /**
     * Null until onIceServers runs. onJoined and onGroupPeers check it to decide between
     * connecting now and queueing the peer for later.
     */
    private PeerConnection.RTCConfiguration rtcConfiguration;
    private JsonSignalChannel signalClient;
    /**
     * Holds early peers, SDP and candidates. onIceServers drains the peers, and onJoined drains
     * the messages.
     */
    private SignalMessageQueue signalBuffer;
    /**
     * Remembered so that a client created later in onJoined starts audio at once.
     */
    private boolean audioEnabled;

    EglBase eglBase;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Read by RejoinTask, so a scheduled rejoin is dropped if leaveGroup or joinGroup changed the
     * state first.
     */
    private GroupState groupState;
    /**
     * Single worker thread on which nearly all state changes run. Methods check isExecutorThread
     * and re-post themselves when called from elsewhere.
     */
    private TaskExecutor taskExecutor;
    /**
     * At most one client at a time. onJoined replaces it, and closePeerClient sets it to null.
     */
    private PeerConnectionClient peerClient;
    private boolean remoteReady;
    private SurfaceViewRenderer surfaceRenderer;
    private VideoRenderer videoRenderer;
    private VideoTrack localTrack;
    private VideoTrack remoteTrack;
    /**
     * Created once in the constructor and never replaced. release and disconnects only reset its
     * state.
     */
    private FileTransfer fileTransfer;
    /**
     * Guards the surface, EGL, renderer and track fields, which are touched both on the executor
     * thread and on caller threads such as createSurfaceView.
     */
    private static final Object lock = new Object();

    private static CallEngine instance;

    public interface EngineListener {
        void onLogin(); //signal login finished

        void onConnected(); //data channel open

        void onDisconnected(); //peer connection disconnected

        void onVideoState(String peerId, boolean hasVideo);

        void onMessage(String text);

        void onFileMessage(MessageCodec.SystemMessage message);

        void onError(); //signal error

        void onFrameCaptured(String path); // on frame captured
    }

    enum GroupState {left, joined, rejoining}

    private EngineListener emptyListener = new EngineListener() {
        public void onVideoState(String peerId, boolean hasVideo) {
        }

        public void onMessage(String text) {
        }

        public void onFileMessage(MessageCodec.SystemMessage message) {
        }

        public void onConnected() {
        }

        public void onDisconnected() {
        }

        public void onLogin() {
        }

        public void onError() {
        }

        public void onFrameCaptured(String path) {

        }

    };

    /**
     * Builds the engine lazily. Later calls return the first instance and ignore their context and
     * uid arguments.
     */
    public static synchronized CallEngine getInstance(Context context, String uid) {
        if (instance == null)
            instance = new CallEngine(context, uid);
        return instance;
    }

    private CallEngine(Context context, String uid) {
        this.userId = uid;
        this.context = context;
        listener = emptyListener;
        fileTransfer = new FileTransfer();
        groupId = null;
        groupState = GroupState.left;
        // The id must exist before the signal channel, which is constructed with it two lines
        // below.
        localPeerId = generateLocalId();
        taskExecutor = new TaskExecutor();
        // Started before the signal channel gets it, so anything that channel posts has a running
        // thread.
        taskExecutor.start();
        signalClient = new JsonSignalChannel(uid, localPeerId, this, taskExecutor);
        signalBuffer = new SignalMessageQueue();
    }

    private String generateLocalId() {
        return IdGenerator.generateId();
    }

    /**
     * Only queues creation and returns true at once, before it is known whether creation worked.
     * Each peer client built in onJoined receives whatever factory exists at that moment.
     */
    public boolean initFactory() {
        taskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                createFactory();
            }
        });
        return true;
    }

    private void createFactory() {
        // Repeat calls do nothing once a factory exists. If global init fails, the field stays
        // null and a later call tries again.
        if (peerConnectionFactory == null) {
            PeerConnectionFactory.initializeFieldTrials(null);
            //init factory
            boolean success = PeerConnectionFactory.initializeAndroidGlobals(context, false, true, true);

            if (success) {
                peerConnectionFactory = new PeerConnectionFactory();
            }
        }
    }


    /**
     * If a surface already exists, the track is shown at once. Otherwise it is parked in
     * localTrack until createSurfaceView attaches it.
     */
    void onLocalVideoTrack(final VideoTrack track) {
        synchronized (lock) {
            if (surfaceRenderer != null) {
                attachRemoteTrack(track);
            } else
                localTrack = track;
        }
    }

    private void attachRemoteTrack(final VideoTrack track) {
        // Re-posts itself to the executor. There, under the lock, any previously shown track loses
        // its renderer first, then the new track gets a fresh VideoRenderer on the current
        // surface.
        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    attachRemoteTrack(track);
                }
            });
        } else {
            synchronized (lock) {
                if (remoteTrack != null)
                    detachRemoteTrack(remoteTrack);
                remoteTrack = track;
                videoRenderer = new VideoRenderer(surfaceRenderer);
                remoteTrack.addRenderer(videoRenderer);
            }
        }
    }

    /**
     * Clears whichever field holds this track. The renderer is only removed when the track is the
     * displayed remoteTrack.
     */
    private void detachRemoteTrack(final VideoTrack track) {
        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    detachRemoteTrack(track);
                }
            });
        } else {
            synchronized (lock) {
                if (localTrack == track) localTrack = null;
                if (remoteTrack == track) {
                    remoteTrack.removeRenderer(videoRenderer);
                    remoteTrack = null;
                    videoRenderer = null;
                }
            }
        }
    }

    /**
     * Detaches the displayed track, if any. The detaching itself runs on the executor thread.
     */
    void clearRemoteTrack() {
        if (remoteTrack != null) detachRemoteTrack(remoteTrack);
    }


    /**
     * Builds a new EGL context and a renderer that fills its parent and crops to keep the aspect
     * ratio. On any exception it returns null. A track parked earlier by onLocalVideoTrack is
     * attached here and the parking field cleared.
     */
    public SurfaceView createSurfaceView(int width, int height) {
        synchronized (lock) {
            try {
                eglBase = new EglBase();
                surfaceRenderer = new SurfaceViewRenderer(context);
                surfaceRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                // A value of -1 is ViewGroup.LayoutParams.MATCH_PARENT, applied to both width and
                // height.
                surfaceRenderer.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                surfaceRenderer.init(eglBase.getContext(), null);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (localTrack != null) {
                attachRemoteTrack(localTrack);
                localTrack = null;
            }
            return surfaceRenderer;
        }
    }


    public void setListener(EngineListener l) {
        // Passing null restores the no-op listener.
        listener = (l == null) ? emptyListener : l;
    }

    @Override
    public void onLeaderSet(String peerId) {
        // Remembered so that a client created later in onJoined is also marked ready.
        remoteReady = true;
        if (peerClient != null){
            peerClient.setRemoteReady();
        }
    }

    /**
     * After login, connects to the first remote peer with role "0" through onJoined. If no peer
     * qualifies, it closes the current client. Before login, the whole list goes to the queue, and
     * onIceServers replays it.
     */
    @Override
    public void onGroupPeers(List<SignalChannel.SignalPeer> peers) {
        Log.i("HREngine", "onGroupPeers");
        if (rtcConfiguration != null) {
            // call the first peer whose type is 0:
            boolean success = false;
            for (SignalChannel.SignalPeer peer : peers) {
                // The local entry is skipped so the engine never connects to itself. Only the
                // first match is used.
                if (!peer.id.equals(localPeerId) && peer.role.equals("0")) {
                    onJoined(peer.id);
                    success = true;
                    break;
                }
            }
            if (!success && peerClient != null) {
                closePeerClient();
            }
            return;
        }
        Log.i("HREngine", "onGroupPeers:configuration null!");

        // Handed to the queue together with the local id. onIceServers takes the peers back with
        // takePeers.
        signalBuffer.resetPeers(peers, localPeerId);
    }

    /**
     * Closes and drops the single client, and does nothing when none exists.
     */
    private void closePeerClient() {
        if (peerClient != null) {
            peerClient.close();
            peerClient = null;
        }
    }

    /**
     * Under the lock, releases the surface, unlinks the displayed track's renderer, releases the
     * EGL context and forgets any parked track.
     */
    public void releaseRenderers() {
        synchronized (lock) {
        if (surfaceRenderer != null) {
            surfaceRenderer.release();
            surfaceRenderer = null;
        }
        if (remoteTrack != null) {
            remoteTrack.removeRenderer(videoRenderer);
            remoteTrack = null;
            videoRenderer = null;
        }
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
            localTrack = null;
        }
    }

    /**
     * On the executor thread, this stops audio, leaves the group (which also closes the peer
     * client), resets any file transfer, then releases the renderers.
     */
    public void release() {
        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    release();
                }
            });
        } else {

            stopAudio();
            leaveGroup();
            closeFileTransfer();
            closePeerClient();
            releaseRenderers();
        }
    }

    /**
     * Deletes any partly received file and returns the transfer to init. I/O errors are only
     * printed.
     */
    private void closeFileTransfer() {
        if (fileTransfer != null) {
            try {
                fileTransfer.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Off the executor thread it queues itself and returns true even if no client exists when it
     * runs. On that thread, false means there is no peer client.
     */
    public boolean sendText(final String text) {
        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    sendText(text);
                }
            });
            return true;
        } else {
            if (peerClient == null) return false;
            peerClient.sendText(text);
            return true;
        }
    }

    /**
     * Clearing groupId and leaving the state at left makes any scheduled RejoinTask do nothing.
     */
    public void leaveGroup() {

        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    leaveGroup();
                }
            });
        } else {
            groupState = GroupState.left;
            groupId = null;

            leaveSignal();
        }
    }

    /**
     * Leaves at the signal layer and closes the client, but keeps groupId and groupState.
     * tempLeaveGroup relies on both to rejoin.
     */
    void leaveSignal() {
        signalClient.leaveGroup();
        closePeerClient();
    }

    // temp left
    void tempLeaveGroup() {
        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    tempLeaveGroup();
                }
            });
        } else {
            Log.i("HREngine", "tempLeaveGroup...");
            if (groupState == GroupState.joined && groupId != null) {
                groupState = GroupState.rejoining;
                taskExecutor.executeDelayed(new RejoinTask(groupId), 1000L); //rejoin after 1 second
            }
            leaveSignal();
        }

    }

    /**
     * The peerId field holds the groupId captured when the task was scheduled.
     */
    class RejoinTask implements Runnable {
        String peerId;

        public RejoinTask(String peerId) {
            this.peerId = peerId;
        }

        @Override
        public void run() {
            Log.i("HREngine", "RejoinTask: rejoining group...");
            // Runs only if still rejoining the same group. A later leaveGroup (left, null id) or
            // joinGroup (joined) discards it.
            if (groupState == GroupState.rejoining && peerId.equals(groupId)) {
                groupState = GroupState.joined;
                signalClient.joinGroup(peerId);
            }
        }
    }

    /**
     * Always returns true, and the join happens on the executor. Setting joined also cancels a
     * pending rejoin, because RejoinTask requires the rejoining state.
     */
    public boolean joinGroup(final String group) {
        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    joinGroup(group);
                }
            });
        } else {
            groupState = GroupState.joined;
            groupId = group;
            signalClient.joinGroup(group);
        }
        return true;
    }



    /**
     * The flag is cleared even without a client, so a client created later starts without audio.
     */
    public void stopAudio() {

        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    stopAudio();
                }
            });
        } else {
            audioEnabled = false;
            if (peerClient != null) {
                peerClient.stopAudio();
            }
        }

    }

    /**
     * Only passes deviceId to the signal channel's online check, on the caller's thread. Nothing
     * goes through the peer client.
     */
    public void sendToGroup(String deviceId){
        signalClient.checkDeviceOnline(deviceId);
    }

    /**
     * Always returns true. The flag is kept so that onJoined can enable audio on a client created
     * later.
     */
    public boolean startAudio() {

        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    startAudio();
                }
            });
        } else {
            audioEnabled = true;

            if (peerClient != null) {
                peerClient.startAudio();
            }
        }

        return true;
    }

    @Override
    public void onSessionDescription(final String peerId, final SessionDescription sessionDescription) {
        // Without a peer client, SDP and candidates are buffered, and onJoined replays them
        // once a client for that peer exists.
        if (peerClient != null) {
            peerClient.getSignalChannel().getListener().onSessionDescription(peerId, sessionDescription);
        } else {
            signalBuffer.addSdp(peerId, sessionDescription);
        }
    }

    /**
     * Same routing as onSessionDescription: the candidate goes straight to the client's listener
     * when a client exists, and is otherwise queued for onJoined.
     */
    @Override
    public void onIceCandidate(final String peerId, final IceCandidate iceCandidate) {


        if (peerClient != null) {
            peerClient.getSignalChannel().getListener().onIceCandidate(peerId, iceCandidate);
        } else {
            signalBuffer.addIceCandidate(peerId, iceCandidate);
        }
    }

    /**
     * Acts as the login point. It stores the configuration, tells the listener onLogin, then
     * replays any peers queued before login.
     */
    @Override
    public void onIceServers(List<PeerConnection.IceServer> iceServers) {
        rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
        Log.i("HREngine", "onLogin");

        listener.onLogin();

        // sent queued peers;
        List<SignalChannel.SignalPeer> peers = signalBuffer.takePeers();
        if (peers.size() > 0) {
            // The configuration is already set above, so onGroupPeers now connects instead of
            // queueing the list again.
            onGroupPeers(peers);
        }

    }


    /**
     * A closed signal channel is reported as onError.
     */
    @Override
    public void onClosed() {
        listener.onError();
    }

    @Override
    public void onDeviceOnline(String peerId, boolean hasVideo) {
        listener.onVideoState(peerId, hasVideo);
    }

    @Override
    public void onJoined(final String peerId) {

        // Before login there is no RTC configuration, so the peer is queued with role "0", and
        // onIceServers replays it through onGroupPeers.
        if (rtcConfiguration == null) {
            //queue it for later actions
            Log.i("HREngine", "onPeerJoined queuePeerJoined ");
            signalBuffer.addPeer(peerId, "0");
            return;
        }
        Log.i("HREngine", "onPeerJoined:" + peerId);
        // A join for the peer already in use is ignored. Any other peer replaces the current
        // client, so only one connection exists.
        if (peerClient != null) {
            if (peerClient.getPeerId().equals(peerId))
                return;
            else
                closePeerClient();
        }
        // The client signals through a ForwardingSignalChannel around signalClient and shares the
        // engine's executor and factory.
        peerClient = new PeerConnectionClient(peerId, new ForwardingSignalChannel(signalClient), rtcConfiguration, peerConnectionFactory, taskExecutor);
        peerClient.setListener(this);
        // Ready and audio flags recorded before this client existed are applied now.
        if (remoteReady) peerClient.setRemoteReady();
        if (audioEnabled) peerClient.startAudio();
        // send buffered signal messages:
        for (SignalMessageQueue.QueuedMessage msg = signalBuffer.pollMessage(); msg != null; msg = signalBuffer.pollMessage()) {
            // The loop polls until the queue returns null. Messages for this peer are replayed to
            // the new client, and the others are polled without being used.
            if (peerId.equals(msg.peerID)) {
                Log.i("HREngine", "sending buffered message:"+msg);
                switch (msg.type) {
                    case candidate:
                        peerClient.getSignalChannel().getListener().onIceCandidate(peerId, (IceCandidate) msg.payload);
                        break;
                    case sdp:
                        peerClient.getSignalChannel().getListener().onSessionDescription(peerId, (SessionDescription) msg.payload);
                        break;
                }
            }
        }
    }

    @Override
    public void onPCConnected(PeerConnectionClient client) {
    }

    /**
     * onConnected fires when the data channel opens, not when the peer connection connects.
     */
    @Override
    public void onDataChannelOpen(PeerConnectionClient client) {
        Log.i("HREngine", "onDataChannelOpen, call onConnected");
        listener.onConnected();
    }

    @Override
    public void onPCDisconnected(PeerConnectionClient client) {
        Log.i("HREngine", "disconnected because of onPCDisconnected");
        // fileTransfer is set in the constructor, so the abort notice is posted on every
        // disconnect, even with no transfer running. Both tasks go onto the same executor, so the
        // listener sees the abort before onDisconnected.
        if (fileTransfer != null) {
        // Closes and deletes any partial download at once, and returns the transfer to init.
        fileTransfer.abortReceive();
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onFileMessage(new MessageCodec.SystemMessage(MessageCodec.SystemType.LIVE_EVENT_FILE_ABORT));
                }
            });
        }
        // tempLeaveGroup runs before onDisconnected in the same task, so the rejoin is already
        // scheduled when the listener hears of the disconnect.
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                tempLeaveGroup();   // re-join the group and initiate the one who joined
                listener.onDisconnected();
            }
        });

    }

    /**
     * Routes by type: user text goes to onMessage, file-control messages pass through FileTransfer
     * and reach the listener only when it returns true, and chunks go to the open file. Example:
     * ACCEPT in state GetSent becomes Receiving and is reported, while ACCEPT in init returns
     * false and is not reported. Off the executor thread, handleMessage queues itself and returns
     * true, so the listener hears first. Other system types are ignored.
     */
    @Override
    public void onDataChannelMessage(PeerConnectionClient client, MessageCodec.Message message) {
        switch (message.type) {
            case user:
                MessageCodec.UserMessage userMessage = (MessageCodec.UserMessage) message;
                listener.onMessage(userMessage.text);
                break;
            case system:
                MessageCodec.SystemMessage systemMessage = (MessageCodec.SystemMessage) message;
                switch (systemMessage.systemType) {
                    case LIVE_EVENT_FILE_GET_REQUEST:
                    case LIVE_EVENT_FILE_PUT_REQUEST:
                    case LIVE_EVENT_FILE_PROGRESS:
                    case LIVE_EVENT_FILE_ACCEPT:
                    case LIVE_EVENT_FILE_ABORT:
                    case LIVE_EVENT_FILE_REJECT:
                    case LIVE_EVENT_FILE_FINISH:
                        try {
                            if (fileTransfer.handleMessage(systemMessage))
                                listener.onFileMessage(systemMessage);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case chunk:
                try {
                    fileTransfer.writeChunk((MessageCodec.ChunkMessage) message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Tracks one incoming file. The state goes from init to GetSent when the request is prepared,
     * to Receiving on ACCEPT, and back to init on FINISH, ABORT, REJECT, a write error or reset.
     * Chunks are written only in Receiving.
     */
    private class FileTransfer {

        private FileOutputStream outputStream;
        TransferState state;
        final Object lock = new Object();
        String filePath;

        public FileTransfer() {
            state = TransferState.init;
        }

        /**
         * Opens the local destination file. An active transfer is aborted toward the peer and its
         * file deleted first. Off the executor thread it queues itself and returns true without
         * knowing the outcome.
         */
        public boolean startReceive(final String peerPath, final String path) throws IOException {

            if (!taskExecutor.isExecutorThread()) {
                taskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            startReceive(peerPath, path);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;

            } else {
                if (peerClient == null) return false;

                switch (state) {
                    case init:
                        break;
                    case GetSent:
                    case Receiving:
                        peerClient.sendMessage(new MessageCodec.SystemMessage(MessageCodec.SystemType.LIVE_EVENT_FILE_ABORT));
                        // On the executor thread this runs at once, so the old file is deleted and
                        // filePath cleared before the new path is set.
                        closeAndDelete();
                        break;
                    default:
                        return false;
                }
                filePath = path;
                File file = new File(filePath);
                // An existing file is replaced by an empty one, and missing parent directories are
                // created before the stream opens.
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                }
                File pathFile = file.getParentFile();
                if (pathFile != null && !pathFile.exists()) {
                    pathFile.mkdirs();
                }

                outputStream = new FileOutputStream(file);

                state = TransferState.GetSent;

                return true;
            }
        }

        public void reset() throws IOException {
            closeAndDelete();
            state = TransferState.init;
        }

        private void closeAndDelete() throws IOException {
            closeFile(true);
        }

        /**
         * With the flag set, the file is deleted immediately. finishReceive passes false to keep
         * the finished file. filePath is cleared either way.
         */
        private void closeFile(final boolean deleteOnExit) throws IOException {
            if (!taskExecutor.isExecutorThread()) {
                taskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            closeFile(deleteOnExit);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (deleteOnExit && filePath != null) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (filePath != null)
                    filePath = null;
            }
        }

        /**
         * Writes only while Receiving with an open stream, and other chunks are dropped. Each
         * written chunk is acknowledged with its serial.
         */
        private void writeChunk(final MessageCodec.ChunkMessage chunk) throws IOException {
            if (!taskExecutor.isExecutorThread()) {
                taskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            writeChunk(chunk);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                if (peerClient == null) return;
                if (state == TransferState.Receiving && outputStream != null) {
                    try {
                        outputStream.write(chunk.data);
                        //send chunk ACK here:
                        peerClient.sendMessage(new MessageCodec.ChunkAckMessage(chunk.serial));
                    } catch (IOException e) {
                        //break the transmit on error
                        peerClient.sendMessage(new MessageCodec.SystemMessage(MessageCodec.SystemType.LIVE_EVENT_FILE_ABORT));
                        listener.onFileMessage(new MessageCodec.SystemMessage(MessageCodec.SystemType.LIVE_EVENT_FILE_ABORT));
                        closeAndDelete();
                        state = TransferState.init;
                        // Rethrown after both sides were told of the abort and the partial file
                        // removed. Callers such as onDataChannelMessage only print it.
                        throw e;
                    }
                }
            }
        }

        /**
         * Applies a control message and returns false only for an ACCEPT outside GetSent. Request
         * and progress types fall through to true without changing state.
         */
        public boolean handleMessage(final MessageCodec.SystemMessage message) throws IOException {
            Log.i("HREngine", "handleIncomingMessage:" + message);
            if (!taskExecutor.isExecutorThread()) {
                taskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            handleMessage(message);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                switch (message.systemType) {
                    case LIVE_EVENT_FILE_ACCEPT:
                        switch (state) {
                            case GetSent:
                                //start transferring
                                state = TransferState.Receiving;
                                return true;
                            default:
                                return false;
                        }

                    case LIVE_EVENT_FILE_ABORT:
                        closeAndDelete();
                        state = TransferState.init;
                        return true;

                    case LIVE_EVENT_FILE_REJECT:
                        closeAndDelete();
                        state = TransferState.init;
                        return true;

                    case LIVE_EVENT_FILE_FINISH:
                        // FINISH keeps the received file: finishReceive closes the stream without
                        // deleting, unlike ABORT and REJECT.
                        state = TransferState.init;
                        finishReceive();
                        return true;

                    default:
                        break;
                }
            }
            return true;
        }

        private void finishReceive() throws IOException {
            closeFile(false);
        }

        /**
         * Both checks return true unconditionally, so acceptFile and rejectFile fail only when
         * there is no peer client.
         */
        public boolean canAccept(String peerPath) {
            return true;
        }

        public boolean canReject() {
            return true;
        }

        /**
         * Cleans up only an active transfer but always returns true, so abortFile sends ABORT
         * whenever a client exists.
         */
        public boolean abortReceive() {
            switch (state) {
                case GetSent:
                case Receiving:
                    try {
                        closeAndDelete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    state = TransferState.init;
                    break;
            }
            return true;
        }
    }

    public enum TransferState {//状态定义
        init,
        GetSent,
        Receiving,
    }

    /**
     * Requests a file from the peer. startReceive opens sendPath locally, then a GET_REQUEST
     * carrying peerPath and sendPath is sent. The method returns 0 when queued or sent. It returns
     * -1 when there is no client, when startReceive refuses, or when opening the file fails.
     */
    public int sendFile(final String peerPath, final String sendPath) {
        int ret = 0;
        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    sendFile(peerPath, sendPath);
                }
            });
        } else {
            if (peerClient == null) return -1;
            try {
                if (fileTransfer.startReceive(peerPath, sendPath)) {
                    peerClient.sendMessage(new MessageCodec.SystemMessage(MessageCodec.SystemType.LIVE_EVENT_FILE_GET_REQUEST, "peerpath=" + peerPath, sendPath));
                    return ret;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            ret = -1;
        }
        return ret;
    }

    /**
     * Sends ACCEPT naming peerPath. It returns -1 only when run on the executor thread without a
     * client.
     */
    public int acceptFile(final String peerPath) {
        int ret = 0;
        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    acceptFile(peerPath);
                }
            });
        } else {
            if (peerClient == null) return -1;
            if (fileTransfer.canAccept(peerPath)) {
                peerClient.sendMessage(new MessageCodec.SystemMessage(MessageCodec.SystemType.LIVE_EVENT_FILE_ACCEPT, peerPath));
            } else
                ret = -1;
        }
        return ret;
    }

    /**
     * Only tells the peer. Local transfer state is left as is.
     */
    public void rejectFile() {
        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    rejectFile();
                }
            });
        } else {
            if (peerClient == null) return;
            if (fileTransfer.canReject()) {
                peerClient.sendMessage(new MessageCodec.SystemMessage(MessageCodec.SystemType.LIVE_EVENT_FILE_REJECT));
            }
        }
    }

    /**
     * The local partial file is deleted before ABORT is sent.
     */
    public void abortFile() {
        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    abortFile();
                }
            });
        } else {
            if (peerClient == null) return;
            if (fileTransfer.abortReceive()) {
                peerClient.sendMessage(new MessageCodec.SystemMessage(MessageCodec.SystemType.LIVE_EVENT_FILE_ABORT));
            }
        }
    }

    /**
     * Off the executor thread it returns true before knowing whether a surface exists. The
     * listener gets the final path when the renderer's capturer finishes.
     */
    public boolean captureFrame(final String fileName) {
        if (!taskExecutor.isExecutorThread()) {
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    captureFrame(fileName);
                }
            });
            return true;
        } else {
            if (surfaceRenderer == null) return false;
            String path = fileName;
            // Relative names go under external storage, so "shot.jpg" becomes that directory, then
            // a separator, then "shot.jpg". A name starting with the separator is used as given.
            if (!fileName.startsWith(File.separator)) {
                path = Environment.getExternalStorageDirectory() + File.separator + fileName;
            }
            surfaceRenderer.getFrameCapturer().requestCaptureFrame(path, new VideoFrameCapturer.FrameCaptureObserver() {
                @Override
                public void onFrameCaptured(String path) {
                    listener.onFrameCaptured(path);
                }
            });
            return true;
        }
    }
}
