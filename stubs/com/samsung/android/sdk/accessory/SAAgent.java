// Stand-in for the Samsung watch SDK (Accessory): only what this app calls.
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Constructor;

/**
 * A service that talks to peer agents on the watch. No watch is ever in reach here: a peer lookup
 * answers 1793 (device not connected). Connection requests and accepts succeed with a new socket
 * of the agent's socket class. All answers are posted to the main looper.
 */
public abstract class SAAgent extends Service {
    private final String mName;
    private final Class<? extends SASocket> mSocketClass;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        mName = name;
        mSocketClass = socketClass;
    }

    protected void findPeerAgents() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFindPeerAgentResponse(null, 1793);
            }
        });
    }

    protected void requestServiceConnection(SAPeerAgent peerAgent) {
        connect(peerAgent);
    }

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        connect(peerAgent);
    }

    private void connect(final SAPeerAgent peerAgent) {
        final SASocket socket = newSocket();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onServiceConnectionResponse(peerAgent, socket, 0);
            }
        });
    }

    /**
     * Socket classes may be inner classes of the agent; their constructor then takes the agent.
     */
    private SASocket newSocket() {
        try {
            for (Constructor<?> constructor : mSocketClass.getDeclaredConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                constructor.setAccessible(true);
                if (params.length == 0)
                    return (SASocket) constructor.newInstance();
                if (params.length == 1 && params[0].isInstance(this))
                    return (SASocket) constructor.newInstance(this);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create socket " + mSocketClass.getName(), e);
        }
        throw new IllegalStateException("No usable constructor in " + mSocketClass.getName());
    }

    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
    }

    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
    }

    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
    }

    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int error) {
    }

    protected void onPeerAgentUpdated(SAPeerAgent peerAgent, int result) {
    }

    protected void onError(SAPeerAgent peerAgent, String errorMessage, int errorCode) {
        Log.e(mName, "onError: " + errorCode + " " + errorMessage);
    }
}
