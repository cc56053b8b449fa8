/*
 * The constructor takes over the signal channel's listener, builds the peer connection, creates
 * the local data channel and starts the first offer, so one instance drives the whole exchange.
 * Incoming descriptions go through setRemoteDescription, which answers offers. Locally created
 * descriptions go through LocalSdp, which sets them and then sends them. The flags connected,
 * audioEnabled and closed are shared between these callbacks and the public methods. close has to
 * be the last call, since it disposes the native connection.
 */
package com.evtetec.hrp2p;

import android.util.Log;

import com.evtetec.hrp2p.signal.SignalChannel;
import com.weltarix.p2p.utils.TaskExecutor;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

import java.nio.ByteBuffer;

/**
 * One WebRTC call to one peer: offers on creation, answers a remote offer, trades candidates
 * through the signal channel, and carries MessageCodec frames on the "data" channel. The remote
 * video track goes to CallEngine's renderer; its media stays off until startAudio. Every event
 * reaches the listener on the executor thread.
 */
public class PeerConnectionClient implements PeerConnection.Observer {
    private static final String TAG = "PCClient";

    /**
     * Every callback goes through post, so none fires after close or while no listener is set.
     */
    public interface PCClientListener {
        void onPCConnected(PeerConnectionClient client);

        void onDataChannelOpen(PeerConnectionClient client);

        void onPCDisconnected(PeerConnectionClient client);

        void onDataChannelMessage(PeerConnectionClient client, MessageCodec.Message message);
    }

    private final String peerId;
    private final SignalChannel signalChannel;
    private final TaskExecutor executor;
    /**
     * One codec per connection. Its receive and nextMessage are called only inside executor tasks.
     */
    private final MessageCodec codec = new MessageCodec();
    private PeerConnection peerConnection;
    /**
     * Holds the locally created channel at first, and is replaced if the peer opens a channel of
     * its own.
     */
    private DataChannel dataChannel;
    /**
     * Null until onAddStream runs, and set back to null by close.
     */
    private MediaStream remoteStream;
    private PCClientListener listener;
    /**
     * True from ICE CONNECTED until a later DISCONNECTED or FAILED. setRemoteReady offers again
     * only while this is false.
     */
    private boolean connected;
    /**
     * Remembers the requested media state, so a stream that arrives after startAudio is enabled at
     * once.
     */
    private boolean audioEnabled;
    /**
     * Set once by close and never cleared. Queued events and newly created descriptions check it
     * before acting.
     */
    private boolean closed;

    public PeerConnectionClient(String peerId, SignalChannel channel, PeerConnection.RTCConfiguration config,
                                PeerConnectionFactory factory, TaskExecutor executor) {
        this.peerId = peerId;
        this.signalChannel = channel;
        this.executor = executor;
        // Replaces any earlier listener on the channel, so descriptions and candidates that arrive
        // on it now reach this client.
        channel.setListener(new SignalChannel.NoOpSignalListener() {
            @Override
            public void onSessionDescription(String peerID, SessionDescription sdp) {
                setRemoteDescription(sdp);
            }

            @Override
            public void onIceCandidate(String peerID, IceCandidate candidate) {
                // Remote candidates are added directly on the signal listener's thread, without
                // going through the executor.
                if (peerConnection != null) {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
        peerConnection = factory.createPeerConnection(config, new MediaConstraints(), this);
        // The channel is created before the first offer, so that offer's SDP already includes the
        // data channel.
        dataChannel = peerConnection.createDataChannel("data", new DataChannel.Init());
        watchDataChannel(dataChannel);
        // Negotiation starts before setListener can be called. Events that run while listener is
        // still null are dropped by post.
        createOffer();
    }

    public void setListener(PCClientListener listener) {
        this.listener = listener;
    }

    public String getPeerId() {
        return peerId;
    }

    public SignalChannel getSignalChannel() {
        return signalChannel;
    }

    /** The peer says it is ready: offer again if the call is not up yet. */
    public void setRemoteReady() {
        if (!connected && !closed) {
            createOffer();
        }
    }

    public void startAudio() {
        // The flag is set as well as applied, so onAddStream can use it if the stream has not
        // arrived yet.
        audioEnabled = true;
        enableRemoteMedia(true);
    }

    public void stopAudio() {
        audioEnabled = false;
        enableRemoteMedia(false);
    }

    public void sendText(String text) {
        sendMessage(new MessageCodec.UserMessage(text));
    }

    public void sendMessage(MessageCodec.Message message) {
        // Messages that find the channel not OPEN are dropped with a warning; nothing is queued
        // for later.
        if (dataChannel == null || dataChannel.state() != DataChannel.State.OPEN) {
            Log.w(TAG, "data channel not open, dropped " + message);
            return;
        }
        dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(codec.encode(message)), true));
    }

    public void close() {
        // Repeated calls return here, so native close and dispose happen only once.
        if (closed) {
            return;
        }
        closed = true;
        if (listener instanceof CallEngine) {
            ((CallEngine) listener).clearRemoteTrack();
        }
        if (dataChannel != null) {
            // Unregistering first stops further state and message callbacks from the channel being
            // torn down.
            dataChannel.unregisterObserver();
            dataChannel.close();
        }
        // A fresh no-op listener means late descriptions or candidates on the channel no longer
        // touch this connection.
        signalChannel.setListener(new SignalChannel.NoOpSignalListener() {
        });
        remoteStream = null;
        peerConnection.close();
        // dispose releases the native object after close, and peerConnection must not be used
        // after this point.
        peerConnection.dispose();
    }

    private void enableRemoteMedia(boolean enable) {
        if (remoteStream == null) {
            return;
        }
        // Audio and video tracks of the remote stream are switched together.
        for (AudioTrack track : remoteStream.audioTracks) {
            track.setEnabled(enable);
        }
        for (VideoTrack track : remoteStream.videoTracks) {
            track.setEnabled(enable);
        }
    }

    private void createOffer() {
        // Each offer gets a new LocalSdp, so every exchange keeps its own created description.
        peerConnection.createOffer(new LocalSdp(), new MediaConstraints());
    }

    private void setRemoteDescription(final SessionDescription sdp) {
        peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription s) {
            }

            @Override
            public void onSetSuccess() {
                // Only a remote offer needs an answer; a remote answer completes the exchange, and
                // nothing more happens. Nothing is answered once closed.
                if (!closed && sdp.type == SessionDescription.Type.OFFER) {
                    peerConnection.createAnswer(new LocalSdp(), new MediaConstraints());
                }
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
                Log.e(TAG, "setRemoteDescription failed: " + error);
            }
        }, sdp);
    }

    /** Sets a created offer or answer locally, then sends it to the peer. */
    private class LocalSdp implements SdpObserver {
        /**
         * Stored at creation so that onSetSuccess, which receives no argument, knows whether to
         * send an offer or an answer.
         */
        private SessionDescription sdp;

        @Override
        public void onCreateSuccess(SessionDescription created) {
            if (closed) {
                return;
            }
            sdp = created;
            // The same observer serves both create and set, so onSetSuccess is called next for
            // this description.
            peerConnection.setLocalDescription(this, created);
        }

        @Override
        public void onSetSuccess() {
            if (sdp.type == SessionDescription.Type.OFFER) {
                signalChannel.sendOffer(peerId, sdp);
            } else {
                signalChannel.sendAnswer(peerId, sdp);
            }
        }

        @Override
        public void onCreateFailure(String error) {
            Log.e(TAG, "create sdp failed: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            Log.e(TAG, "setLocalDescription failed: " + error);
        }
    }

    private void watchDataChannel(final DataChannel channel) {
        channel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onStateChange() {
                // Only the change to OPEN is reported; closing and every other state are ignored.
                if (channel.state() == DataChannel.State.OPEN) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChannelOpen(PeerConnectionClient.this);
                        }
                    });
                }
            }

            @Override
            public void onMessage(final DataChannel.Buffer buffer) {
                // The bytes are copied now because the task runs later on the executor and must
                // read its own buffer, not the one handed to this callback. flip readies the copy
                // to be read from the start.
                ByteBuffer copy = ByteBuffer.allocate(buffer.data.remaining());
                copy.put(buffer.data);
                copy.flip();
                final DataChannel.Buffer copied = new DataChannel.Buffer(copy, buffer.binary);
                post(new Runnable() {
                    @Override
                    public void run() {
                        codec.receive(copied);
                        // Drains every message the codec yields, so one buffer can produce several
                        // messages or none.
                        for (MessageCodec.Message m = codec.nextMessage(); m != null; m = codec.nextMessage()) {
                            listener.onDataChannelMessage(PeerConnectionClient.this, m);
                        }
                    }
                });
            }
        });
    }

    /** Runs r on the executor unless the call was closed meanwhile. */
    private void post(final Runnable r) {
        // closed and listener are read when the task runs, not when it is queued, so events queued
        // just before close are dropped too.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!closed && listener != null) {
                    r.run();
                }
            }
        });
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        // Uses the executor directly instead of post, so local candidates are still sent when no
        // listener is set.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                signalChannel.sendIceCandidate(peerId, candidate);
            }
        });
    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState state) {
        Log.i(TAG, "ice state " + state + " with " + peerId);
        post(new Runnable() {
            @Override
            public void run() {
                // Only CONNECTED, DISCONNECTED and FAILED change state; all other states are only
                // logged.
                if (state == PeerConnection.IceConnectionState.CONNECTED) {
                    connected = true;
                    listener.onPCConnected(PeerConnectionClient.this);
                } else if (state == PeerConnection.IceConnectionState.DISCONNECTED
                        || state == PeerConnection.IceConnectionState.FAILED) {
                    connected = false;
                    listener.onPCDisconnected(PeerConnectionClient.this);
                }
            }
        });
    }

    @Override
    public void onAddStream(final MediaStream stream) {
        post(new Runnable() {
            @Override
            public void run() {
                // The stream is stored and then given the remembered audioEnabled setting, so its
                // media stays off until startAudio.
                remoteStream = stream;
                enableRemoteMedia(audioEnabled);
                // Only the first video track is passed on, and only when the listener is a
                // CallEngine.
                if (!stream.videoTracks.isEmpty() && listener instanceof CallEngine) {
                    ((CallEngine) listener).onLocalVideoTrack(stream.videoTracks.get(0));
                }
            }
        });
    }

    @Override
    public void onDataChannel(DataChannel channel) {
        // A channel opened by the peer replaces the current one, so sendMessage and close use it
        // from now on. The earlier channel's observer stays registered.
        dataChannel = channel;
        watchDataChannel(channel);
    }
}
